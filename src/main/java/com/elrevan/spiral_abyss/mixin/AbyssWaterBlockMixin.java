/*
 * Cancels LiquidBlock.onPlace for states whose fluid is in FluidTags.f_13131_ when the level's
 * m_46472_() equals AbyssDimension.LEVEL, so vanilla placement handling is skipped there.
 * AbyssWaterMixin applies the same dimension-and-tag test to FlowingFluid.tick; other levels and
 * other fluids are unaffected.
 */
package com.elrevan.spiral_abyss.mixin;

import com.elrevan.spiral_abyss.world.AbyssDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LiquidBlock.class)
public abstract class AbyssWaterBlockMixin
{
    @Inject(method = "onPlace", at = @At("HEAD"), cancellable = true)
    private void spiralAbyss$staticWater(BlockState state, Level level, BlockPos pos, BlockState previous,
            boolean moving, CallbackInfo callback)
    {
        if (level.m_46472_().equals(AbyssDimension.LEVEL) && state.m_60819_().m_205070_(FluidTags.f_13131_))
        {
            callback.cancel();
        }
    }
}
