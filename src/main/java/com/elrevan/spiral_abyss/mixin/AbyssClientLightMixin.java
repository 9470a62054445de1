/*
 * Short-circuits two LightEngine lookups. Before getLightValue or getDataLayerData runs, it checks
 * the level behind the chunk getter and, when the check passes, cancels the lookup with a
 * full-light answer. Otherwise the vanilla method runs unchanged.
 */
package com.elrevan.spiral_abyss.mixin;

import com.elrevan.spiral_abyss.world.AbyssDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LightChunkGetter;
import net.minecraft.world.level.lighting.LightEngine;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports full light for every position and section on the client while in
 * the Abyss dimension.
 */
@Mixin(LightEngine.class)
public abstract class AbyssClientLightMixin {

    @Shadow @Final protected LightChunkGetter f_283884_;

    @Unique
    private boolean spiralAbyss$fullAmbientLight() {
        // The level must be a Level, have f_46443_ set and have the AbyssDimension.LEVEL key. A
        // getter whose m_7653_() is not a Level fails the pattern match and keeps normal lighting.
        return this.f_283884_.m_7653_() instanceof Level level
                && level.f_46443_
                && level.m_46472_().equals(AbyssDimension.LEVEL);
    }

    @Inject(method = "getLightValue", at = @At("HEAD"), cancellable = true)
    private void spiralAbyss$ambientLight(BlockPos pos, CallbackInfoReturnable<Integer> cir) {
        if (this.spiralAbyss$fullAmbientLight()) {
            cir.setReturnValue(15);
        }
    }

    @Inject(method = "getDataLayerData", at = @At("HEAD"), cancellable = true)
    private void spiralAbyss$ambientSection(SectionPos section,
            CallbackInfoReturnable<DataLayer> cir) {
        if (this.spiralAbyss$fullAmbientLight()) {
            // A new DataLayer built with 15 stands for the whole section at full light. One is
            // created on every call rather than shared between callers.
            cir.setReturnValue(new DataLayer(15));
        }
    }
}
