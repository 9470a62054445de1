/*
 * Adapts EnderDragon for dragons that DragonArena.abyss accepts. It detaches them from any
 * EndDragonFight, keeps their fight origin and path nodes tied to the arena, picks crystals
 * through BossEnvironments and withholds death experience. Two synced data entries carry the
 * origin and the chosen crystal UUID to the f_46443_ side, where onSyncedDataUpdated copies them
 * into the dragon. Each aiStep first ticks a per-dragon DragonCombat.
 */
package com.elrevan.spiral_abyss.mixin;

import com.elrevan.spiral_abyss.boss_enviroment.BossEnvironments;
import com.elrevan.spiral_abyss.encounter.DragonArena;
import com.elrevan.spiral_abyss.encounter.DragonCombat;

import java.util.Comparator;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EnderDragon.class)
public abstract class AbyssDragonMixin {

    @Shadow private EndDragonFight f_31073_;
    @Shadow private BlockPos f_286933_;
    @Shadow @Final private Node[] f_31077_;
    @Shadow @Final private int[] f_31078_;

    /**
     * One DragonCombat per dragon object; its tick runs at the head of every aiStep, before the
     * vanilla logic.
     */
    @Unique private final DragonCombat spiralAbyss$combat = new DragonCombat();

    @Inject(method = "aiStep", at = @At("HEAD"))
    private void spiralAbyss$combatPhases(CallbackInfo ci) {
        this.spiralAbyss$combat.tick((EnderDragon)(Object) this);
    }

    /**
     * Both accessors are declared on EnderDragon, so defineData must give each a default at the
     * TAIL of defineSynchedData: the origin starts at BlockPos.f_121853_ and the crystal starts
     * empty.
     */
    @Unique private static final EntityDataAccessor<BlockPos> SPIRAL_ABYSS_ORIGIN =
            SynchedEntityData.m_135353_(EnderDragon.class, EntityDataSerializers.f_135038_);
    @Unique private static final EntityDataAccessor<java.util.Optional<java.util.UUID>> SPIRAL_ABYSS_CRYSTAL =
            SynchedEntityData.m_135353_(EnderDragon.class, EntityDataSerializers.f_135041_);

    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void spiralAbyss$defineData(CallbackInfo ci) {
        EnderDragon dragon = (EnderDragon)(Object) this;
        dragon.m_20088_().m_135372_(SPIRAL_ABYSS_ORIGIN, BlockPos.f_121853_);
        dragon.m_20088_().m_135372_(SPIRAL_ABYSS_CRYSTAL, java.util.Optional.empty());
    }

    @Inject(method = "setFightOrigin", at = @At("TAIL"))
    private void spiralAbyss$syncOrigin(BlockPos origin, CallbackInfo ci) {
        EnderDragon dragon = (EnderDragon)(Object) this;
        // Only where f_46443_ is false is the origin written; spiralAbyss$receiveOrigin copies it
        // into f_286933_ when the update arrives.
        if (DragonArena.abyss(dragon) && !dragon.m_9236_().f_46443_) {
            dragon.m_20088_().m_135381_(SPIRAL_ABYSS_ORIGIN, origin);
        }
    }

    @Inject(method = "onSyncedDataUpdated", at = @At("HEAD"))
    private void spiralAbyss$receiveOrigin(EntityDataAccessor<?> accessor, CallbackInfo ci) {
        EnderDragon dragon = (EnderDragon)(Object) this;
        if (accessor.equals(SPIRAL_ABYSS_ORIGIN) && DragonArena.abyss(dragon)) {
            this.f_286933_ = dragon.m_20088_().m_135370_(SPIRAL_ABYSS_ORIGIN);
        }
        // An empty crystal UUID clears f_31086_ at once instead of waiting for the next
        // checkCrystals.
        if (accessor.equals(SPIRAL_ABYSS_CRYSTAL) && DragonArena.abyss(dragon)
                && dragon.m_20088_().m_135370_(SPIRAL_ABYSS_CRYSTAL).isEmpty()) {
            dragon.f_31086_ = null;
        }
    }

    /**
     * Runs at the head of aiStep, tickDeath and kill, so f_31073_ is dropped before any of them
     * can use it.
     */
    @Inject(method = { "aiStep", "tickDeath", "kill" }, at = @At("HEAD"))
    private void spiralAbyss$detachEndFight(CallbackInfo ci) {
        EnderDragon dragon = (EnderDragon)(Object) this;
        if (!DragonArena.abyss(dragon)) {
            return;
        }
        this.f_31073_ = null;
        // A defeated dragon loses its crystal on every call, and the side without f_46443_ also
        // syncs an empty UUID so the other side clears its copy.
        if (DragonArena.defeated(dragon)) {
            dragon.f_31086_ = null;
            if (!dragon.m_9236_().f_46443_) {
                dragon.m_20088_().m_135381_(
                        SPIRAL_ABYSS_CRYSTAL, java.util.Optional.empty());
            }
        }
        if (DragonArena.managed(dragon)) {
            // Keep the fight origin pinned to the stored arena origin.
            dragon.m_287266_(
                    BlockPos.m_122022_(dragon.getPersistentData().m_128454_("spiral_abyss_dragon_origin")));
        }
    }

