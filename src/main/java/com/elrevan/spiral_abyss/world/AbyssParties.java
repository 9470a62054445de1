/*
 * Runs one party manager per running server, placing players into numbered arena slots in the
 * Abyss level, each slot an ArenaSession keyed by its host's UUID. Players go in through enter,
 * which saves where they came from in their PlayerPersisted data, teleports them, admits them and
 * records their host in membership; leave and the logout and reset paths undo this and send them
 * back. The shared AbyssCycle of lineups and challenges lives in AbyssPlayers data and restarts
 * when tick finds it due or resetGlobal is called. tick also drops absent members, retires empty
 * sessions, sends HUD status only on change, restores defeated players and removes arena entities
 * that no live session claims.
 */
package com.elrevan.spiral_abyss.world;

import com.mojang.logging.LogUtils;
import com.elrevan.spiral_abyss.config.AbyssConfig;
import com.elrevan.spiral_abyss.encounter.challenge.Challenge;
import com.elrevan.spiral_abyss.encounter.challenge.ChallengeCatalog;
import com.elrevan.spiral_abyss.encounter.challenge.ChallengeEligibility;
import com.elrevan.spiral_abyss.encounter.challenge.ChallengePlan;
import com.elrevan.spiral_abyss.encounter.data.FloorCatalog;
import com.elrevan.spiral_abyss.encounter.data.FloorDefinition;
import com.elrevan.spiral_abyss.encounter.data.MobCatalog;
import com.elrevan.spiral_abyss.entity.ArenaInteractable;
import com.elrevan.spiral_abyss.entity.ExperienceChestEntity;
import com.elrevan.spiral_abyss.entity.KeyEntity;
import com.elrevan.spiral_abyss.entity.LootChestEntity;
import com.elrevan.spiral_abyss.network.AbyssNetwork;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundInitializeBorderPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Instances come only from get, so each server has one manager, shared with the PortalParties
 * built in the constructor.
 */
public final class AbyssParties {
    /**
     * Floor number used for endless mode: it skips the unlock check, the floor catalog check and
     * progress floor selection.
     */
    public static final int ENDLESS_FLOOR = 7;
    /**
     * Side length of the level border that maintainBorder keeps centred at (0.5, 0.5).
     */
    public static final int DIMENSION_SIZE = 2304;
    /**
     * Keys inside the PlayerPersisted compound: RETURN holds the way back (dimension, X/Y/Z, yaw,
     * pitch), VISIT the host UUID, VISIT_FLOOR the floor, and RETURN_REQUIRED is set when a player
     * logs in or out while in the Abyss level.
     */
    private static final String RETURN = "spiral_abyss_return";
    private static final String VISIT = "spiral_abyss_visit_host";
    private static final String VISIT_FLOOR = "spiral_abyss_visit_floor";
    private static final String RETURN_REQUIRED = "spiral_abyss_return_required";
    /**
     * Identity-keyed so each server object gets its own manager; stop removes the entry.
     */
    private static final Map<MinecraftServer, AbyssParties> SERVERS = new IdentityHashMap<>();
    private final MinecraftServer server;
    private final AbyssPlayers data;
    /**
     * Keyed by host UUID. Insertion order matters: nearest returns the first matching session,
     * which is the oldest one still open.
     */
    private final Map<UUID, ArenaSession> sessions = new LinkedHashMap<>();
    /**
     * Maps each player UUID to the host UUID of the session they joined. Entries can outlive a
     * session's membership, so sessionFor also checks session.contains.
     */
    private final Map<UUID, UUID> membership = new HashMap<>();
    /**
     * Last HUD status sent to each player, so tick sends a packet only when the status changes; it
     * is pruned to online players on every tick.
     */
    private final Map<ServerPlayer, AbyssNetwork.EncounterStatus> hudStates = new IdentityHashMap<>();
    private final PortalParties portals;

    private AbyssParties(MinecraftServer server) {
        this.server = server;
        data = AbyssPlayers.get(server);
        portals = new PortalParties(this, server);
    }

    public PortalParties portals() {
        return portals;
    }

    /**
     * Starts the cycle on first use with the current time, a random seed and the current mob
     * catalog. Later calls return the saved cycle unchanged.
     */
    public AbyssCycle cycle() {
        if (!data.cycle().initialized()) {
            data.cycle().start(System.currentTimeMillis(), ThreadLocalRandom.current().nextLong(),
                    MobCatalog.snapshot());
            data.m_77762_();
        }
        return data.cycle();
    }

    /**
     * Uses the configured reset period in days, so a config change moves the reset time of the
     * cycle already running.
     */
    public long resetRemainingMillis() {
        return cycle().remainingMillis(System.currentTimeMillis(), AbyssConfig.RESET_DAYS.get());
    }

    /**
     * Checks the saved cycle against the installed mobs ahead of time. It first repairs saved
     * picks, then builds the challenges and every wave lineup of each catalog floor. A failure on
     * one floor or wave is logged and skipped so the other floors are still prepared.
     */
    public void prepareCycle() {
        var cycle = cycle();
        var fallback = MobCatalog.snapshot();
        cycle.repair(MobCatalog::availableMob, fallback);
        for (var floor : FloorCatalog.snapshot().floors().values()) {
            try {
                challenges(floor.number());
            } catch (IllegalArgumentException exception) {
                LogUtils.getLogger()
                        .warn("Abyss floor {} challenges unavailable: {}",
                                floor.number(), exception.getMessage());
            }
            // index starts at 0, but the cycle and the log use 1-based wave numbers, so floor 2's
            // first wave is wave 1.
            for (var index = 0; index < floor.waves().size(); index++) {
                try {
                    var lineup = cycle.lineup(floor.number(), index + 1, floor.waves().get(index),
                            MobCatalog::availableMob, fallback);
                    // lineup may still return a mob that is not installed when no replacement
                    // exists; this turns that case into a logged warning.
                    if (lineup.stream().anyMatch(enemy -> !MobCatalog.availableMob(enemy.id()))) {
                        throw new IllegalArgumentException(
                                "No available replacement for a saved mob; update its category pool");
                    }
                } catch (IllegalArgumentException exception) {
                    LogUtils.getLogger()
                            .warn("Abyss cycle floor {} wave {} unavailable: {}",
                                    floor.number(), index + 1, exception.getMessage());
                }
            }
        }
        data.m_77762_();
    }

