/*
 * Replaces the landing-approach path search for dragons that DragonArena.managed accepts; others
 * fall through to vanilla findNewTarget. A new path is planned only when none exists or the
 * current one reports m_77392_(). It runs from the node index m_31155_() gives, through the node
 * nearest DragonArena.approach, to a Node on the arena landing target. After m_31264_ follows the
 * path, a path that now reports m_77392_() switches the phase to EnderDragonPhase.f_31380_.
 */
package com.elrevan.spiral_abyss.mixin;

import com.elrevan.spiral_abyss.encounter.DragonArena;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.AbstractDragonPhaseInstance;
import net.minecraft.world.entity.boss.enderdragon.phases.DragonLandingApproachPhase;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Plans the landing approach around the local Abyss arena. */
@Mixin(DragonLandingApproachPhase.class)
public abstract class AbyssDragonLandingMixin extends AbstractDragonPhaseInstance {

    @Shadow private Path f_31254_;

    @Shadow
    protected abstract void m_31264_();

    protected AbyssDragonLandingMixin(EnderDragon dragon) {
        super(dragon);
    }

    @Inject(method = "findNewTarget", at = @At("HEAD"), cancellable = true)
    private void spiralAbyss$localApproach(CallbackInfo ci) {
        if (!DragonArena.managed(this.f_31176_)) {
            return;
        }
        if (this.f_31254_ == null || this.f_31254_.m_77392_()) {
            int start = this.f_31176_.m_31155_();
            BlockPos origin = this.f_31176_.m_287165_();
            LivingEntity target = this.f_31176_.m_5448_();
            // When the dragon has no target, DragonArena.approach receives null and works from the
            // origin alone.
            Vec3 approach = DragonArena.approach(origin,
                    target == null ? null : target.m_20182_());
            int finish = this.f_31176_.m_31170_(
                    approach.f_82479_, approach.f_82480_, approach.f_82481_);
            BlockPos landing = BlockPos.m_274446_(DragonArena.landingTarget(this.f_31176_));
            this.f_31254_ = this.f_31176_.m_31104_(
                    start, finish, new Node(landing.m_123341_(), landing.m_123342_(), landing.m_123343_()));
            // m_31104_ can yield null, so the path is checked before m_77374_ is called on it; the
            // later check after m_31264_ guards the same case.
            if (this.f_31254_ != null) {
                this.f_31254_.m_77374_();
            }
        }
        this.m_31264_();
        if (this.f_31254_ != null && this.f_31254_.m_77392_()) {
            this.f_31176_.m_31157_().m_31416_(EnderDragonPhase.f_31380_);
        }
        // Cancelling skips the vanilla search, which would otherwise replace the arena path just
        // built.
        ci.cancel();
    }
}