    @Inject(method = "setDragonFight", at = @At("HEAD"), cancellable = true)
    private void spiralAbyss$noEndFight(EndDragonFight fight, CallbackInfo ci) {
        // Cancelling at HEAD stops any fight from being attached, and clearing the field drops one
        // that is already set.
        if (DragonArena.abyss((EnderDragon)(Object) this)) {
            this.f_31073_ = null;
            ci.cancel();
        }
    }

    @Redirect(method = "aiStep", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerLevel;getDragonFight()Lnet/minecraft/world/level/dimension/end/EndDragonFight;"))
    private EndDragonFight spiralAbyss$noAutomaticFight(ServerLevel level) {
        // Inside aiStep, Abyss dragons see no level fight and so never get one assigned; other
        // dragons still get level.m_8586_().
        return DragonArena.abyss((EnderDragon)(Object) this) ? null : level.m_8586_();
    }

    @Inject(method = "findClosestNode()I", at = @At("HEAD"))
    private void spiralAbyss$localNodes(CallbackInfoReturnable<Integer> cir) {
        EnderDragon dragon = (EnderDragon)(Object) this;
        // The node table is built only once, for managed dragons whose first node is still null;
        // later calls return at once.
        if (!DragonArena.managed(dragon) || this.f_31077_[0] != null) {
            return;
        }
        for (int index = 0; index < this.f_31077_.length; index++) {
            // Every node is placed by DragonArena.node relative to f_286933_, so the origin has to
            // be set before the first findClosestNode call.
            BlockPos pos = DragonArena.node(this.f_286933_, index);
            this.f_31077_[index] = new Node(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        }
        // Adjacency bitmasks for the local node graph.
        int[] graph = {6146, 8197, 8202, 16404, 32808, 32848, 65696, 131392,
                131712, 263424, 526848, 525313, 1581057, 3166214, 2138120,
                6373424, 4358208, 12910976, 9044480, 9706496, 15216640,
                13688832, 11763712, 8257536};
        // The table has 24 entries, so arraycopy throws IndexOutOfBoundsException if f_31078_ is
        // shorter than that.
        System.arraycopy(graph, 0, this.f_31078_, 0, graph.length);
    }

    @Inject(method = "checkCrystals", at = @At("HEAD"), cancellable = true)
    private void spiralAbyss$ownedCrystals(CallbackInfo ci) {
        EnderDragon dragon = (EnderDragon)(Object) this;
        if (!DragonArena.abyss(dragon)) {
            return;
        }
        if (DragonArena.defeated(dragon)) {
            dragon.f_31086_ = null;
            if (!dragon.m_9236_().f_46443_) {
                dragon.m_20088_().m_135381_(
                        SPIRAL_ABYSS_CRYSTAL, java.util.Optional.empty());
            }
            ci.cancel();
            return;
        }
        // On the f_46443_ side, the crystal is resolved from the synced UUID within the bounding
        // box inflated by 96. If no crystal matches, f_31086_ becomes null.
        if (dragon.m_9236_().f_46443_) {
            java.util.Optional<java.util.UUID> selected =
                    dragon.m_20088_().m_135370_(SPIRAL_ABYSS_CRYSTAL);
            dragon.f_31086_ = selected.flatMap(id -> dragon.m_9236_().m_6443_(EndCrystal.class,
                    dragon.m_20191_().m_82400_(96.0), crystal -> crystal.m_20148_().equals(id)).stream()
                    .findFirst()).orElse(null);
        } else {
            // Otherwise the candidates are crystals in a box inflated by 64 that
            // BossEnvironments.crystalFor accepts, and the one with the smallest m_20280_ to the
            // dragon wins.
            dragon.f_31086_ = dragon.m_9236_().m_6443_(EndCrystal.class,
                    dragon.m_20191_().m_82400_(64.0),
                    crystal -> BossEnvironments.crystalFor(crystal, dragon)).stream()
                    .min(java.util.Comparator.comparingDouble(dragon::m_20280_)).orElse(null);
            // Adds 1.0 on every tenth f_19797_ while a crystal is linked and m_21223_ is below
            // m_21233_, capped at m_21233_. For example, at 199.5 of 200 the sum 200.5 is cut to
            // 200.
            if (dragon.f_31086_ != null && dragon.f_19797_ % 10 == 0
                    && dragon.m_21223_() < dragon.m_21233_()) {
                dragon.m_21153_(Math.min(dragon.m_21233_(), dragon.m_21223_() + 1.0F));
            }
            // The chosen UUID, or empty when there is none, is synced on every call so the
            // f_46443_ side resolves the same crystal.
            dragon.m_20088_().m_135381_(
                    SPIRAL_ABYSS_CRYSTAL,
                    java.util.Optional.ofNullable(dragon.f_31086_).map(Entity::m_20148_));
        }
        ci.cancel();
    }

    @Redirect(method = "tickDeath", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/ExperienceOrb;award(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/phys/Vec3;I)V"))
    private void spiralAbyss$noDragonXp(ServerLevel level, Vec3 pos, int amount) {
        // Abyss dragons award no orbs from tickDeath; other dragons get the vanilla award with the
        // same level, position and amount.
        if (!DragonArena.abyss((EnderDragon)(Object) this)) {
            ExperienceOrb.m_147082_(level, pos, amount);
        }
    }
}