    /**
     * Fetches the saved or newly rolled lineup for one wave, using the catalog snapshot as
     * fallback. data.m_77762_() runs before the availability check, so it also runs when the
     * lineup is then rejected with an exception.
     */
    public List<FloorDefinition.Enemy> cycleLineup(int floor, int wave, FloorDefinition.Wave definition) {
        var result = cycle().lineup(floor, wave, definition, MobCatalog::availableMob, MobCatalog.snapshot());
        data.m_77762_();
        if (result.stream().anyMatch(enemy -> !MobCatalog.availableMob(enemy.id()))) {
            throw new IllegalArgumentException(
                    "No available replacement for a saved cycle mob; install a mob or update its category pool");
        }
        return result;
    }

    /**
     * Builds a roster for each wave through cycleLineup, then picks challenges for the floor from
     * the cycle. The context gets each wave's total enemy count: a wave of 3 zombies plus 2
     * skeletons gives 5. A missing level or floor throws IllegalArgumentException, which
     * prepareCycle catches and logs.
     */
    public List<Challenge> challenges(int floor) {
        var level = server.m_129880_(AbyssDimension.LEVEL);
        if (level == null) {
            throw new IllegalArgumentException("Missing Abyss level");
        }
        var definition = FloorCatalog.snapshot().floors().get(floor);
        if (definition == null) {
            throw new IllegalArgumentException("Missing challenge floor " + floor);
        }
        var rosters = new ArrayList<List<FloorDefinition.Enemy>>();
        for (var wave = 0; wave < definition.waves().size(); wave++) {
            rosters.add(cycleLineup(floor, wave + 1, definition.waves().get(wave)));
        }
        var context = new ChallengePlan.Context(
                rosters.stream().map(roster -> roster.stream().mapToInt(FloorDefinition.Enemy::count).sum())
                        .toList(), new ChallengeEligibility(level, rosters));
        var result = cycle().challenges(definition, context, ChallengeCatalog.snapshot());
        data.m_77762_();
        return result;
    }

    /**
     * Resets at the current time. tick uses the private overload with cycle().nextStart instead,
     * so scheduled resets keep their period.
     */
    public void resetGlobal() {
        resetGlobal(System.currentTimeMillis());
    }

    private void resetGlobal(long cycleStart) {
        server.m_6846_().m_11314_().forEach(p -> profile(p.m_20148_()));
        // Iterates a copy because retire removes each session from the sessions map.
        for (var session : List.copyOf(sessions.values())) {
            retire(session);
        }
        portals.invalidateAll();
        data.resetAllProgress();
        // The new cycle starts only after every session is retired and all progress is reset, so
        // no arena keeps running on the old lineups.
        cycle().start(cycleStart, ThreadLocalRandom.current().nextLong(), MobCatalog.snapshot());
        prepareCycle();
        data.m_77762_();
        // Every online player gets the floor screen closed and the HUD hidden. hudStates is
        // cleared afterwards, so the next tick sends a fresh status to each player.
        for (var player : server.m_6846_().m_11314_()) {
            AbyssNetwork.closeFloors(player);
            AbyssNetwork.encounterStatus(player, AbyssNetwork.EncounterStatus.HIDDEN);
            returnAfterCycleReset(player);
            player.m_213846_(Component.m_237115_("message.spiral_abyss.global_reset"));
        }
        hudStates.clear();
    }

    /**
     * Returns true when no return is pending or the return finished. It returns false only when a
     * forced leave from the Abyss level fails; cycleReturnRequired then stays set, and tick
     * retries on each pass. enter calls this first, so a player who still owes a return cannot go
     * back in.
     */
    private boolean returnAfterCycleReset(ServerPlayer player) {
        var profile = profile(player.m_20148_());
        if (!profile.cycleReturnRequired) {
            return true;
        }
        if (player.m_9236_().m_46472_().equals(AbyssDimension.LEVEL) && !leave(player, true)) {
            return false;
        }
        // The visit and return keys are cleared even when the player was not in the Abyss level,
        // so stale data cannot send them back to an arena from the old cycle.
        var persisted = persisted(player);
        persisted.m_128473_(VISIT);
        persisted.m_128473_(VISIT_FLOOR);
        persisted.m_128473_(RETURN);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        if (ArenaSession.hasDefeatMarker(player)) {
            ArenaSession.restoreSurvival(player);
        }
        profile.cycleReturnRequired = false;
        data.m_77762_();
        return true;
    }

    public ArenaSession hostedBy(UUID host) {
        return sessions.get(host);
    }

    public AbyssPlayers.Profile profile(UUID player) {
        return data.profile(player);
    }

    /**
     * Links a portal UUID to the host's profile.
     */
    public void bindPortal(UUID host, UUID portal) {
        data.profile(host).portal = portal;
        data.m_77762_();
    }

    /**
     * Floor 7 always passes. Otherwise the unlock is read from player's progress, and any refusal
     * message goes to recipient with player's name in it.
     */
    public boolean checkUnlocked(ServerPlayer recipient, ServerPlayer player, int floor) {
        if (floor == ENDLESS_FLOOR || data.profile(player.m_20148_()).progress.unlocked(floor)) {
            return true;
        }
        recipient.m_213846_(Component.m_237110_("message.spiral_abyss.floor_locked_player",
                player.m_5446_(), floor));
        return false;
    }

    /**
     * Creates the manager the first time a server asks for it.
     */
    public static AbyssParties get(MinecraftServer server) {
        return SERVERS.computeIfAbsent(server, AbyssParties::new);
    }

    /**
     * Static hook for callers that have only the player; it does nothing when no manager exists
     * for that player's server.
     */
    public static void disconnect(ServerPlayer player) {
        var parties = SERVERS.get(player.f_8924_);
        if (parties != null) {
            parties.loggedOut(player);
        }
    }

    /**
     * Removes the manager first, then retires its sessions through a copied list, since retire
     * edits the sessions map.
     */
    public static void stop(MinecraftServer server) {
        var parties = SERVERS.remove(server);
        if (parties != null) {
            new ArrayList<>(parties.sessions.values()).forEach(parties::retire);
        }
    }

    /**
     * Returns an immutable copy, so callers may retire sessions while looping over it.
     */
    public Collection<ArenaSession> sessions() {
        return List.copyOf(sessions.values());
    }

    /**
     * membership.get returns null for players who never entered, and sessions.get(null) then
     * returns null, so such players get no session.
     */
    public ArenaSession sessionFor(ServerPlayer player) {
        var session = sessions.get(membership.get(player.m_20148_()));
        return session != null && session.contains(player) ? session : null;
    }

    /**
     * Finds the owning host in this order: an explicit spiral_abyss_host tag, the host of the
     * entity from m_19749_() when a projectile has one (looked up recursively), the session of a
     * player, and last the first session whose centre is within 128 blocks on X and Z. Returns
     * null when nothing matches.
     */
    public UUID hostOf(Entity entity) {
        if (entity.getPersistentData().m_128403_("spiral_abyss_host")) {
            return entity.getPersistentData().m_128342_("spiral_abyss_host");
        }
        if (entity instanceof Projectile p && p.m_19749_() != null) {
            return hostOf(p.m_19749_());
        }
        if (entity instanceof ServerPlayer p) {
            var session = sessionFor(p);
            return session == null ? null : session.host();
        }
        var session = nearest(entity.m_20182_());
        return session == null ? null : session.host();
    }

