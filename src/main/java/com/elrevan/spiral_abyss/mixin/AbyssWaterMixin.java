/*
 * Skips FlowingFluid.tick for fluid states in FluidTags.f_13131_ while in the AbyssDimension.LEVEL
 * level, so those fluids do nothing on their tick there. The test matches the one in
 * AbyssWaterMixin's placement counterpart, AbyssWaterBlockMixin; fluids outside the tag, or in
 * other levels, tick normally.
 */
package com.elrevan.spiral_abyss.mixin;

import com.elrevan.spiral_abyss.world.AbyssDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FlowingFluid.class)
public abstract class AbyssWaterMixin
{
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void spiralAbyss$stillWater(Level level, BlockPos pos, FluidState state, CallbackInfo callback)
    {
        if (level.m_46472_().equals(AbyssDimension.LEVEL) && state.m_205070_(FluidTags.f_13131_))
        {
            callback.cancel();
        }
    }
}
