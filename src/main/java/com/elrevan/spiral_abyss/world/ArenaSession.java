/*
 * Holds the live state of one host's arena: who is admitted, who fights the current attempt, who
 * has been defeated, and which reward chests are offered afterwards. A FloorController built with
 * a reference to this session runs the floor, while tick, run once per server tick, keeps players
 * inside the bounds, advances the controller and releases chest payouts item by item.
 * refreshDisplay matches the key and chest entities in the structure to this state, spawning
 * missing ones and discarding extras or ones owned by another host. Endless mode swaps the three
 * tiered chests for one experience chest and loosens the admission and navigation checks.
 */
package com.elrevan.spiral_abyss.world;

import com.elrevan.spiral_abyss.encounter.ChallengeRewards;
import com.elrevan.spiral_abyss.encounter.ChestPayout;
import com.elrevan.spiral_abyss.encounter.DragonArena;
import com.elrevan.spiral_abyss.encounter.FloorController;
import com.elrevan.spiral_abyss.encounter.FloorProgress;
import com.elrevan.spiral_abyss.encounter.FloorRewards;
import com.elrevan.spiral_abyss.encounter.challenge.Challenge;
import com.elrevan.spiral_abyss.encounter.data.FloorCatalog;
import com.elrevan.spiral_abyss.encounter.data.FloorDefinition;
import com.elrevan.spiral_abyss.encounter.data.MobCatalog;
import com.elrevan.spiral_abyss.entity.ArenaInteractable;
import com.elrevan.spiral_abyss.entity.ExperienceChestEntity;
import com.elrevan.spiral_abyss.entity.KeyEntity;
import com.elrevan.spiral_abyss.entity.LootChestEntity;
import com.elrevan.spiral_abyss.event.AbyssBlockProtection;
import com.elrevan.spiral_abyss.init.EntityInit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class ArenaSession {
    /**
     * Key under the player's PlayerPersisted compound. It holds the Host and Run UUIDs of the
     * attempt in which the player was defeated, so admit can put a rejoining player back into
     * spectator mode for the same run.
     */
    public static final String DEFEATED_TAG = "spiral_abyss_defeated";
    /**
     * Chunk ticket type keyed by a mob's UUID, used by keepMobActive so each mob gets its own
     * ticket.
     */
    private static final TicketType<UUID> MOB_TICKET = TicketType.m_9465_(
            "spiral_abyss_mob", UUID::compareTo, 40);
    private final AbyssParties parties;
    private final ServerLevel level;
    private final AbyssPlayers.Profile profile;
    private final FloorController controller;
    /**
     * Players captured when an attempt starts. A player who leaves stays in this set, so admit and
     * canAdmit can still recognise them as rejoining during the same fight.
     */
    private final Set<UUID> participants = new LinkedHashSet<>();
    /**
     * Players who may claim this attempt's chests. Unlike participants, a player is dropped from
     * this set on leaving.
     */
    private final Set<UUID> rewardParticipants = new LinkedHashSet<>();
    /**
     * Stars earned per challenge in the last completed attempt, with three entries. It is reset to
     * zeros whenever a new party is captured.
     */
    private int[] attemptStars = new int[3];
    private FloorDefinition.Rewards offeredRewards;
    /**
     * How many chest tiers the attempt unlocked for the best-placed reward participant: projected
     * star total divided by three, so 9 stars gives 3 and 7 stars gives 2.
     */
    private int displayedTiers;
    private final Set<UUID> defeated = new HashSet<>();
    /**
     * Last on-ground position of each player inside the bounds, used as the return point when
     * containPlayer pulls them back.
     */
    private final Map<UUID, Vec3> lastSafe = new HashMap<>();
    /**
     * Stays false until the 3x3 chunks around the centre are loaded. Until then tick neither runs
     * the controller nor touches furniture.
     */
    private boolean displayReady;
    /**
     * Game time at which a spawning chest's real phase must be applied. Long.MAX_VALUE means no
     * refresh is pending.
     */
    private long nextDisplayRefresh = Long.MAX_VALUE;
    private final Set<UUID> admitted = new LinkedHashSet<>();
    /**
     * Starts as the host but moves to a random remaining player when the leader leaves.
     */
    private UUID leader;

    public ArenaSession(AbyssParties parties, ServerLevel level, AbyssPlayers.Profile profile) {
        this.parties = parties;
        this.level = level;
        this.profile = profile;
        leader = profile.owner;
        controller = new FloorController(this, FloorCatalog::snapshot);
        AbyssDimension.initializeArena(level, profile);
    }

    public boolean endless() { return profile.endlessMode; }
    /**
     * Mixes the cycle's seed, both halves of the host UUID and the wave number multiplied by a
     * fixed constant. The same host, cycle and wave always give the same seed, while different
     * waves or hosts spread apart.
     */
    public long endlessSeed(int wave) {
        return parties.cycle().bannerPoseSeed()
                ^ host().getMostSignificantBits()
                ^ host().getLeastSignificantBits()
                ^ (wave * -7046029254386353131L);
    }
    public ServerLevel level() { return level; }
    public AbyssPlayers.Profile profile() { return profile; }
    public List<Challenge> challenges(int floor) {
        return parties.challenges(floor);
    }
    public ResourceLocation selectedWaveType(int floor, int index, FloorDefinition.Wave wave) {
        return parties.cycle().selectedType(floor, index, wave);
    }
    public List<FloorDefinition.Enemy> cycleLineup(int floor, int index, FloorDefinition.Wave wave) {
        return parties.cycleLineup(floor, index, wave);
    }
    public UUID host() { return profile.owner; }
    public boolean isLeader(ServerPlayer player) { return player.m_20148_().equals(leader); }
    public ArenaBounds bounds() { return profile.bounds(); }
    public FloorController controller() { return controller; }

    public boolean selectFloor(ServerPlayer player, int floor) { return parties.enterFloor(player, floor); }
    /**
     * Needs canNavigate plus the player's own claim on the current floor, so moving upward
     * requires having taken that floor's reward.
     */
    public boolean canAdvance(ServerPlayer player) {
        return canNavigate(player) && parties.profile(player.m_20148_()).progress.claimed(controller.currentFloor());
    }
    /**
     * In endless mode only presence and an idle controller matter. Otherwise, while chests are
     * still being looted, only a reward participant, or the host with a payout in progress, who
     * has also claimed the current floor may move on.
     */
    public boolean canNavigate(ServerPlayer player) {
        if (endless()) return contains(player) && !controller.active();
        boolean openedOwnPayout = host().equals(player.m_20148_()) && profile.progress.hasPayouts();
        return contains(player) && !controller.active()
                && (!looting() || ((rewardParticipants.contains(player.m_20148_()) || openedOwnPayout)
                && parties.profile(player.m_20148_()).progress.claimed(controller.currentFloor())));
    }
    public Set<UUID> participants() { return Set.copyOf(participants); }
    public Set<UUID> rewardParticipants() { return Set.copyOf(rewardParticipants); }
    /**
     * Every present player must have the floor unlocked, as judged by the requester, or the whole
     * party is refused.
     */
    public boolean partyCanEnterFloor(ServerPlayer requester, int floor) {
        for (ServerPlayer player : players()) {
            if (!parties.checkUnlocked(requester, player, floor)) return false;
        }
        return true;
    }
    public Set<UUID> admitted() { return Set.copyOf(admitted); }
    public boolean contains(ServerPlayer player) {
        // Requires both admission and presence in this level, so an admitted player who has
        // changed dimension no longer counts.
        return admitted.contains(player.m_20148_()) && player.m_9236_() == level;
    }
    public List<ServerPlayer> players() {
        return level.m_6907_().stream().filter(this::contains).filter(player -> !player.m_9232_()).toList();
    }
    /**
     * During looting, only admitted players may enter, or the host when nobody is admitted. During
     * an active fight, only a player who is both admitted and a participant may return. When idle,
     * anyone may enter.
     */
    public boolean canAdmit(UUID player) {
        if (endless()) return true;
        if (looting()) return admitted.contains(player) || admitted.isEmpty() && player.equals(host());
        return !controller.active() || admitted.contains(player) && participants.contains(player);
    }
    public boolean looting() {
        // Endless looting lasts as long as the controller waits for the experience chest.
        // Otherwise a payout in progress, or any unlocked tier that a present player can still
        // claim, keeps the arena in looting.
        if (endless()) return controller.waitingForExperience();
        if (profile.progress.hasPayouts()) return true;
        for (int tier = 1; tier <= displayedTiers; tier++) {
            if (!eligibleForTier(tier).isEmpty()) return true;
        }
        return false;
    }
    /**
     * Only living non-spectators are considered. ChallengeRewards decides from reward
     * participants, per-player progress, the floor, the tier and this attempt's stars, and the
     * result keeps the order of players().
     */
    private List<ServerPlayer> eligibleForTier(int tier) {
        if (offeredRewards == null) return List.of();
        var present = players().stream().filter(ServerPlayer::m_6084_).filter(player -> !player.m_5833_()).toList();
        var eligible = ChallengeRewards.eligible(rewardParticipants,
                present.stream().map(Entity::m_20148_).toList(), uuid -> parties.profile(uuid).progress,
                controller.currentFloor(), tier, attemptStars);
        return present.stream().filter(player -> eligible.contains(player.m_20148_())).toList();
    }
    /**
     * The stars array is cloned so later changes to the caller's array cannot alter this attempt's
     * record. displayedTiers is recomputed from scratch, using only reward participants who are
     * still present.
     */
    public void completeChallenge(int[] stars, FloorDefinition.Rewards rewards) {
        attemptStars = stars.clone();
        offeredRewards = rewards;
        displayedTiers = 0;
        players().forEach(player -> player.m_213846_(Component.m_237110_(
                "message.spiral_abyss.challenge_result", controller.currentFloor(),
                Arrays.stream(stars).sum())));
        for (ServerPlayer player : players()) {
            if (!rewardParticipants.contains(player.m_20148_())) continue;
            FloorProgress progress = parties.profile(player.m_20148_()).progress;
            displayedTiers = Math.max(displayedTiers,
                    Arrays.stream(progress.projectedStars(controller.currentFloor(), stars)).sum() / 3);
        }
    }

    /**
     * Refuses tiers outside 1..displayedTiers, any request during a fight, or an opener who is not
     * a reward participant. A payout whose chestTicks is already zero or more has been opened and
     * cannot be opened again.
     */
    public boolean openReward(ServerPlayer opener, int tier) {
        if (tier < 1 || tier > displayedTiers || controller.active()
                || !rewardParticipants.contains(opener.m_20148_())) return false;
        ChestPayout payout = profile.progress.payout(tier);
        if (payout.chestTicks() >= 0) return false;
        List<ServerPlayer> eligible = eligibleForTier(tier);
        // With no eligible player, nothing is rolled. The opener's stars are still recorded if
        // they had claimed the tier earlier, and the display is refreshed so the chest can show as
        // looted.
        if (eligible.isEmpty()) {
            var personal = parties.profile(opener.m_20148_()).progress;
            if (personal.tierClaimed(controller.currentFloor(), tier)) {
                personal.recordStars(controller.currentFloor(), attemptStars);
            }
            refreshDisplay();
            return false;
        }
        // The bundle is rolled at the tier's chest position and sized by the number of eligible
        // players. Each of them then commits the claim before the payout starts.
        var bundle = FloorRewards.roll(level, chestPosition(tier),
                offeredRewards, tier, eligible.size());
        for (ServerPlayer player : eligible) {
            parties.profile(player.m_20148_()).progress.commitClaim(
                    controller.currentFloor(), tier, attemptStars);
        }
        var personal = parties.profile(opener.m_20148_()).progress;
        if (personal.tierClaimed(controller.currentFloor(), tier)) {
            personal.recordStars(controller.currentFloor(), attemptStars);
        }
        payout.begin(bundle); refreshDisplay(); return true;
    }

    /**
     * Tier 1 sits at centre +4 x and +2 z, tier 2 at -4 x and +2 z, and tier 3 at the centre
     * itself.
     */
    private Vec3 chestPosition(int tier) {
        return bounds().center().m_82520_(tier == 2 ? -4 : tier == 1 ? 4 : 0, 0,
                tier == 3 ? 0 : 2);
    }

    /**
     * In endless mode a player joining mid-fight becomes a participant straight away.
     */
    public void admit(ServerPlayer player) {
        admitted.add(player.m_20148_());
        if (endless() && controller.active()) participants.add(player.m_20148_());
        CompoundTag mark = player.getPersistentData().m_128469_("PlayerPersisted").m_128469_(DEFEATED_TAG);
        // A player is put back into spectator mode if this session already lists them as defeated,
        // or if their persisted mark names the current run and host.
        if (controller.active() && (defeated.contains(player.m_20148_())
                || mark.m_128403_("Run") && mark.m_128342_("Run").equals(controller.runId())
                && mark.m_128403_("Host") && mark.m_128342_("Host").equals(host()))) {
            defeated.add(player.m_20148_());
            markDefeated(player);
            player.m_143403_(GameType.SPECTATOR);
        } else if (!mark.m_128456_()) {
            recover(player, true);
        }
    }

    /**
     * Participants are kept on purpose, but reward rights and the safe position are dropped.
     */
    public void remove(UUID player) {
        admitted.remove(player);
        lastSafe.remove(player);
        rewardParticipants.remove(player);
        List<ServerPlayer> remaining = players();
        if (player.equals(leader) && !remaining.isEmpty()) {
            // The new leader is picked at random from the remaining players using the level's
            // random source, and everyone still present is told.
            ServerPlayer next = remaining.get(level.f_46441_.m_188503_(remaining.size()));
            leader = next.m_20148_();
            remaining.forEach(member -> member.m_213846_(Component.m_237110_(
                    "message.spiral_abyss.host_changed", next.m_5446_())));
        }
        // The attempt fails once no combatant remains, or at once in endless mode when the host
        // leaves.
        if (controller.active() && (combatants().isEmpty() || endless() && player.equals(host()))) controller.defeated();
    }

    /**
     * Fails, leaving state untouched, if the leader is dead, in spectator mode or absent, or in
     * endless mode if the host is. On success every living present player becomes both a
     * participant and a reward participant, and the previous attempt's stars and rewards are
     * wiped.
     */
    public boolean captureParty() {
        List<ServerPlayer> living = players().stream().filter(ServerPlayer::m_6084_)
                .filter(player -> !player.m_5833_()).toList();
        if (living.stream().noneMatch(this::isLeader) || endless()
                && living.stream().noneMatch(player -> player.m_20148_().equals(host()))) return false;
        participants.clear(); rewardParticipants.clear(); defeated.clear();
        offeredRewards = null; attemptStars = new int[3]; displayedTiers = 0;
        living.forEach(player -> { participants.add(player.m_20148_()); rewardParticipants.add(player.m_20148_()); });
        return true;
    }

    public void clearParticipants() {
        participants.clear(); rewardParticipants.clear(); offeredRewards = null;
        attemptStars = new int[3]; displayedTiers = 0;
    }
    public boolean isCombatant(ServerPlayer player) {
        return contains(player) && participants.contains(player.m_20148_())
                && !defeated.contains(player.m_20148_()) && player.m_6084_() && !player.m_5833_();
    }
    /**
     * Same as isCombatant but without the alive check, so a player whose health has just dropped,
     * before a totem takes effect, still counts.
     */
    public boolean isCombatantUsingTotem(ServerPlayer player) {
        return contains(player) && participants.contains(player.m_20148_()) && !defeated.contains(player.m_20148_())
                && !player.m_213877_() && !player.m_9232_() && !player.m_5833_();
    }
    public List<ServerPlayer> combatants() { return players().stream().filter(this::isCombatant).toList(); }
    public boolean waitingForParty(ServerPlayer player) {
        return controller.active() && defeated.contains(player.m_20148_());
    }
    /**
     * The player is healed first in every case. A participant in an active fight becomes a
     * spectator at the entrance, and the attempt ends only when they were the last combatant.
     */
    public void defeat(ServerPlayer player) {
        heal(player);
        if (controller.active() && participants.contains(player.m_20148_())) {
            defeated.add(player.m_20148_()); markDefeated(player); player.m_143403_(GameType.SPECTATOR);
            returnToEntrance(player);
            if (combatants().isEmpty()) controller.defeated();
            else player.m_213846_(Component.m_237115_("message.spiral_abyss.spectating"));
        } else recover(player, true);
    }
    /**
     * The mark is written into PlayerPersisted and that compound is stored back, so it persists
     * with the player data.
     */
    private void markDefeated(ServerPlayer player) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        CompoundTag mark = new CompoundTag();
        mark.m_128362_("Host", host());
        mark.m_128362_("Run", controller.runId());
        persisted.m_128365_(DEFEATED_TAG, mark);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }
    public static boolean hasDefeatMarker(ServerPlayer player) {
        return player.getPersistentData().m_128469_("PlayerPersisted").m_128441_(DEFEATED_TAG);
    }
    /**
     * Removes the defeat mark, switches the player to survival and heals them. It is static so it
     * can be used on a player without a session.
     */
    public static void restoreSurvival(ServerPlayer player) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        persisted.m_128473_(DEFEATED_TAG);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        player.m_9213_(player); player.m_143403_(GameType.SURVIVAL); heal(player);
    }
    private static void heal(ServerPlayer player) {
        player.m_8127_(); player.m_21219_(); player.m_20095_();
        player.m_146917_(0); player.m_20301_(player.m_6062_()); player.m_7911_(0.0F);
        player.m_21153_(player.m_21233_());
        player.f_20919_ = 0; player.f_19789_ = 0.0F;
        player.m_36324_().m_38705_(20); player.m_36324_().m_38717_(5.0F); player.f_19802_ = 60;
    }
    private void recover(ServerPlayer player, boolean teleport) {
        restoreSurvival(player); if (teleport) returnToEntrance(player);
    }
    /**
     * Facing yaw 180, with velocity and fall distance reset. The entrance is stored as the last
     * safe spot so containPlayer does not pull the player back to where they were before.
     */
    private void returnToEntrance(ServerPlayer player) {
        var target = bounds().entrance();
        player.m_9213_(player);
        player.m_8999_(level, target.f_82479_, target.f_82480_, target.f_82481_, 180.0F, 0.0F);
        player.m_20256_(Vec3.f_82478_); player.f_19789_ = 0.0F;
        lastSafe.put(player.m_20148_(), target);
    }

    /**
     * Mobs, projectiles, effect clouds and fangs are discarded in a 256-block square column around
     * the centre, but arena furniture is kept. Players carrying a stale mark are recovered too,
     * not only those in the defeated set.
     */
    public void finishAttempt() {
        controller.bossEnvironments().clear();
        AbyssBlockProtection.clearCombatHazards(level, bounds());
        AABB area = new AABB(bounds().center().f_82479_ - 128, 0, bounds().center().f_82481_ - 128,
                bounds().center().f_82479_ + 128, level.m_151558_(), bounds().center().f_82481_ + 128);
        level.m_6249_(null, area, entity -> !(entity instanceof ArenaInteractable)
                && (entity instanceof Mob || entity instanceof Projectile || entity instanceof AreaEffectCloud
                || entity instanceof EvokerFangs)).forEach(Entity::m_146870_);
        for (ServerPlayer player : players()) if (defeated.contains(player.m_20148_()) || hasDefeatMarker(player)) recover(player, true);
        defeated.clear();
    }

    /**
     * Cleanup must run first so defeated players are back in survival and counted as living when
     * the next wave's party is captured.
     */
    public boolean captureEndlessWave() {
        finishAttempt();
        return captureParty();
    }

    public void reviveForNextWave() {
        // Only participants who were actually defeated are restored. Remove returning true is what
        // selects them.
        for (ServerPlayer player : players()) if (participants.contains(player.m_20148_()) && defeated.remove(player.m_20148_())) recover(player, true);
    }

    public void tick() {
        // Hazards and dropped rewards are cleared only once the surrounding chunks are loaded,
        // then the first display refresh runs.
        if (!displayReady && furnitureLoaded()) {
            AbyssBlockProtection.clearCombatHazards(level, bounds());
            clearDroppedRewards(); displayReady = true; refreshDisplay();
        }
        for (ServerPlayer player : players()) {
            // A defeated player who left spectator mode during the fight is forced back into it
            // each tick.
            if (waitingForParty(player) && !player.m_5833_()) player.m_143403_(GameType.SPECTATOR);
            containPlayer(player);
        }
        if (!displayReady) return;
        controller.tick();
        // Only payouts with chestTicks of zero or more are active. Items drop every
        // DROP_INTERVAL_TICKS once the opening animation is over. With 3 items the payout
        // completes, and its experience is released, only after all 3 are released and at least 18
        // dispensing ticks have passed.
        for (int tier = 1; !endless() && tier <= 3; tier++) {
            ChestPayout payout = profile.progress.payout(tier);
            if (payout.chestTicks() < 0) continue;
            payout.tickOpening();
            var bundle = payout.pending();
            if (bundle != null && payout.chestTicks() >= LootChestEntity.OPEN_TICKS) {
                int dispensing = payout.chestTicks() - LootChestEntity.OPEN_TICKS;
                if (dispensing % LootChestEntity.DROP_INTERVAL_TICKS == 0) {
                    // Rarity is read for the index of the next item before taking it, so it
                    // matches the stack being released.
                    boolean rare = bundle.rare(payout.releasedItems()); ItemStack reward = payout.takeNextReward();
                    if (reward != null) FloorRewards.releaseItem(level, chestPosition(tier), reward, rare, controller.currentFloor());
                }
                if (payout.releasedItems() >= bundle.items().size() && dispensing >= bundle.items().size() * 6L) {
                    int experience = bundle.experience(); payout.complete();
                    FloorRewards.releaseExperience(level, chestPosition(tier), experience);
                }
            }
            refreshDisplay();
        }
        // Besides any pending spawn deadline, the display is refreshed every 20 game ticks as a
        // catch-all.
        if (level.m_46467_() >= nextDisplayRefresh || level.m_46467_() % 20 == 0) refreshDisplay();
    }

    public void containPlayer(ServerPlayer player) {
        if (bounds().outsidePlayer(player)) {
            player.m_8127_();
            Vec3 safe = lastSafe.getOrDefault(player.m_20148_(), bounds().entrance());
            // The stored safe spot is dropped for a surface search at the entrance if it is below
            // the boss water surface or if the player's box would collide there.
            if (safe.f_82480_ < controller.bossEnvironments().waterSurface()
                    || !level.m_45756_(player, player.m_20191_().m_82383_(safe.m_82546_(player.m_20182_())))) {
                safe = surfaceDestination(player, bounds().entrance());
            }
            player.m_8999_(level, safe.f_82479_, safe.f_82480_, safe.f_82481_, player.m_146908_(), player.m_146909_());
            player.m_20256_(Vec3.f_82478_); player.f_19789_ = 0.0F;
        } else if (player.m_20096_()) {
            lastSafe.put(player.m_20148_(), player.m_20182_());
        }
    }

    /**
     * Defeated dragons are left alone. rescueMob returns false while the mob is still in bounds,
     * so teleporting happens only for escaped mobs. An ender dragon is placed 20 blocks above the
     * surface instead of 0.1.
     */
    public void rescueMob(Mob mob) {
        if (DragonArena.defeated(mob)) return;
        ArenaFlight.steer(mob, bounds());
        if (!bounds().rescueMob(mob, MobCatalog.isGhostMob(EntityType.m_20613_(mob.m_6095_())))) return;
        Vec3 center = surfaceDestination(mob, bounds().center());
        mob.m_6021_(center.f_82479_, center.f_82480_ + (mob instanceof EnderDragon ? 20 : 0.1), center.f_82481_);
        ArenaFlight.stop(mob);
    }

    private boolean furnitureLoaded() {
        BlockPos center = BlockPos.m_274446_(bounds().center());
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
            // Shifting by 4 converts block to chunk coordinates. A centre at x 100 is chunk 6, so
            // chunks 5 to 7 are checked on each axis.
            if (!level.m_143319_(ChunkPos.m_45589_((center.m_123341_() >> 4) + x, (center.m_123343_() >> 4) + z))) return false;
        }
        return true;
    }

    private Vec3 surfaceDestination(Entity entity, Vec3 fallback) {
        double water = controller.bossEnvironments().waterSurface();
        // A positive water surface is tried first, at the fallback's x and z, if the entity fits
        // there.
        if (water > 0) {
            Vec3 candidate = new Vec3(fallback.f_82479_, water, fallback.f_82481_);
            if (level.m_45756_(entity, entity.m_20191_()
                    .m_82383_(candidate.m_82546_(entity.m_20182_())))) return candidate;
        }
        // Scans upward for the first solid shape whose top is at least 65 and where the entity's
        // box fits below the ceiling. A full block at y 64 gives a surface of 65. If none is found
        // the fallback is returned unchanged.
        for (int y = 64; y < 120; y++) {
            BlockPos pos = BlockPos.m_274561_(fallback.f_82479_, y, fallback.f_82481_);
            VoxelShape shape = level.m_8055_(pos).m_60812_(level, pos);
            if (shape.m_83281_()) continue;
            double surface = y + shape.m_83297_(Direction.Axis.Y);
            Vec3 candidate = new Vec3(fallback.f_82479_, surface, fallback.f_82481_);
            AABB destination = entity.m_20191_().m_82383_(candidate.m_82546_(entity.m_20182_()));
            if (surface >= 65 && destination.f_82292_ <= ArenaBounds.CEILING && level.m_45756_(entity, destination)) {
                return candidate;
            }
        }
        return fallback;
    }

    public void keepMobActive(Mob mob) {
        level.m_7726_().m_8387_(MOB_TICKET, mob.m_146902_(), 2, mob.m_20148_());
    }

    public void refreshDisplay() {
        if (!displayReady) return;
        // Cleared first, so only a chest still in its spawn phase during this pass schedules a new
        // refresh.
        nextDisplayRefresh = Long.MAX_VALUE;
        if (endless()) { refreshEndlessDisplay(); return; }
        List<ArenaInteractable> furniture = level.m_45976_(ArenaInteractable.class, bounds().structureArea());
        boolean hide = controller.active();
        // The low bits mark the unlocked tiers: 2 tiers gives 0b011. Any tier with an active
        // payout adds its own bit, so a payout on tier 3 makes it 0b111.
        int chestMask = (1 << displayedTiers) - 1;
        for (int tier = 1; tier <= 3; tier++) {
            if (profile.progress.payout(tier).chestTicks() >= 0) chestMask |= 1 << tier - 1;
        }
        boolean showChests = controller.showsChest() && chestMask != 0;
        KeyEntity key = null; Map<Integer, LootChestEntity> chests = new HashMap<>();
        for (ArenaInteractable entity : furniture) {
            // While a fight is active every piece of furniture is discarded. Otherwise furniture
            // from other hosts and duplicates beyond one key, or one chest per shown tier, are
            // discarded.
            if (hide || !host().equals(entity.arenaHost())) { entity.m_146870_(); continue; }
            if (entity instanceof KeyEntity k && (!showChests && key == null)) key = k;
            else if (entity instanceof LootChestEntity chest && showChests
                    && (chestMask & 1 << chest.tier() - 1) != 0 && !chests.containsKey(chest.tier())) {
                chests.put(chest.tier(), chest);
            } else {
                entity.m_146870_();
            }
        }
        if (hide) return;
        if (!showChests && key == null) {
            key = EntityInit.KEY_ENTITY.get().m_20615_(level);
            if (key != null) {
                key.setArenaHost(host());
                key.m_7678_(bounds().center().f_82479_, bounds().center().f_82480_, bounds().center().f_82481_, 0, 0);
                level.m_7967_(key);
            }
        }
        if (!showChests) return;
        for (int tier = 1; tier <= 3; tier++) {
            if ((chestMask & 1 << tier - 1) == 0) continue;
            LootChestEntity chest = chests.get(tier); Vec3 position = chestPosition(tier);
            if (chest == null) {
                chest = (tier == 1 ? EntityInit.COPPER_CHEST : tier == 2
                        ? EntityInit.IRON_CHEST : EntityInit.GOLDEN_CHEST).get().m_20615_(level);
                if (chest == null) continue;
                chest.setArenaHost(host()); chest.setPhase(LootChestEntity.SPAWN, level.m_46467_());
                chest.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, 0, 0); level.m_7967_(chest);
            } else if (chest.m_20182_().m_82557_(position) > 0.0001) {
                chest.m_6021_(position.f_82479_, position.f_82480_, position.f_82481_);
            }
            int chestTicks = profile.progress.payout(tier).chestTicks();
            // Active payouts show OPEN until OPEN_TICKS and DISPENSING after that. Unopened chests
            // are IDLE while someone can claim them and LOOTED otherwise.
            int desired = chestTicks >= 0 ? chestTicks < LootChestEntity.OPEN_TICKS ? LootChestEntity.OPEN : LootChestEntity.DISPENSING
                    : !eligibleForTier(tier).isEmpty() ? LootChestEntity.IDLE : LootChestEntity.LOOTED;
            // The phase start is back-dated so the animation matches the payout. At game time 1000
            // with chestTicks 30, OPEN starts at 970, and DISPENSING starts at 970 plus
            // OPEN_TICKS, when dispensing began.
            long desiredStart = chestTicks < 0 ? 0 : level.m_46467_() - chestTicks
                    + (desired == LootChestEntity.DISPENSING ? LootChestEntity.OPEN_TICKS : 0);
            if (chestTicks >= 0) chest.setRarePayout(profile.progress.payout(tier).pending().hasRareItems());
            // A freshly spawned chest keeps phase 4 for 11 ticks before its real phase is applied
            if (chestTicks < 0 && chest.phase() == LootChestEntity.SPAWN
                    && level.m_46467_() - chest.phaseStart() < LootChestEntity.SPAWN_TICKS) {
                nextDisplayRefresh = Math.min(nextDisplayRefresh, chest.phaseStart() + LootChestEntity.SPAWN_TICKS);
            } else if (chestTicks >= 0 || chest.phase() != desired) {
                chest.setPhase(desired, chestTicks < 0 ? level.m_46467_() : desiredStart);
            }
        }
    }

    /**
     * Keeps at most one entity: the experience chest when the controller shows it, otherwise the
     * key. During a fight without the chest showing, everything is discarded and nothing is
     * spawned.
     */
    private void refreshEndlessDisplay() {
        boolean chest = controller.showsEndlessChest(); ArenaInteractable kept = null;
        for (ArenaInteractable entity : level.m_45976_(ArenaInteractable.class, bounds().structureArea())) {
            boolean wanted = (!controller.active() || chest) && host().equals(entity.arenaHost())
                    && (chest ? entity instanceof ExperienceChestEntity : entity instanceof KeyEntity);
            if (wanted && kept == null) kept = entity;
            else entity.m_146870_();
        }
        if (controller.active() && !chest) return;
        if (kept == null) {
            kept = chest ? EntityInit.EXPERIENCE_CHEST.get().m_20615_(level)
                    : EntityInit.KEY_ENTITY.get().m_20615_(level);
            if (kept != null) {
                kept.setArenaHost(host());
                if (kept instanceof ExperienceChestEntity experience) {
                    experience.setPhase(LootChestEntity.SPAWN, level.m_46467_());
                }
                kept.m_7678_(bounds().center().f_82479_, bounds().center().f_82480_, bounds().center().f_82481_, 0, 0);
                level.m_7967_(kept);
            }
        }
        if (kept instanceof ExperienceChestEntity experience) {
            int ticks = profile.endlessPayout.chestTicks();
            // Same phase rules as the tiered chests, except that idle depends on the controller
            // waiting for experience rather than on eligible players.
            int phase = ticks >= 0 ? ticks < LootChestEntity.OPEN_TICKS ? LootChestEntity.OPEN : LootChestEntity.DISPENSING
                    : controller.waitingForExperience() ? LootChestEntity.IDLE : LootChestEntity.LOOTED;
            if (ticks < 0 && experience.phase() == LootChestEntity.SPAWN
                    && level.m_46467_() - experience.phaseStart() < LootChestEntity.SPAWN_TICKS) {
                nextDisplayRefresh = experience.phaseStart() + LootChestEntity.SPAWN_TICKS; return;
            }
            long start = ticks >= 0 ? level.m_46467_() - ticks
                    + (phase == LootChestEntity.DISPENSING ? LootChestEntity.OPEN_TICKS : 0) : level.m_46467_();
            if (ticks >= 0 || experience.phase() != phase) experience.setPhase(phase, start);
        }
    }

    /**
     * Removes boss environments, hazards and dropped loot, restores the arena, and sends everyone
     * to the entrance with safe positions reset.
     */
    public void restoreStructure() {
        controller.bossEnvironments().clear();
        AbyssBlockProtection.clearCombatHazards(level, bounds());
        clearDroppedRewards();
        AbyssDimension.restoreArena(level, profile); lastSafe.clear(); players().forEach(this::returnToEntrance);
    }
    /**
     * The controller is closed before anything else, then all arena furniture, items and orbs in
     * the structure are discarded, so the refresh spawns a fresh key.
     */
    public void resetArena() {
        controller.close(); clearParticipants(); restoreStructure();
        level.m_6249_(null, bounds().structureArea(), entity -> entity instanceof ArenaInteractable
                || entity instanceof ItemEntity || entity instanceof ExperienceOrb).forEach(Entity::m_146870_);
        refreshDisplay();
    }
    /**
     * The arena is released only after the controller stops and the furniture is removed.
     */
    public void close() {
        controller.close(); clearParticipants(); clearDroppedRewards();
        level.m_45976_(ArenaInteractable.class, bounds().structureArea()).forEach(Entity::m_146870_);
        AbyssDimension.releaseArena(level, profile);
    }

    private void clearDroppedRewards() {
        level.m_6249_(null, rewardArea(), entity ->
                entity instanceof ItemEntity || entity instanceof ExperienceOrb).forEach(Entity::m_146870_);
    }

    /**
     * A 256-block square around the centre spanning the level's full build height.
     */
    private AABB rewardArea() {
        var center = bounds().center();
        double radius = 128;
        return new AABB(center.f_82479_ - radius, level.m_141937_(), center.f_82481_ - radius,
                center.f_82479_ + radius, level.m_151558_(), center.f_82481_ + radius);
    }
}
