/*
 * For managed dragons, overwrites f_31303_ with DragonArena.landingTarget at the head of every
 * doServerTick. The vanilla landing step therefore always aims at the arena point, and any value
 * left from an earlier tick is replaced before use. Unmanaged dragons keep the vanilla value.
 */
package com.elrevan.spiral_abyss.mixin;

import com.elrevan.spiral_abyss.encounter.DragonArena;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.AbstractDragonPhaseInstance;
import net.minecraft.world.entity.boss.enderdragon.phases.DragonLandingPhase;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DragonLandingPhase.class)
public abstract class AbyssDragonPerchMixin extends AbstractDragonPhaseInstance {
    @Shadow private Vec3 f_31303_;
    protected AbyssDragonPerchMixin(EnderDragon dragon) { super(dragon); }

    @Inject(method = "doServerTick", at = @At("HEAD"))
    private void spiralAbyss$terrainSurface(CallbackInfo ci) {
        if (DragonArena.managed(this.f_31176_)) {
            this.f_31303_ = DragonArena.landingTarget(this.f_31176_);
        }
    }
}