    /**
     * Applies fixed settings to the Abyss level: zeroes two level values, enforces the border,
     * sets two chunk-source values to 6 and 4, and calls m_8602_ with false for each packed chunk
     * position returned by m_8902_.
     */
    public static void configure(ServerLevel level) {
        level.m_46734_(0.0f);
        level.m_46707_(0.0f);
        maintainBorder(level);
        level.m_7726_().m_8354_(6);
        level.m_7726_().m_184026_(4);
        // Each long is a packed ChunkPos, unpacked here into its x and z chunk coordinates.
        for (var packed : level.m_8902_().toLongArray()) {
            var chunk = new ChunkPos(packed);
            level.m_8602_(chunk.f_45578_, chunk.f_45579_, false);
        }
    }

    /**
     * Returns true only when it had to change the border: the centre must be (0.5, 0.5) and both
     * size readings must equal DIMENSION_SIZE. tick uses the return value to resend the border to
     * players only after a change.
     */
    private static boolean maintainBorder(ServerLevel level) {
        var border = level.m_6857_();
        if (border.m_6347_() == 0.5 && border.m_6345_() == 0.5 &&
                border.m_61959_() == DIMENSION_SIZE && border.m_61961_() == DIMENSION_SIZE) {
            return false;
        }
        border.m_61949_(0.5, 0.5);
        border.m_61917_(DIMENSION_SIZE);
        return true;
    }

    /**
     * Returns the host's existing session, or opens one in the lowest free slot. If slots 0, 1 and
     * 3 are taken, the new session gets slot 2. Returns null when every slot up to ARENA_SLOTS is
     * taken or the Abyss level is missing.
     */
    private ArenaSession acquire(UUID host) {
        var existing = sessions.get(host);
        if (existing != null) {
            return existing;
        }
        var occupied = new HashSet<Integer>();
        sessions.values().forEach(s -> occupied.add(s.profile().slot));
        var slot = 0;
        while (occupied.contains(slot)) {
            slot++;
        }
        if (slot >= AbyssPlayers.ARENA_SLOTS) {
            return null;
        }
        var level = server.m_129880_(AbyssDimension.LEVEL);
        if (level == null) {
            return null;
        }
        // The slot is stored on the host's profile; retire sets it back to -1 so acquire can reuse
        // it.
        var profile = data.profile(host);
        profile.slot = slot;
        var session = new ArenaSession(this, level, profile);
        sessions.put(host, session);
        return session;
    }

    /**
     * Endless mode goes straight to floor 7. Otherwise a pending floor (non-zero) wins over the
     * current progress floor, and a floor that is not unlocked falls back to floor 1.
     */
    public boolean enterOwn(ServerPlayer player) {
        if (profile(player.m_20148_()).endlessMode) {
            return enterFloor(player, ENDLESS_FLOOR);
        }
        var progress = data.profile(player.m_20148_()).progress;
        var floor = progress.pendingFloor() != 0 ? progress.pendingFloor() : progress.floor();
        if (!progress.unlocked(floor)) {
            floor = 1;
        }
        return enterFloor(player, floor);
    }

    /**
     * Handles three cases through a portal. The host enters their own session and stops following
     * anyone. A guest of an endless session joins it directly and is marked as following, not as a
     * personal run. Any other guest goes through travelFollowing to the floor that
     * GuestFloorRules.portalDestination picks. The portal return point is saved only after a
     * successful entry.
     */
    public boolean enterPortalGuest(ServerPlayer player, UUID host, Vec3 returnPosition) {
        var session = sessions.get(host);
        if (session == null) {
            return false;
        }
        // The portalEntry flag passed as true lets travelFollowing ignore the player's current
        // navigation state and personal-run flag.
        if (host.equals(player.m_20148_())) {
            if (!enter(player, host)) {
                return false;
            }
            follow(player.m_20148_(), null);
        } else if (session.endless()) {
            if (!enter(player, host)) {
                return false;
            }
            follow(player.m_20148_(), host);
            profile(player.m_20148_()).personalRun = false;
            data.m_77762_();
        } else if (!travelFollowing(player, host,
                GuestFloorRules.portalDestination(profile(player.m_20148_()).progress,
                        session.controller().currentFloor()), true)) {
            return false;
        }
        // Runs after enter, so it replaces only the coordinates in RETURN; the dimension and
        // rotation that enter saved are kept.
        rememberPortalReturn(player, returnPosition);
        return true;
    }

    /**
     * Reads any existing RETURN compound and overwrites its X/Y/Z, so other keys in it survive.
     */
    public void rememberPortalReturn(ServerPlayer player, Vec3 returnPosition) {
        var persisted = persisted(player);
        var origin = persisted.m_128469_(RETURN);
        origin.m_128347_("X", returnPosition.f_82479_);
        origin.m_128347_("Y", returnPosition.f_82480_);
        origin.m_128347_("Z", returnPosition.f_82481_);
        persisted.m_128365_(RETURN, origin);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        player.m_20091_();
    }

    /**
     * Sends the request one of three ways: a leader in someone else's session goes to
     * enterLedFloor, a player following a host goes to followFloor, and everyone else goes to
     * enterOwnFloor.
     */
    public boolean enterFloor(ServerPlayer player, int number) {
        var current = sessionFor(player);
        if (current != null && current.isLeader(player) && !current.host().equals(player.m_20148_())) {
            return enterLedFloor(player, current, number);
        }
        if (profile(player.m_20148_()).followingHost != null) {
            return followFloor(player, number);
        }
        return enterOwnFloor(player, number);
    }

    /**
     * Lets a promoted leader in another host's session start their own floor, but only while no
     * encounter runs and they may navigate. On success they stop following the old host.
     */
    private boolean enterLedFloor(ServerPlayer player, ArenaSession session, int number) {
        if (session.controller().active()) {
            return tell(player, "already_running");
        }
        if (!session.canNavigate(player)) {
            return tell(player, "claim_first");
        }
        if (!enterOwnFloor(player, number)) {
            return false;
        }
        follow(player.m_20148_(), null);
        return true;
    }

