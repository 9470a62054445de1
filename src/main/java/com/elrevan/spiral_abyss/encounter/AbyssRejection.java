/*
 * A LOWEST-priority damage listener finds the player behind a damage source and, if the rejection
 * rule applies to the victim, multiplies the final amount by DAMAGE_MULTIPLIER. The rule in
 * isRejected needs all of these: the config flag is on, the floor is 5 or 6, the type is a
 * MobCatalog boss, and BossProgress has no defeat recorded for that player. applies links the
 * victim to a session through the host UUID stored on it, and takes the floor from that session's
 * controller.
 */
package com.elrevan.spiral_abyss.encounter;

import com.elrevan.spiral_abyss.config.AbyssConfig;
import com.elrevan.spiral_abyss.encounter.data.MobCatalog;
import com.elrevan.spiral_abyss.world.AbyssParties;
import com.elrevan.spiral_abyss.world.ArenaSession;
import com.elrevan.spiral_abyss.world.BossProgress;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Reduces damage dealt by players, or entities they own, to floor 5 and 6
 * bosses the player has not yet defeated. The host is found from the
 * session whose controller currently owns the damaged entity.
 */
@Mod.EventBusSubscriber(modid = "spiral_abyss")
public final class AbyssRejection {
    /**
     * Example: 20 damage becomes 8.
     */
    public static final float DAMAGE_MULTIPLIER = 0.4f;
    private AbyssRejection() {}

    /**
     * A null player is never rejected. Once BossProgress records the boss as defeated for this
     * player, their damage is no longer reduced.
     */
    public static boolean isRejected(ServerPlayer player, int floor, ResourceLocation boss) {
        return player != null && AbyssConfig.ABYSSAL_REJECTION.get()
                && (floor == 5 || floor == 6) && MobCatalog.isBoss(boss)
                && !BossProgress.hasDefeated(player, boss);
    }

    public static boolean applies(ServerPlayer player, LivingEntity victim) {
        // The victim must be a wave mob and carry the host tag. The controller must also still own
        // it, so a mob with a stale host UUID, or one whose session is gone, takes full damage.
        if (player == null || !WaveAllies.waveMob(victim)
                || !victim.getPersistentData().m_128403_("spiral_abyss_host")) return false;
        ArenaSession session = AbyssParties.get(player.f_8924_)
                .hostedBy(victim.getPersistentData().m_128342_("spiral_abyss_host"));
        return session != null && session.controller().owns(victim)
                && isRejected(player, session.controller().currentFloor(),
                ForgeRegistries.ENTITY_TYPES.getKey(victim.m_6095_()));
    }

    public static ServerPlayer attacker(DamageSource source) {
        // The m_7639_ entity is resolved first and the m_7640_ entity only as a fallback; each one
        // is walked up its ownership chain.
        ServerPlayer direct = playerOwner(source.m_7639_());
        return direct != null ? direct : playerOwner(source.m_7640_());
    }

    private static ServerPlayer playerOwner(Entity entity) {
        // The walk stops after 8 steps, so an ownership cycle cannot loop forever. A chain such as
        // entity to owner to player resolves at depth 2; a chain longer than 8 steps gives null.
        for (int depth = 0; entity != null && depth < 8; depth++) {
            if (entity instanceof ServerPlayer player) return player;
            Entity owner = WaveAllies.owner(entity);
            // When WaveAllies.owner returns the entity itself there is no wave owner, so the tame
            // owner from OwnableEntity is tried. If that is null, the loop ends on the next check.
            if (owner == entity && entity instanceof OwnableEntity tamed) owner = tamed.m_269323_();
            // An entity that is its own owner ends the chain without a player.
            if (owner == entity) return null;
            entity = owner;
        }
        return null;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void scaleDamage(LivingDamageEvent event) {
        // The reduction applies only when the level's f_46443_ flag is false.
        if (!event.getEntity().m_9236_().f_46443_
                && applies(attacker(event.getSource()), event.getEntity()))
            event.setAmount(event.getAmount() * DAMAGE_MULTIPLIER);
    }
}
