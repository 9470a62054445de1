/*
 * Reports each ServerBossEvent to BossHealthBars.registered once construction has returned, so the
 * object handed over has already run its constructor body.
 */
package com.elrevan.spiral_abyss.mixin;

import com.elrevan.spiral_abyss.encounter.BossHealthBars;

import net.minecraft.server.level.ServerBossEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerBossEvent.class)
public abstract class ServerBossEventMixin
{
    @Inject(method = "<init>", at = @At("RETURN"))
    private void spiralAbyss$registerBossBar(CallbackInfo callback)
    {
        BossHealthBars.registered((ServerBossEvent) (Object) this);
    }
}