    /**
     * Checks all preconditions before moving anyone, then enters the player's own session and sets
     * it to the chosen floor. Each refusal sends its message and returns false.
     */
    private boolean enterOwnFloor(ServerPlayer player, int number) {
        if (number != ENDLESS_FLOOR && !FloorCatalog.snapshot().floors().containsKey(number)) {
            return tell(player, "floor_unavailable");
        }
        if (!checkUnlocked(player, player, number)) {
            return false;
        }
        var current = sessionFor(player);
        var progress = data.profile(player.m_20148_()).progress;
        // A player outside any session who has a pending floor may pick only that floor: with
        // pending floor 3, asking for floor 4 is refused.
        if (number != ENDLESS_FLOOR && current == null && progress.pendingFloor() != 0 &&
                number != progress.pendingFloor()) {
            return tell(player, "claim_first");
        }
        if (current != null && !current.canNavigate(player)) {
            return tell(player, "claim_first");
        }
        var own = sessions.get(player.m_20148_());
        if (own != null && !own.isLeader(player)) {
            return tell(player, "host_only");
        }
        if ((current != null && current.controller().active()) ||
                (own != null && own.controller().active())) {
            return tell(player, "already_running");
        }
        // Being in a session where the player may navigate counts as having acknowledged the
        // current floor, which changes what canSelectFloor and selectFloor accept.
        var acknowledged = current != null && current.canNavigate(player);
        if (number != ENDLESS_FLOOR && !progress.canSelectFloor(number, acknowledged)) {
            return tell(player, "claim_first");
        }
        // Switching the own session to a different floor first moves its guests out to their own
        // sessions on the old floor. If any guest cannot be moved, the whole switch is refused.
        if (own != null && own.controller().currentFloor() != number &&
                !separateGuests(player, own)) {
            return false;
        }
        if (!enter(player, player.m_20148_())) {
            return false;
        }
        // Read again after enter, since the player may only now be a member of their own session.
        var session = sessionFor(player);
        if (number != ENDLESS_FLOOR) {
            progress.selectFloor(number, acknowledged);
        }
        var persisted = persisted(player);
        persisted.m_128405_(VISIT_FLOOR, number);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        // The encounter is closed and participants are cleared after the floor and endless mode
        // change, so the arena restarts for the new floor. The structure is restored only when the
        // session already existed before this call.
        session.controller().close();
        session.clearParticipants();
        profile(player.m_20148_()).setEndlessMode(number == ENDLESS_FLOOR);
        session.controller().close();
        if (own != null) {
            session.restoreStructure();
        }
        session.refreshDisplay();
        return true;
    }

    /**
     * Joins the player to host's session, acquiring it if needed. All refusals happen before
     * teleporting. Membership, the VISIT keys and admission are written only after the teleport
     * succeeds.
     */
    private boolean enter(ServerPlayer player, UUID host) {
        // A pending cycle-reset return must finish first; if it fails, this entry is refused
        // without a message.
        if (!returnAfterCycleReset(player)) {
            return false;
        }
        if (!canTravel(player)) {
            return tell(player, "travel_unavailable");
        }
        var source = sessionFor(player);
        // Moving from one session to another is refused while the current one has an active
        // encounter. Re-entering the same host's session is still allowed.
        if (source != null && !source.host().equals(host) && source.controller().active()) {
            return tell(player, "already_running");
        }
        var session = acquire(host);
        if (session == null) {
            return tell(player, "arenas_full");
        }
        // Guests must have unlocked whatever floor the host's session is on now, not a floor they
        // asked for.
        if (!host.equals(player.m_20148_()) &&
                !checkUnlocked(player, player, session.controller().currentFloor())) {
            return false;
        }
        if (!session.canAdmit(player.m_20148_())) {
            return tell(player, "party_unavailable");
        }
        var persisted = persisted(player);
        // The return point is saved only when arriving from outside the Abyss level, so moving
        // between arenas keeps the original way home.
        if (!player.m_9236_().m_46472_().equals(AbyssDimension.LEVEL)) {
            var origin = new CompoundTag();
            origin.m_128359_("Dimension", player.m_9236_().m_46472_().m_135782_().toString());
            origin.m_128347_("X", player.m_20185_());
            origin.m_128347_("Y", player.m_20186_());
            origin.m_128347_("Z", player.m_20189_());
            origin.m_128350_("Yaw", player.m_146908_());
            origin.m_128350_("Pitch", player.m_146909_());
            persisted.m_128365_(RETURN, origin);
        }
        var destination = session.bounds().entrance();
        var previous = sessionFor(player);
        if (player.m_9236_() == session.level()) {
            player.m_8999_(session.level(), destination.f_82479_, destination.f_82480_, destination.f_82481_,
                    180.0f, 0.0f);
        } else if (player.changeDimension(session.level(), new AbyssTeleporter(destination, 180.0f, 0.0f)) == null) {
            // A dimension change that returns null ends the attempt. A session that nobody was
            // admitted to (typically one just acquired here) is retired so its slot is freed.
            if (session.admitted().isEmpty()) {
                retire(session);
            }
            return false;
        }
        // The player leaves their old session only after arriving, so a failed teleport leaves the
        // old membership intact.
        if (previous != null && previous != session) {
            previous.remove(player.m_20148_());
        }
        membership.put(player.m_20148_(), host);
        persisted.m_128362_(VISIT, host);
        persisted.m_128405_(VISIT_FLOOR, session.controller().currentFloor());
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        session.admit(player);
        // A host who enters an idle, claimed, non-endless session of their own gets its controller
        // closed and display refreshed.
        if (!session.endless() && host.equals(player.m_20148_()) && !session.controller().active() &&
                session.profile().progress.claimed()) {
            session.controller().close();
            session.refreshDisplay();
        }
        // Sends the Abyss border to the arriving player's client.
        player.f_8906_.m_9829_(new ClientboundInitializeBorderPacket(session.level().m_6857_()));
        player.f_19789_ = 0.0F;
        player.m_20256_(Vec3.f_82478_);
        return true;
    }

    public boolean leave(ServerPlayer player) {
        return leave(player, false);
    }

