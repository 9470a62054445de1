/*
 * Changes three ServerLevel hooks, and each one acts only when the level's m_46472_() equals
 * AbyssDimension.LEVEL, so other levels run the vanilla bodies untouched. Global level events are
 * sent again through m_5898_ with a null first argument, the weather cycle is cancelled after
 * m_46734_ and m_46707_ are set to 0.0F, and custom spawner ticks are skipped entirely.
 */
package com.elrevan.spiral_abyss.mixin;

import com.elrevan.spiral_abyss.world.AbyssDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class AbyssEnvironmentMixin
{
    @Inject(method = "globalLevelEvent", at = @At("HEAD"), cancellable = true)
    private void spiralAbyss$localBossSound(int type, BlockPos pos, int data, CallbackInfo callback)
    {
        ServerLevel level = (ServerLevel) (Object) this;
        if (!level.m_46472_().equals(AbyssDimension.LEVEL))
        {
            return;
        }
        // The same type, pos and data are passed on, so only the global route changes; cancelling
        // afterwards stops the vanilla global broadcast from also running.
        level.m_5898_(null, type, pos, data);
        callback.cancel();
    }

    @Inject(method = "advanceWeatherCycle", at = @At("HEAD"), cancellable = true)
    private void spiralAbyss$clearWeather(CallbackInfo callback)
    {
        ServerLevel level = (ServerLevel) (Object) this;
        if (!level.m_46472_().equals(AbyssDimension.LEVEL))
        {
            return;
        }
        level.m_46734_(0.0F);
        level.m_46707_(0.0F);
        callback.cancel();
    }

    @Inject(method = "tickCustomSpawners", at = @At("HEAD"), cancellable = true)
    private void spiralAbyss$noAmbientSpawners(boolean spawnEnemy, boolean spawnFriendly, CallbackInfo callback)
    {
        if (((ServerLevel) (Object) this).m_46472_().equals(AbyssDimension.LEVEL))
        {
            callback.cancel();
        }
    }
}
