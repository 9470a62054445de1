/*
 * Connects the encounter system to Forge events. On each data reload it registers the four data
 * catalogs as reload listeners. Once the server has started it configures the party state and
 * prepares a cycle, then ticks that state at the end of every server tick and stops it on
 * shutdown. The combat handlers act on Abyss entities: a player's death in the Abyss dimension is
 * cancelled and turned into a session defeat, and attacks between entities hosted by different
 * parties are cancelled. Damage and healing are scaled by values the run entities carry in their
 * persistent data under the "spiral_abyss_*" keys.
 */
package com.elrevan.spiral_abyss.encounter;

import com.elrevan.spiral_abyss.boss_enviroment.BossEnvironmentCatalog;
import com.elrevan.spiral_abyss.encounter.challenge.ChallengeCatalog;
import com.elrevan.spiral_abyss.encounter.data.FloorCatalog;
import com.elrevan.spiral_abyss.encounter.data.MobCatalog;
import com.elrevan.spiral_abyss.world.AbyssDimension;
import com.elrevan.spiral_abyss.world.AbyssParties;
import com.elrevan.spiral_abyss.world.ArenaSession;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "spiral_abyss")
public final class AbyssEncounters {
    /**
     * Private constructor, since every handler is a static event listener.
     */
    private AbyssEncounters() {}

    @SubscribeEvent
    public static void reload(AddReloadListenerEvent event) {
        FloorRewards.resetMissingTableLogs();
        // All four catalogs are added again on every reload, so their contents follow the
        // currently loaded data.
        event.addListener(new MobCatalog());
        event.addListener(new FloorCatalog());
        event.addListener(new BossEnvironmentCatalog());
        event.addListener(new ChallengeCatalog());
    }
    @SubscribeEvent
    public static void started(ServerStartedEvent event) {
        // The level lookup can return null, for example when the Abyss level is not available. In
        // that case configure is skipped, but prepareCycle still runs on the server-wide party
        // state.
        ServerLevel level = event.getServer().m_129880_(AbyssDimension.LEVEL);
        if (level != null) AbyssParties.configure(level);
        AbyssParties.get(event.getServer()).prepareCycle();
    }
    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so party logic runs once per server tick rather than
        // twice.
        if (event.phase == TickEvent.Phase.END) AbyssParties.get(event.getServer()).tick();
    }
    @SubscribeEvent
    public static void stop(ServerStoppingEvent event) { AbyssParties.stop(event.getServer()); }
    /**
     * HIGHEST priority, so listeners at lower priority see this death already cancelled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void preventPlayerDeath(LivingDeathEvent event) {
        // Only server players inside the Abyss dimension are affected; every other death proceeds
        // normally.
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.m_9236_().m_46472_().equals(AbyssDimension.LEVEL)) return;
        event.setCanceled(true);
        var state = AbyssParties.get(player.f_8924_);
        ArenaSession session = state.sessionFor(player);
        // A dying player with no session gets the m_21153_ call with their m_21233_ value and is
        // placed into their own session, so the defeat can still be recorded. If enterOwn still
        // leaves them without a session, the else branch restores survival and removes them from
        // party state instead.
        if (session == null) { player.m_21153_(player.m_21233_()); state.enterOwn(player); session = state.sessionFor(player); }
        if (session != null) session.defeat(player);
        else { ArenaSession.restoreSurvival(player); state.leave(player); }
    }
    @SubscribeEvent
    public static void isolateDamage(LivingAttackEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level) || !level.m_46472_().equals(AbyssDimension.LEVEL)) return;
        Entity attacker = event.getSource().m_7639_();
        // Damage whose source has no m_7639_ entity is never isolated.
        if (attacker == null) return;
        var state = AbyssParties.get(level.m_7654_());
        UUID attackerParty = state.hostOf(attacker);
        UUID victimParty = state.hostOf(event.getEntity());
        // Damage is cancelled only when both sides belong to a party and the hosts differ. If
        // either side is unhosted, or both share a host, the attack goes through; for example, a
        // party A entity hitting a party B wave mob is cancelled.
        if (attackerParty != null && victimParty != null && !attackerParty.equals(victimParty)) event.setCanceled(true);
    }

    /**
     * This runs in any dimension; the only gate is the run tag on the attacker. A scale of 1.5
     * turns 10 damage into 15. A non-finite, zero or negative scale leaves the amount untouched.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void scaleDamage(LivingHurtEvent event) {
        Entity attacker = event.getSource().m_7639_();
        if (attacker == null || !attacker.getPersistentData().m_128403_("spiral_abyss_run")) return;
        double scale = attacker.getPersistentData().m_128459_("spiral_abyss_damage_scale");
        if (Double.isFinite(scale) && scale > 0) event.setAmount((float) (event.getAmount() * scale));
    }

    /**
     * LOWEST priority, so the ratio applies to the final amount after the other listeners. A ratio
     * of 0.5 halves each hit, which makes the mob last twice as long. A ratio of exactly 1 is
     * skipped because it would change nothing.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void scaleEffectiveHealth(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof Mob mob)
                || !mob.getPersistentData().m_128403_("spiral_abyss_run")) return;
        double ratio = mob.getPersistentData().m_128459_("spiral_abyss_health_damage_ratio");
        if (Double.isFinite(ratio) && ratio > 0 && ratio != 1)
            event.setAmount((float) (event.getAmount() * ratio));
    }

    /**
     * Healing gets the same ratio as damage, so heals stay in proportion to the scaled health.
     * With a ratio of 0.5, a 4-point heal becomes 2, matching damage that is also halved.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void scaleEffectiveHealing(LivingHealEvent event) {
        if (!(event.getEntity() instanceof Mob mob)
                || !mob.getPersistentData().m_128403_("spiral_abyss_run")) return;
        double ratio = mob.getPersistentData().m_128459_("spiral_abyss_health_damage_ratio");
        if (Double.isFinite(ratio) && ratio > 0 && ratio != 1)
            event.setAmount((float) (event.getAmount() * ratio));
    }
}