    /**
     * forced is used for logout, cycle-reset and cleanup returns. It first clears mount and sleep
     * state and skips the canTravel check that a voluntary leave requires.
     */
    private boolean leave(ServerPlayer player, boolean forced) {
        if (forced) {
            player.m_8127_();
            player.m_20153_();
            if (player.m_5803_()) {
                player.m_6145_(true, true);
            }
        } else if (!canTravel(player)) {
            return tell(player, "travel_unavailable");
        }
        // Only works from the Abyss level; elsewhere it returns false with a message.
        if (!player.m_9236_().m_46472_().equals(AbyssDimension.LEVEL)) {
            return tell(player, "wrong_dimension");
        }
        var persisted = persisted(player);
        // The player always returns to the level from server.m_129783_(). Saved coordinates are
        // used only when the saved dimension matches that level and safeReturnPosition finds a
        // safe spot near them.
        var saved = persisted.m_128469_(RETURN);
        var id = ResourceLocation.m_135820_(saved.m_128461_("Dimension"));
        var destination = server.m_129783_();
        var position = new Vec3(saved.m_128459_("X"), saved.m_128459_("Y"), saved.m_128459_("Z"));
        var safe = id != null && id.equals(destination.m_46472_().m_135782_()) ?
                safeReturnPosition(destination, player, position) : null;
        // Fallback when no safe saved spot exists: the MOTION_BLOCKING_NO_LEAVES heightmap at the
        // level's m_220360_() position.
        position = safe != null ? safe : Vec3.m_82539_(destination.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                destination.m_220360_()));
        var session = sessionFor(player);
        // The forced path teleports directly and counts it as success only if the player's level
        // really changed.
        if (forced) {
            player.m_8999_(destination, position.f_82479_, position.f_82480_, position.f_82481_,
                    saved.m_128457_("Yaw"), saved.m_128457_("Pitch"));
            if (player.m_9236_() != destination) {
                return false;
            }
        } else if (player.changeDimension(destination, new AbyssTeleporter(position,
                saved.m_128457_("Yaw"), saved.m_128457_("Pitch"))) == null) {
            return false;
        }
        // The session is retired when the last player leaves it.
        if (session != null) {
            session.remove(player.m_20148_());
        }
        if (session != null && session.players().isEmpty()) {
            retire(session);
        }
        // All four persisted keys are cleared, the player stops following, and a defeat marker is
        // lifted, so nothing pulls the player back on the next tick or login.
        membership.remove(player.m_20148_());
        persisted.m_128473_(VISIT);
        persisted.m_128473_(VISIT_FLOOR);
        persisted.m_128473_(RETURN);
        persisted.m_128473_(RETURN_REQUIRED);
        follow(player.m_20148_(), null);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        player.f_19789_ = 0.0F;
        if (ArenaSession.hasDefeatMarker(player)) {
            ArenaSession.restoreSurvival(player);
        }
        player.m_20091_();
        return true;
    }

    /**
     * Starts the encounter at the key's position when the interaction is valid. A host running
     * their own session while still following another host gets personalRun set to true.
     */
    public boolean startKey(ServerPlayer player, KeyEntity key) {
        var session = sessionFor(player);
        if (validInteraction(player, key, session) &&
                session.controller().start(player, key.m_20182_())) {
            // followedHost is non-null here only through the profile's followingHost, because the
            // player is the session's own host.
            if (session.host().equals(player.m_20148_()) && followedHost(player) != null) {
                profile(player.m_20148_()).personalRun = true;
                data.m_77762_();
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null for a promoted leader in someone else's session, since they lead rather than
     * follow.
     */
    public UUID followedHost(ServerPlayer player) {
        var session = sessionFor(player);
        if (session != null && session.isLeader(player) && !session.host().equals(player.m_20148_())) {
            return null;
        }
        // A guest in another host's session follows that host. Otherwise the profile's stored
        // followingHost applies, which can be set while the player runs a personal session.
        if (session != null && !session.host().equals(player.m_20148_())) {
            return session.host();
        }
        return profile(player.m_20148_()).followingHost;
    }

    /**
     * Clearing the host also clears personalRun. Setting a host leaves personalRun as it was, so
     * callers set it afterwards.
     */
    private void follow(UUID player, UUID host) {
        profile(player).followingHost = host;
        if (host == null) {
            profile(player).personalRun = false;
        }
        data.m_77762_();
    }

    /**
     * Returns 0 when the player follows no one, has no session, has an encounter running or is in
     * endless mode. Otherwise GuestFloorRules.next picks the floor.
     */
    public int guestDestination(ServerPlayer player) {
        var host = followedHost(player);
        var current = sessionFor(player);
        return host == null || current == null || current.controller().active() || current.endless() ? 0 : GuestFloorRules.next(
                profile(player.m_20148_()).progress, current.controller().currentFloor(), current.canNavigate(player));
    }

    /**
     * Checks that the follower may move now, then hands the floor choice to travelFollowing.
     */
    public boolean followFloor(ServerPlayer player, int number) {
        var host = followedHost(player);
        if (host == null) {
            return tell(player, "selection_expired");
        }
        var current = sessionFor(player);
        if (current == null || current.controller().active()) {
            return tell(player, "already_running");
        }
        // Endless requests skip the canSelectFloor check, but the player must still be able to
        // navigate.
        if (!current.canNavigate(player) || number != ENDLESS_FLOOR &&
                !profile(player.m_20148_()).progress.canSelectFloor(number, true)) {
            return tell(player, "claim_first");
        }
        return travelFollowing(player, host, number, false);
    }

    /**
     * Decides whether a follower joins the host's session or runs the same floor alone in their
     * own session. Either way they stay linked to the host, and personalRun records which one
     * happened.
     */
    private boolean travelFollowing(ServerPlayer player, UUID host, int number, boolean portalEntry) {
        if (player.m_20148_().equals(host)) {
            return false;
        }
        var progress = profile(player.m_20148_()).progress;
        var current = sessionFor(player);
        // Portal entry checks the floor without acknowledgement; a normal move counts as
        // acknowledged when the player may navigate their current session.
        if (number != ENDLESS_FLOOR && !progress.canSelectFloor(number,
                !portalEntry && current != null && current.canNavigate(player))) {
            return tell(player, "claim_first");
        }
        var destination = hostedBy(host);
        // Join when the host's session exists and either (a) it is endless, the request is for
        // floor 7, the entry is via portal or not a personal run, and the session is idle, or (b)
        // it is not endless and GuestFloorRules.joinHost approves. Pending progress or host
        // looting feeds rule (b).
        var join = destination != null && (destination.endless() && number == ENDLESS_FLOOR &&
                (portalEntry || !profile(player.m_20148_()).personalRun) &&
                !destination.controller().active() || !destination.endless() &&
                GuestFloorRules.joinHost(portalEntry, profile(player.m_20148_()).personalRun, number,
                        destination.controller().currentFloor(), destination.controller().active(),
                        progress.pendingFloor() != 0 || destination.looting()));
        // If not joining, the follower enters their own session on the requested floor and
        // receives the personal_session message.
        var entered = join ? enter(player, host) : enterOwnFloor(player, number);
        if (entered) {
            follow(player.m_20148_(), host);
            profile(player.m_20148_()).personalRun = !join;
            data.m_77762_();
            if (!join) {
                player.m_213846_(Component.m_237110_("message.spiral_abyss.personal_session", number));
            }
        }
        return entered;
    }

    /**
     * Moves every non-leader member into their own session on the session's current floor before
     * the host switches floors. All guests are checked first so that no partial transfer happens.
     */
    private boolean separateGuests(ServerPlayer requester, ArenaSession session) {
        if (!canTravel(requester)) {
            return tell(requester, "travel_unavailable");
        }
        var oldFloor = session.controller().currentFloor();
        var guests = session.players().stream().filter(p -> !session.isLeader(p)).toList();
        // Only guests without a session of their own need a new slot. With 3 sessions open and 2
        // such guests, 5 must not exceed ARENA_SLOTS.
        var required = guests.stream().filter(p -> hostedBy(p.m_20148_()) == null).count();
        if (sessions.size() + required > AbyssPlayers.ARENA_SLOTS) {
            return tell(requester, "arenas_full");
        }
        // A guest blocks the move if they cannot travel, cannot select the old floor, or already
        // own a session that has players or a running encounter.
        for (var guest : guests) {
            var own = hostedBy(guest.m_20148_());
            if (!canTravel(guest) || oldFloor != ENDLESS_FLOOR && !profile(guest.m_20148_()).progress.canSelectFloor(oldFloor) ||
                    own != null && (!own.players().isEmpty() || own.controller().active())) {
                return tell(requester, "guest_transfer_blocked", guest.m_5446_());
            }
        }
        // Each guest's progress and endless mode are set to the old floor before entering, so
        // enter puts them on the floor they were playing.
        for (var guest : guests) {
            var personal = profile(guest.m_20148_()).progress;
            if (oldFloor != ENDLESS_FLOOR) {
                personal.selectFloor(oldFloor);
            }
            profile(guest.m_20148_()).setEndlessMode(oldFloor == ENDLESS_FLOOR);
            if (!enter(guest, guest.m_20148_())) {
                throw new IllegalStateException("Prevalidated guest transfer failed");
            }
            follow(guest.m_20148_(), session.host());
            profile(guest.m_20148_()).personalRun = false;
            var own = sessionFor(guest);
            own.controller().close();
            own.refreshDisplay();
            guest.m_213846_(Component.m_237115_("message.spiral_abyss.host_moved"));
        }
        return true;
    }

    /**
     * Needs a valid interaction, and chests still in the SPAWN phase cannot be opened; the chest's
     * tier sets the reward.
     */
    public boolean openChest(ServerPlayer player, LootChestEntity chest) {
        var session = sessionFor(player);
        if (!validInteraction(player, chest, session)) {
            return false;
        }
        if (chest.phase() == LootChestEntity.SPAWN) {
            return false;
        }
        return session.openReward(player, chest.tier());
    }

    /**
     * Only endless sessions have experience chests, and only an IDLE chest opens the checkpoint.
     */
    public boolean openExperienceChest(ServerPlayer player, ExperienceChestEntity chest) {
        var session = sessionFor(player);
        return validInteraction(player, chest, session) && session.endless() &&
                chest.phase() == LootChestEntity.IDLE &&
                session.controller().openEndlessCheckpoint(player);
    }

    /**
     * The player must be in a session whose host matches the entity's arenaHost, and m_20280_ to
     * the entity must be at most 64.0, so objects from other arenas are ignored.
     */
    private boolean validInteraction(ServerPlayer player, ArenaInteractable entity, ArenaSession session) {
        return session != null && player.m_6084_() && !player.m_5833_() && !entity.m_213877_() &&
                session.host().equals(entity.arenaHost()) && player.m_20280_(entity) <= 64.0;
    }

    /**
     * Followers move to the floor from guestDestination. Non-followers are handed to their
     * session's controller, or refused when outside any session.
     */
    public boolean nextFloor(ServerPlayer player) {
        if (followedHost(player) != null) {
            return followFloor(player, guestDestination(player));
        }
        var session = sessionFor(player);
        return session == null ? tell(player, "wrong_dimension") : session.controller().nextFloor(player);
    }

    /**
     * Accepts skip counts from 1 to 6 only.
     */
    public boolean skipFloors(ServerPlayer player, int number) {
        if (number < 1 || number > 6) {
            return false;
        }
        var owned = hostedBy(player.m_20148_());
        // Blocked when the player's own session is looting with players in it, and either the
        // requester is outside any session or others share it.
        if (owned != null && owned.looting() && !owned.players().isEmpty() &&
                (sessionFor(player) == null || owned.players().size() > 1)) {
            return tell(player, "skip_floor_party_looting");
        }
        // A player in the Abyss level is first sent home through a normal leave; if that fails,
        // nothing is skipped.
        if (player.m_9236_().m_46472_().equals(AbyssDimension.LEVEL) && !leave(player)) {
            return false;
        }
        portals.invalidate(player);
        AbyssNetwork.closeFloors(player);
        var progress = profile(player.m_20148_()).progress;
        // progress.floor() is read after skipThrough, so the message shows the floor reached.
        progress.skipThrough(number);
        player.m_213846_(Component.m_237110_("message.spiral_abyss.skip_floor", number,
                progress.floor()));
        return true;
    }

    /**
     * Refused only for a non-leader in the player's own hosted session. Progress is cleared,
     * following ends, the profile asks for an arena reset and any live arena is reset now.
     */
    public boolean reset(ServerPlayer player) {
        var session = sessions.get(player.m_20148_());
        if (session != null && !session.isLeader(player)) {
            return tell(player, "host_only");
        }
        var profile = data.profile(player.m_20148_());
        profile.progress.reset();
        follow(player.m_20148_(), null);
        // The request on the profile covers the case where no session is open yet.
        profile.requestArenaReset();
        if (session != null) {
            session.resetArena();
        }
        player.m_213846_(Component.m_237115_("message.spiral_abyss.reset"));
        return true;
    }

    /**
     * Logging in inside the Abyss level sets RETURN_REQUIRED, so returnAfterDisconnect forces the
     * player home right away instead of leaving them in an arena that may no longer exist.
     */
    public void loggedIn(ServerPlayer player) {
        if (player.m_9236_().m_46472_().equals(AbyssDimension.LEVEL)) {
            var persisted = persisted(player);
            persisted.m_128379_(RETURN_REQUIRED, true);
            player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        }
        if (ArenaSession.hasDefeatMarker(player)) {
            ArenaSession.restoreSurvival(player);
        }
        returnAfterDisconnect(player);
    }

    /**
     * Sets RETURN_REQUIRED before disconnect, then removes the player from their session, retiring
     * it if empty, and drops their membership, HUD cache entry and follow link.
     */
    public void loggedOut(ServerPlayer player) {
        if (player.m_9236_().m_46472_().equals(AbyssDimension.LEVEL)) {
            var persisted = persisted(player);
            persisted.m_128379_(RETURN_REQUIRED, true);
            player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        }
        var session = sessionFor(player);
        if (session != null) {
            session.remove(player.m_20148_());
            if (session.players().isEmpty()) {
                retire(session);
            }
        }
        membership.remove(player.m_20148_());
        hudStates.remove(player);
        follow(player.m_20148_(), null);
    }

    /**
     * Does nothing unless RETURN_REQUIRED is set. If the forced leave fails, the flag stays and
     * tick retries for every online player.
     */
    private void returnAfterDisconnect(ServerPlayer player) {
        if (!persisted(player).m_128471_(RETURN_REQUIRED)) {
            return;
        }
        ArenaSession.restoreSurvival(player);
        if (player.m_9236_().m_46472_().equals(AbyssDimension.LEVEL) && !leave(player, true)) {
            return;
        }
        // Fetched again because a successful leave has already rewritten PlayerPersisted; this
        // also clears the keys for players who were already outside the Abyss level.
        var persisted = persisted(player);
        persisted.m_128473_(RETURN_REQUIRED);
        persisted.m_128473_(VISIT);
        persisted.m_128473_(VISIT_FLOOR);
        persisted.m_128473_(RETURN);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        follow(player.m_20148_(), null);
    }

    /**
     * The order matters. First the cycle reset and pending returns, then portals. The rest needs
     * the Abyss level: border upkeep, evicting players with no session, pruning absent members,
     * session ticks, HUD updates, defeat recovery, and entity cleanup.
     */
    public void tick() {
        var now = System.currentTimeMillis();
        var days = AbyssConfig.RESET_DAYS.get();
        // The reset starts from cycle().nextStart, so cycles stay aligned to their period even
        // when this tick comes late.
        if (cycle().due(now, days)) {
            resetGlobal(cycle().nextStart(now, days));
        }
        for (var player : server.m_6846_().m_11314_()) {
            returnAfterDisconnect(player);
            returnAfterCycleReset(player);
        }
        portals.tick();
        var level = server.m_129880_(AbyssDimension.LEVEL);
        if (level == null) {
            return;
        }
        if (maintainBorder(level)) {
            level.m_6907_()
                    .forEach(p -> p.f_8906_.m_9829_(new ClientboundInitializeBorderPacket(level.m_6857_())));
        }
        // Players in the Abyss level with no session are sent home, unless a cycle-reset return is
        // still pending, which returnAfterCycleReset handles.
        for (var player : List.copyOf(level.m_6907_())) {
            if (!profile(player.m_20148_()).cycleReturnRequired && sessionFor(player) == null) {
                ArenaSession.restoreSurvival(player);
                leave(player, true);
            }
        }
        // An admitted UUID is removed from the session and from membership when no player with
        // that UUID is present in the session or m_9232_() is true for them. A session left empty
        // is retired instead of ticked.
        for (var session : List.copyOf(sessions.values())) {
            for (var id : session.admitted()) {
                if (session.players().stream().noneMatch(p -> p.m_20148_().equals(id) && !p.m_9232_())) {
                    session.remove(id);
                    membership.remove(id);
                }
            }
            if (session.players().isEmpty()) {
                retire(session);
            } else {
                session.tick();
            }
        }
        var online = server.m_6846_().m_11314_();
        hudStates.keySet().retainAll(online);
        for (var player : online) {
            var session = sessionFor(player);
            var status = session == null ? AbyssNetwork.EncounterStatus.HIDDEN :
                    session.controller().hudStatus(player);
            // put returns the previous status, which is null on first sight, so a new player
            // always gets an initial status packet.
            if (!status.equals(hudStates.put(player, status))) {
                AbyssNetwork.encounterStatus(player, status);
            }
        }
        // Defeated players get survival restored unless their session is still waiting on the rest
        // of the party.
        for (var player : server.m_6846_().m_11314_()) {
            if (!ArenaSession.hasDefeatMarker(player)) {
                continue;
            }
            var session = sessionFor(player);
            if (session != null && session.waitingForParty(player)) {
                continue;
            }
            ArenaSession.restoreSurvival(player);
        }
        // Entities to remove are collected first and removed after the loop over the level's
        // entities finishes.
        var stale = new ArrayList<Entity>();
        for (var entity : level.m_8583_()) {
            // Boss environment pieces must still be claimed by their session's boss environments,
            // or they are removed.
            if (entity.getPersistentData().m_128403_("spiral_abyss_environment_owner")) {
                var owner = sessions.get(hostOf(entity));
                if (owner == null || !owner.controller().bossEnvironments().ownsPlacement(entity)) {
                    stale.add(entity);
                }
                continue;
            }
            if (entity instanceof Projectile projectile) {
                // A tagged no-pickup trident is removed when m_20238_ from its Mob owner's
                // m_146892_() position is below 2.25.
                if (projectile instanceof ThrownTrident trident && trident.m_36797_() &&
                        trident.getPersistentData().m_128471_("spiral_abyss_no_pickup") &&
                        trident.m_19749_() instanceof Mob owner &&
                        trident.m_20238_(owner.m_146892_()) < 2.25) {
                    stale.add(trident);
                    continue;
                }
                var projectileSession = sessions.get(hostOf(projectile));
                // Other projectiles must belong to a live session, lie within 128 blocks of its
                // centre on X and Z, and have Y between 64 and 240. Those that stay are tagged
                // with their host, so later lookups are direct.
                if (projectileSession == null ||
                        Math.abs(entity.m_20185_() - projectileSession.bounds().center().f_82479_) > 128.0 ||
                        Math.abs(entity.m_20189_() - projectileSession.bounds().center().f_82481_) > 128.0 ||
                        entity.m_20186_() < 64.0 || entity.m_20186_() > 240.0) {
                    stale.add(entity);
                } else {
                    entity.getPersistentData().m_128362_("spiral_abyss_host", projectileSession.host());
                }
                continue;
            }
            // Tagged end crystals are kept only while their session's boss environments claim
            // them.
            if (entity instanceof EndCrystal && entity.getPersistentData().m_128403_("spiral_abyss_crystal_owner")) {
                var owner = sessions.get(hostOf(entity));
                if (owner == null || !owner.controller().bossEnvironments().ownsCrystal(entity)) {
                    stale.add(entity);
                }
                continue;
            }
            // Mobs other than arena objects are bound to a session by tag or by position and
            // removed if none matches. Bound mobs are rescued every tick; keepMobActive runs when
            // m_129921_() is a multiple of 20.
            if (entity instanceof Mob mob && !(entity instanceof ArenaInteractable)) {
                var session = entity.getPersistentData().m_128403_("spiral_abyss_host") ?
                        sessions.get(entity.getPersistentData().m_128342_("spiral_abyss_host")) :
                        nearest(entity.m_20182_());
                if (session == null) {
                    stale.add(entity);
                } else {
                    entity.getPersistentData().m_128362_("spiral_abyss_host", session.host());
                    session.rescueMob(mob);
                    if (server.m_129921_() % 20 == 0) {
                        session.keepMobActive(mob);
                    }
                }
            }
        }
        // Removal runs after the loop over the level's entities finishes.
        stale.forEach(Entity::m_146870_);
        // When m_129921_() is a multiple of 20, every level is swept for spiral_abyss_run entities
        // that no session's controller or boss environment owns.
        if (server.m_129921_() % 20 == 0) {
            for (var world : server.m_129785_()) {
                stale.clear();
                for (var entity : world.m_8583_()) {
                    if (entity.getPersistentData().m_128403_("spiral_abyss_run") &&
                            sessions.values().stream().noneMatch(s -> s.controller().owns(entity) ||
                                    s.controller().bossEnvironments().ownsPlacement(entity))) {
                        stale.add(entity);
                    }
                }
                stale.forEach(Entity::m_146870_);
            }
        }
    }

    /**
     * Matches on a square of 128 blocks around each centre on X and Z, ignoring Y. A point at
     * (1100, y, -50) matches a centre at (1000, 64, 0). When two match, the older session wins.
     */
    private ArenaSession nearest(Vec3 point) {
        return sessions.values().stream().filter(s ->
                        Math.abs(s.bounds().center().f_82479_ - point.f_82479_) <= 128.0 &&
                                Math.abs(s.bounds().center().f_82481_ - point.f_82481_) <= 128.0)
                .findFirst().orElse(null);
    }

    /**
     * Closes the arena, frees its slot for acquire, and drops every membership that points at this
     * host.
     */
    private void retire(ArenaSession session) {
        session.close();
        sessions.remove(session.host());
        session.profile().slot = -1;
        membership.values().removeIf(session.host()::equals);
    }

    private static CompoundTag persisted(ServerPlayer p) {
        return p.getPersistentData().m_128469_("PlayerPersisted");
    }

    /**
     * All four checks must pass; leave skips this check only when forced.
     */
    private static boolean canTravel(ServerPlayer p) {
        return !p.m_20159_() && !p.m_20160_() && !p.m_5803_() && p.m_6072_();
    }

    /**
     * Rejects positions that are not finite, outside the border, at or below the level's lower
     * height bound, or within two blocks of its upper bound. It then moves the player's box to the
     * position, loads every chunk touching that box grown by one block, and runs the block, fluid
     * and collision tests there.
     */
    private static boolean isSafe(ServerLevel level, ServerPlayer player, Vec3 position) {
        if (!Double.isFinite(position.f_82479_) || !Double.isFinite(position.f_82480_) ||
                !Double.isFinite(position.f_82481_)) {
            return false;
        }
        var feet = BlockPos.m_274446_(position);
        if (!level.m_6857_().m_61937_(feet) || feet.m_123342_() <= level.m_141937_() ||
                feet.m_123342_() + 2 >= level.m_151558_()) {
            return false;
        }
        // The bounding box is moved by the offset from the player's current position, so its size
        // matches the player's.
        var body = player.m_20191_().m_82383_(position.m_82546_(player.m_20182_()));
        var collisionArea = body.m_82400_(1.0D);
        // >> 4 turns block coordinates into chunk coordinates; the chunks are loaded first so the
        // collision checks see real blocks.
        for (var x = Mth.m_14107_(collisionArea.f_82288_) >> 4; x <= Mth.m_14107_(collisionArea.f_82291_) >> 4; x++) {
            for (var z = Mth.m_14107_(collisionArea.f_82290_) >> 4; z <= Mth.m_14107_(collisionArea.f_82293_) >> 4; z++) {
                level.m_6325_(x, z);
            }
        }
        // m_45756_ must be false for the box moved down by 0.05 and true for the box itself, the
        // fluid at the feet must be empty, and m_46855_ must be false.
        return !level.m_45756_(player, body.m_82386_(0.0D, -0.05D, 0.0D)) && level.m_6425_(feet).m_76178_() &&
                !level.m_46855_(body) && level.m_45756_(player, body);
    }

    /**
     * Returns the saved spot if safe. Otherwise it searches square rings of radius 1 to 4 around
     * that column and returns the first safe spot, or null, so leave falls back to the heightmap
     * position.
     */
    private static Vec3 safeReturnPosition(ServerLevel level, ServerPlayer player, Vec3 saved) {
        if (isSafe(level, player, saved)) {
            return saved;
        }
        if (!Double.isFinite(saved.f_82479_) || !Double.isFinite(saved.f_82480_) ||
                !Double.isFinite(saved.f_82481_)) {
            return null;
        }
        var origin = BlockPos.m_274446_(saved);
        // Only cells on the ring's edge are tested (largest offset equal to radius): radius 1
        // gives 8 columns and radius 2 gives 16, up to 80 columns in all.
        for (var radius = 1; radius <= 4; radius++) {
            for (var dx = -radius; dx <= radius; dx++) {
                for (var dz = -radius; dz <= radius; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }
                    var column = origin.m_7918_(dx, 0, dz);
                    if (!level.m_6857_().m_61937_(column)) {
                        continue;
                    }
                    // Loads the column's chunk before reading blocks in it.
                    level.m_6325_(column.m_123341_() >> 4, column.m_123343_() >> 4);
                    // Heights are tried nearest first, alternating up and down, up to 3 blocks
                    // from the saved height.
                    for (var dy : new int[]{0, 1, -1, 2, -2, 3, -3}) {
                        var floor = column.m_7918_(0, dy - 1, 0);
                        if (floor.m_123342_() < level.m_141937_() ||
                                floor.m_123342_() >= level.m_151558_()) {
                            continue;
                        }
                        // Blocks with an empty collision shape cannot be stood on and are skipped.
                        var shape = level.m_8055_(floor).m_60812_(level, floor);
                        if (shape.m_83281_()) {
                            continue;
                        }
                        // The candidate is the centre of the column, standing on top of that
                        // block's collision shape, so slabs and other partial blocks give a lower
                        // height.
                        var candidate = new Vec3(column.m_123341_() + 0.5,
                                floor.m_123342_() + shape.m_83297_(Direction.Axis.Y),
                                column.m_123343_() + 0.5);
                        if (isSafe(level, player, candidate)) {
                            return candidate;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Always returns false, so refusal paths can send the localized message and return in one
     * statement.
     */
    private static boolean tell(ServerPlayer player, String key, Object... args) {
        player.m_5661_(Component.m_237110_("message.spiral_abyss." + key, args), true);
        return false;
    }
}
