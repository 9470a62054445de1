/*
 * Forwards Forge combat, projectile, totem, shield, equipment and item-use events to the
 * ChallengeTracker of the arena session involved. Players are matched to a session through
 * AbyssParties.sessionFor, and mobs through the host that AbyssParties records for them. Each
 * handler does nothing unless the entity's level is AbyssDimension.LEVEL and the session exists
 * and has a tracker. All handlers run at LOWEST priority except the equipment one, which uses the
 * default priority.
 */
package com.elrevan.spiral_abyss.encounter.challenge;

import com.elrevan.spiral_abyss.world.AbyssDimension;
import com.elrevan.spiral_abyss.world.AbyssParties;
import com.elrevan.spiral_abyss.world.ArenaSession;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingUseTotemEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "spiral_abyss")
public final class ChallengeEvents {
    private ChallengeEvents() {
    }

    /**
     * Finds the tracker for a mob by looking up which party host it belongs to and the session
     * that host runs; returns null when either step finds nothing.
     */
    private static ChallengeTracker tracker(Mob mob) {
        // Checks m_9236_ against ServerLevel, then compares its m_46472_ with
        // AbyssDimension.LEVEL; a mob outside that level never reaches AbyssParties.
        if (!(mob.m_9236_() instanceof ServerLevel level) || !level.m_46472_().equals(AbyssDimension.LEVEL)) return null;
        AbyssParties parties = AbyssParties.get(level.m_7654_());
        // The mob's host is resolved first, and that host's session is then looked up; the tracker
        // comes from the session's controller.
        ArenaSession session = parties.hostedBy(parties.hostOf(mob));
        return session == null ? null : session.controller().challengeTracker();
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent event) {
        // A ServerPlayer in the abyss level goes to the player path and stops there. Any other
        // entity, including a player in another level, goes on to the Mob check.
        if (event.getEntity() instanceof ServerPlayer player && player.m_9236_().m_46472_().equals(AbyssDimension.LEVEL)) {
            ArenaSession session = AbyssParties.get(player.f_8924_).sessionFor(player);
            if (session != null && session.controller().challengeTracker() != null) session.controller().challengeTracker().playerDamaged(player, event);
            // Returns even without a session, so a player event is never also handled as mob
            // damage.
            return;
        }
        // Mob damage is routed through the host lookup, because mobs have no sessionFor entry.
        if (event.getEntity() instanceof Mob mob) {
            ChallengeTracker tracker = tracker(mob);
            if (tracker != null) tracker.damaged(mob, event);
            return;
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        ChallengeTracker tracker = tracker(mob);
        if (tracker != null) tracker.died(mob, event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void projectile(EntityJoinLevelEvent event) {
        // Only projectiles entering the abyss level are reported, when m_5776_ is false and
        // m_19749_ is a ServerPlayer. The tracker then gets the projectile at spawn time.
        if (!(event.getEntity() instanceof Projectile projectile)
                || event.getLevel().m_5776_() || !event.getLevel().m_46472_().equals(AbyssDimension.LEVEL)
                || !(projectile.m_19749_() instanceof ServerPlayer player)) return;
        ArenaSession session = AbyssParties.get(player.f_8924_).sessionFor(player);
        if (session != null && session.controller().challengeTracker() != null) session.controller().challengeTracker().projectileLaunched(projectile);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void impact(ProjectileImpactEvent event) {
        // Only fishing hooks and ender pearls that hit a Mob entity directly are passed on. Other
        // projectile types and block hits return here.
        if ((!(event.getProjectile() instanceof FishingHook) && !(event.getProjectile() instanceof ThrownEnderpearl))
                || !(event.getRayTraceResult() instanceof EntityHitResult hit) || !(hit.m_82443_() instanceof Mob mob)) return;
        // The session comes from the struck mob's host, not from the projectile's owner.
        ChallengeTracker tracker = tracker(mob);
        if (tracker != null) tracker.projectileImpacted(event, mob);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void totem(LivingUseTotemEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && player.m_9236_().m_46472_().equals(AbyssDimension.LEVEL)) {
            ArenaSession session = AbyssParties.get(player.f_8924_).sessionFor(player);
            if (session != null && session.controller().challengeTracker() != null) session.controller().challengeTracker().totemUsed(player, event);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void shield(ShieldBlockEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && player.m_9236_().m_46472_().equals(AbyssDimension.LEVEL)) {
            ArenaSession session = AbyssParties.get(player.f_8924_).sessionFor(player);
            if (session != null && session.controller().challengeTracker() != null) session.controller().challengeTracker().shieldBlocked(player, event);
        }
    }

    /**
     * This handler keeps the default priority, so it can run before handlers of the same event
     * that use LOWEST.
     */
    @SubscribeEvent
    public static void equipment(LivingEquipmentChangeEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && player.m_9236_().m_46472_().equals(AbyssDimension.LEVEL)) {
            ArenaSession session = AbyssParties.get(player.f_8924_).sessionFor(player);
            if (session != null && session.controller().challengeTracker() != null) {
                // Passes the changed slot and the stack now in it (getTo), not the one removed.
                session.controller().challengeTracker().equipmentChanged(player, event.getSlot(), event.getTo());
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void useItem(PlayerInteractEvent.RightClickItem event) {
        use(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void looseArrow(ArrowLooseEvent event) {
        // Releasing a bow counts as an item use, with the bow stack reported through itemUsed, the
        // same path as right-clicks.
        if (event.getEntity() instanceof ServerPlayer player
                && player.m_9236_().m_46472_().equals(AbyssDimension.LEVEL)) {
            ArenaSession session = AbyssParties.get(player.f_8924_).sessionFor(player);
            if (session != null && session.controller().challengeTracker() != null)
                session.controller().challengeTracker().itemUsed(player, event.getBow());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void useBlock(PlayerInteractEvent.RightClickBlock event) {
        use(event);
    }

    /**
     * Shared by the right-click-item and right-click-block handlers, so both report the event's
     * item stack through itemUsed.
     */
    private static void use(PlayerInteractEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && player.m_9236_().m_46472_().equals(AbyssDimension.LEVEL)) {
            ArenaSession session = AbyssParties.get(player.f_8924_).sessionFor(player);
            if (session != null && session.controller().challengeTracker() != null) session.controller().challengeTracker().itemUsed(player, event.getItemStack());
        }
    }
}
