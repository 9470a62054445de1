/*
 * Intercepts an End crystal's destruction in the Abyss level. If the crystal's persistent data
 * holds an owner UUID, the server level looks up that entity. When it is an EnderDragon, the
 * dragon receives the crystal, its block position and the damage source. The vanilla handler is
 * then cancelled even when no dragon is found.
 */
package com.elrevan.spiral_abyss.mixin;

import com.elrevan.spiral_abyss.world.AbyssDimension;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reports a destroyed Abyss crystal to its owning dragon. */
@Mixin(EndCrystal.class)
public abstract class AbyssCrystalMixin {

    @Inject(method = "onDestroyedBy", at = @At("HEAD"), cancellable = true)
    private void spiralAbyss$notifyOwner(DamageSource source, CallbackInfo ci) {
        EndCrystal crystal = (EndCrystal)(Object) this;
        // Crystals on a level that is not a ServerLevel, outside the Abyss, or without the owner
        // tag return early and get the vanilla handling.
        if (!(crystal.m_9236_() instanceof ServerLevel level)
                || !level.m_46472_().equals(AbyssDimension.LEVEL)
                || !crystal.getPersistentData().m_128403_("spiral_abyss_crystal_owner")) {
            return;
        }
        if (level.m_8791_(
                crystal.getPersistentData().m_128342_("spiral_abyss_crystal_owner"))
                instanceof EnderDragon dragon) {
            dragon.m_31124_(crystal, crystal.m_20183_(), source);
        }
        ci.cancel();
    }
}
