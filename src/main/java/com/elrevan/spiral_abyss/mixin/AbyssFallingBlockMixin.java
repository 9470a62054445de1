/*
 * Lets AbyssMobDrops veto the static FallingBlockEntity.fall factory before its body runs: when
 * suppressFallingBlock returns true for the given level, position and state, fall returns null and
 * no falling entity is created; otherwise vanilla continues unchanged.
 */
package com.elrevan.spiral_abyss.mixin;

import com.elrevan.spiral_abyss.event.AbyssMobDrops;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FallingBlockEntity.class)
public abstract class AbyssFallingBlockMixin
{
    @Inject(method = "fall", at = @At("HEAD"), cancellable = true)
    private static void spiral_abyss$suppressBossFallingBlock(Level level, BlockPos pos, BlockState state,
            CallbackInfoReturnable<FallingBlockEntity> callback)
    {
        if (AbyssMobDrops.suppressFallingBlock(level, pos, state))
        {
            callback.setReturnValue(null);
        }
    }
}
