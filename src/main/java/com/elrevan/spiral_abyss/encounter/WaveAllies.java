/*
 * Stops abyss wave mobs from harming or targeting one another. A wave mob is a Mob in the abyss
 * dimension whose persistent data passes the check on the spiral_abyss_run key. Wave mobs are put
 * on a shared scoreboard team when they join a level and taken off when they leave. Target changes
 * from one wave mob to another are cleared. Attack and hurt events are cancelled when both the
 * victim and the resolved attacker are wave mobs. A saved ledger records the names this class
 * added, so that on server start the old entries can be cleared before the loaded mobs are added
 * again.
 */
package com.elrevan.spiral_abyss.encounter;

import com.elrevan.spiral_abyss.world.AbyssDimension;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Keeps abyss wave mobs from damaging one another through mob AI or owned projectiles. */
@Mod.EventBusSubscriber(modid = "spiral_abyss")
public final class WaveAllies {
    public static final String TEAM = "abyss";

    private WaveAllies() {}

    /**
     * Also returns false for null, because instanceof fails on null.
     */
    public static boolean waveMob(Entity entity) {
        return entity instanceof Mob && entity.m_9236_().m_46472_().equals(AbyssDimension.LEVEL)
            && entity.getPersistentData().m_128403_("spiral_abyss_run");
    }

    /**
     * Follows the owner of projectiles, effect clouds, evoker fangs and primed TNT for up to 8
     * hops, so an arrow resolves to whoever fired it. The walk stops at an entity with no owner or
     * one that owns itself. A null input returns null.
     */
    public static Entity owner(Entity entity) {
        for (int depth = 0; entity != null && depth < 8; depth++) {
            Entity owner = entity instanceof Projectile projectile ? projectile.m_19749_()
                    : entity instanceof AreaEffectCloud cloud ? cloud.m_19749_()
                    : entity instanceof EvokerFangs fangs ? fangs.m_19749_()
                    : entity instanceof PrimedTnt tnt ? tnt.m_19749_() : null;
            if (owner == null || owner == entity) return entity;
            entity = owner;
        }
        return entity;
    }

    private static boolean friendly(Entity victim, DamageSource source) {
        if (!waveMob(victim)) return false;
        Entity attacker = owner(source.m_7639_());
        // Tries the source's m_7639_ entity first and falls back to its m_7640_ entity, each
        // resolved through owner.
        if (!waveMob(attacker)) attacker = owner(source.m_7640_());
        return waveMob(attacker);
    }

    public static void add(Mob mob) {
        // Skips mobs that are not wave mobs or are not on a server level.
        if (!waveMob(mob) || !(mob.m_9236_() instanceof ServerLevel level)) return;
        var server = level.m_7654_();
        addMember(server.m_129896_(), ledger(server), mob.m_6302_());
    }

    static void addMember(Scoreboard board, Membership ledger, String name) {
        PlayerTeam team = board.m_83489_(TEAM);
        // The team is created on first use. m_83355_(false) is then applied on every call, so an
        // existing team gets it too.
        if (team == null) team = board.m_83492_(TEAM);
        team.m_83355_(false);
        board.m_6546_(name, team);
        // Record membership only after the scoreboard has taken the name.
        if (ledger.members.add(name)) ledger.m_77762_();
    }

    public static void remove(Mob mob) {
        // This does not check waveMob, because removeMember already ignores names that are not in
        // the ledger.
        if (!(mob.m_9236_() instanceof ServerLevel level)) return;
        var server = level.m_7654_();
        removeMember(server.m_129896_(), ledger(server), mob.m_6302_());
    }

    static void removeMember(Scoreboard board, Membership ledger, String name) {
        // Only names recorded in the ledger are taken off the team.
        if (!ledger.members.remove(name)) return;
        ledger.m_77762_();
        PlayerTeam team = board.m_83489_(TEAM);
        // The name is taken off the team only if that team is still its current one, so a name
        // that was moved to another team stays there.
        if (team != null && board.m_83500_(name) == team) board.m_6519_(name, team);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void join(EntityJoinLevelEvent event) { if (!event.getLevel().m_5776_() && waveMob(event.getEntity())) add((Mob)event.getEntity()); }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) { if (!event.getLevel().m_5776_() && waveMob(event.getEntity())) remove((Mob)event.getEntity()); }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void target(LivingChangeTargetEvent event) {
        // A null new target fails waveMob, so clearing an existing target is left alone.
        if (waveMob(event.getEntity()) && waveMob(event.getNewTarget())) {
            event.setNewTarget(null);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent event) {
        if (friendly(event.getEntity(), event.getSource())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hurt(LivingHurtEvent event) {
        if (friendly(event.getEntity(), event.getSource())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void started(ServerStartedEvent event) {
        var server = event.getServer(); var ledger = ledger(server); var board = server.m_129896_();
        // Drop all recorded members from the team, then re-add the wave mobs loaded in the abyss.
        clearMembers(board, ledger);
        var level = server.m_129880_(AbyssDimension.LEVEL);
        // Only entities already loaded in the abyss level are added again. If that level is
        // absent, only the clearing happens.
        if (level != null) for (var entity : level.m_8583_()) if (waveMob(entity)) add((Mob)entity);
    }

    private static Membership ledger(MinecraftServer server) {
        // Loads the ledger, or creates an empty one, under the spiral_abyss_team data key.
        return server.m_129783_().m_8895_().m_164861_(Membership::load, Membership::new, "spiral_abyss_team");
    }

    static void clearMembers(Scoreboard board, Membership ledger) {
        // Copy intentionally: removeMember mutates the ledger while clearing live scoreboard teams.
        for (String member : Set.copyOf(ledger.members)) removeMember(board, ledger, member);
    }

    // Names this class put on the team, saved with the world so they can be cleared on the next start.
    static final class Membership extends SavedData {
        private final Set<String> members = new HashSet<>();
        static Membership load(CompoundTag tag) {
            // Reads the Members list as NBT string tags (type 8).
            var data = new Membership(); for (var member : tag.m_128437_("Members", 8)) data.members.add(member.m_7916_()); return data;
        }
        @Override public CompoundTag m_7176_(CompoundTag tag) {
            var list = new ListTag(); members.forEach(name -> list.add(StringTag.m_129297_(name)));
            tag.m_128365_("Members", list); return tag;
        }
    }
}
