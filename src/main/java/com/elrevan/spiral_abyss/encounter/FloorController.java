/*
 * Runs one arena's floor attempts as a state machine. start or nextFloor checks the requesting
 * player, then fixes catalog equipment, scaling, gear and challenges for the attempt; startWave
 * splits each wave into stages, and tick runs the clock, spawns the next stage once the current
 * one is empty, and moves through BETWEEN_WAVES to COMPLETED or FAILED. Endless sessions take the
 * same path, but they pick waves from a seed, skip challenges, and stop at each newly reached
 * tenth wave for a chest payout that tick drives before resuming. Each entry point first compares
 * the catalog revision, so a reload drops the cached preparation HUD and fails a running attempt.
 */
package com.elrevan.spiral_abyss.encounter;

import com.mojang.logging.LogUtils;
import com.elrevan.spiral_abyss.boss_enviroment.BossEnvironments;
import com.elrevan.spiral_abyss.config.GearConfig;
import com.elrevan.spiral_abyss.encounter.challenge.Challenge;
import com.elrevan.spiral_abyss.encounter.challenge.ChallengeTracker;
import com.elrevan.spiral_abyss.encounter.data.FloorCatalog;
import com.elrevan.spiral_abyss.encounter.data.FloorDefinition;
import com.elrevan.spiral_abyss.encounter.data.FloorParser;
import com.elrevan.spiral_abyss.encounter.data.MobCatalog;
import com.elrevan.spiral_abyss.network.AbyssNetwork;
import com.elrevan.spiral_abyss.world.ArenaSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class FloorController {
    /**
     * active() counts RUNNING and BETWEEN_WAVES as an attempt in progress; READY and FAILED show
     * the preparation HUD; COMPLETED usually goes with the reward chest.
     */
    public enum State { READY, RUNNING, BETWEEN_WAVES, FAILED, COMPLETED }

    private final ServerLevel level;
    private final ArenaSession session;
    /**
     * Read again on every refresh so that a new catalog revision is noticed without rebuilding the
     * controller.
     */
    private final Supplier<FloorCatalog.Snapshot> catalog;
    private final WaveSpawner spawner = new WaveSpawner();
    private final BossHealthBars bossHealthBars = new BossHealthBars();
    private final FloorClock clock = new FloorClock();
    /**
     * Holds the current wave as a sequence of compositions; enemies() is the live list for the
     * stage now spawned, and removed() and total() feed the HUD counters.
     */
    private final WaveStages<Mob> stages = new WaveStages<>();
    private final BossEnvironments bossEnvironments;
    private WaveEquipment waveEquipment;
    private ResourceLocation selectedWaveType;
    private State state;
    private FloorDefinition floor;
    private MobCatalog.Equipment equipment;
    /**
     * Stays EMPTY outside an attempt; start or startEndless captures it and cleanup resets it.
     */
    private MobCatalog.ScalingSnapshot mobScaling = MobCatalog.ScalingSnapshot.EMPTY;
    private GearConfig.Floor gear;
    private double partyScale = 1;
    /**
     * Per-entity-type extra rewards; complete merges only the entries whose type appears in
     * encounteredMobs.
     */
    private Map<ResourceLocation, List<FloorDefinition.RewardEntry>> mobRewards = Map.of();
    /**
     * Insertion order keeps the order in which types were first met, and a type spawned again is
     * added once.
     */
    private final Set<ResourceLocation> encounteredMobs = new LinkedHashSet<>();
    private final FloorProgress progress;
    /**
     * Tags every mob spawned in the attempt; owns compares against it, and null means no attempt
     * owns any mob.
     */
    private UUID runId;
    /**
     * Overwritten in the constructor by the arena bounds' center; used as the spawn origin and the
     * experience drop point.
     */
    private Vec3 center = new Vec3(.5, 65, .5);
    private int waveIndex;
    private int delayTicks;
    private int waveEnemies;
    private boolean endlessLooted;
    /**
     * One slot per wave index 0 to 2; tick records stars only while waveIndex is below 3, and
     * start zeroes all three.
     */
    private final int[] attemptStars = new int[3];
    private List<Challenge> challenges = List.of();
    private ChallengeTracker challengeTracker;
    /**
     * Last catalog revision seen; refreshDefinitions reacts only when the supplier reports a
     * different value.
     */
    private int revision;
    /**
     * Cached preparation status for readyHudFloor, rebuilt in hudStatus when the floor changes or
     * after refreshDefinitions or close set it to null.
     */
    private AbyssNetwork.EncounterStatus readyHud;
    private int readyHudFloor;

    /**
     * Kept index-aligned with readyHud.challenges(), because readyHudFor replaces entries by
     * position.
     */
    private List<Challenge> readyChallenges = List.of();

    public FloorController(ArenaSession session, Supplier<FloorCatalog.Snapshot> catalog) {
        this.session = session; this.level = session.level();
        this.progress = session.profile().progress; this.center = session.bounds().center();
        this.catalog = catalog;
        bossEnvironments = new BossEnvironments(level, session.bounds(), session.host());
        // A pending reward resumes as COMPLETED so the chest shows again; endless sessions always
        // begin READY.
        this.state = progress.pending() != null ? State.COMPLETED : State.READY;
        if (session.endless()) state = State.READY;
        // Captured here so the first refreshDefinitions sees no change and does not fail anything.
        this.revision = catalog.get().revision();
    }
    public State state() { return state; }
    public BossEnvironments bossEnvironments() { return bossEnvironments; }
    public int currentFloor() { return session.endless() ? EndlessWaves.FLOOR : progress.floor(); }
    public int currentWave() {
        // Outside an attempt, endless reports the wave saved in the profile; during one, waveIndex
        // is shown 1-based.
        return session.endless() && !active() ? session.profile().endlessWave : waveIndex + 1;
    }
    public int remainingTicks() { return clock.remainingTicks(); }
    public int remainingEnemies() { return stages.enemies().size(); }
    public List<Mob> enemies() { return stages.enemies(); }
    public ChallengeTracker challengeTracker() { return challengeTracker; }
    public List<ChallengeTracker.Progress> challengeProgress() {
        return challengeTracker == null ? List.of() : challengeTracker.progress();
    }
    public boolean waitingForExperience() {
        // True while an endless checkpoint is saved but unclaimed, with no attempt running.
        return session.endless() && session.profile().endlessCheckpoint > 0 && !active();
    }
    public boolean showsEndlessChest() {
        // && binds tighter than ||, so the second case is an endless session, after looting,
        // during the countdown to the next wave.
        return waitingForExperience() || session.endless() && endlessLooted && state == State.BETWEEN_WAVES;
    }
    public AbyssNetwork.EncounterStatus hudStatus(ServerPlayer viewer) {
        // Endless status has no challenge list; the second flag is !active(), and the countdown is
        // non-zero only between waves.
        if (session.endless()) return new AbyssNetwork.EncounterStatus(true, !active(),
                EndlessWaves.FLOOR, currentWave(), stages.removed(), waveEnemies,
                active() ? clock.remainingSeconds() : 0,
                state == State.BETWEEN_WAVES ? WaveChallenges.countdownSeconds(delayTicks) : 0, List.of());
        if (active()) {
            // Live tracker progress is turned into views; the last argument lists distinct entity
            // type keys of living stage mobs that AbyssRejection applies to for this viewer. A
            // non-combatant viewer gets an empty list, and dragons DragonArena reports defeated
            // are excluded.
            var challenges = challengeProgress().stream().map(progress ->
                    new AbyssNetwork.ChallengeView(progress.description(), progress.progress(),
                            progress.target(), progress.complete(), progress.failed())).toList();
            return new AbyssNetwork.EncounterStatus(true, false, currentFloor(), currentWave(),
                    stages.removed(), waveEnemies, clock.remainingSeconds(),
                    state == State.BETWEEN_WAVES ? WaveChallenges.countdownSeconds(delayTicks) : 0, challenges,
                    stages.enemies().stream().filter(mob -> session.isCombatant(viewer) && mob.m_6084_()
                            && !mob.m_213877_()
                            && !(mob instanceof EnderDragon dragon
                            && DragonArena.defeated(dragon)) && AbyssRejection.applies(viewer, mob))
                            .map(mob -> ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_())).distinct().toList());
        }
        // Reads as (not READY and not FAILED) or chest shown, so the preparation preview appears
        // only in READY or FAILED with no chest.
        if (state != State.READY && state != State.FAILED || showsChest()) return AbyssNetwork.EncounterStatus.HIDDEN;
        if (readyHud == null || readyHudFloor != currentFloor()) {
            readyHudFloor = currentFloor();
            readyHud = prepareHudStatus();
        }
        return readyHudFor(viewer);
    }
    /**
     * Marks a challenge failed for this viewer when their current equipment already breaks it: a
     * NO_ARMOR challenge with any forbidden slot holding an item, or an ARMOR_ENCHANTMENT
     * challenge the viewer does not meet. The list is copied only on the first blocked challenge,
     * so viewers with no conflict share the cached status.
     */
    private AbyssNetwork.EncounterStatus readyHudFor(ServerPlayer viewer) {
        if (readyHud == AbyssNetwork.EncounterStatus.HIDDEN) return readyHud;
        List<AbyssNetwork.ChallengeView> views = null;
        for (int index = 0; index < readyChallenges.size(); index++) {
            Challenge challenge = readyChallenges.get(index);
            boolean blocked = switch (challenge.type()) {
                case NO_ARMOR -> challenge.forbiddenSlots().stream()
                        .anyMatch(slot -> !viewer.m_6844_(slot).m_41619_());
                case ARMOR_ENCHANTMENT -> !ChallengeTracker.wearsArmorEnchantments(viewer, challenge.ids());
                default -> false;
            };
            if (!blocked) continue;
            if (views == null) views = new ArrayList<>(readyHud.challenges());
            var original = views.get(index);
            views.set(index, new AbyssNetwork.ChallengeView(original.description(), original.progress(),
                    original.target(), false, true));
        }
        // The per-viewer status keeps the cached floor and wave but zeroes every counter, as a
        // preparation preview has no running wave.
        return views == null ? readyHud : new AbyssNetwork.EncounterStatus(true, true, readyHud.floor(),
                readyHud.wave(), 0, 0, 0, 0, views);
    }
    private AbyssNetwork.EncounterStatus prepareHudStatus() {
        // Cleared first so that every HIDDEN return below leaves no stale challenges for
        // readyHudFor.
        readyChallenges = List.of();
        FloorDefinition definition = catalog.get().floors().get(currentFloor());
        if (definition == null || definition.waves().isEmpty()) return AbyssNetwork.EncounterStatus.HIDDEN;
        try {
            List<Challenge> selected = session.challenges(currentFloor());
            // Exactly three challenges are required, the same rule start enforces, so the preview
            // never shows a floor that cannot start.
            if (selected.size() != 3) return AbyssNetwork.EncounterStatus.HIDDEN;
            // Population is the total enemy count of wave 1's lineup; for example, entries with
            // counts 4 and 2 give 6, which sets each description and required count.
            int population = session.cycleLineup(currentFloor(), 1, definition.waves().get(0)).stream()
                    .mapToInt(FloorDefinition.Enemy::count).sum();
            List<AbyssNetwork.ChallengeView> views = selected.stream().map(challenge ->
                    new AbyssNetwork.ChallengeView(challenge.description(population), 0,
                            challenge.type() == Challenge.Type.TIME
                                    || challenge.type() == Challenge.Type.NO_ARMOR
                                    || challenge.type() == Challenge.Type.ARMOR_ENCHANTMENT
                                    ? 0 : challenge.requiredCount(population),
                            false, false)).toList();
            readyChallenges = List.copyOf(selected);
            return new AbyssNetwork.EncounterStatus(true, true, currentFloor(), 1, 0, 0, 0, 0, views);
        } catch (IllegalArgumentException exception) {
            LogUtils.getLogger().warn("Cannot preview Abyss floor {} preparation challenges: {}",
                    currentFloor(), exception.getMessage());
            return AbyssNetwork.EncounterStatus.HIDDEN;
        }
    }
    public java.util.UUID runId() { return runId; }
    public boolean showsChest() {
        // A normal floor shows the chest when completed or while a reward is still pending from an
        // earlier attempt.
        return session.endless() ? waitingForExperience()
                : state == State.COMPLETED || progress.pending() != null;
    }

    /**
     * Checks run in order and each rejection returns false, most of them after an action-bar
     * message; state is set only once every check has passed.
     */
    public boolean start(ServerPlayer player, Vec3 keyPosition) {
        // Runs first so that a catalog reload fails any stale attempt before the active() check
        // below.
        refreshDefinitions();
        if (player.m_9236_() != level || !session.contains(player)) return false;
        if (!player.m_6084_() || player.m_5833_()) return message(player, "spectator");
        if (active()) return message(player, "already_running");
        if (showsChest() && session.looting()) return message(player, "already_completed");
        if (level.m_46791_() == Difficulty.PEACEFUL) return message(player, "peaceful");
        if (session.endless()) return startEndless(player);
        // Rejected without a message here.
        if (!session.partyCanEnterFloor(player, progress.floor())) return false;
        floor = catalog.get().floors().get(progress.floor());
        if (floor == null) return message(player, "missing_floor", progress.floor());
        try {
            challenges = List.copyOf(session.challenges(currentFloor()));
            // Rethrown into the catch so that a wrong count is logged and reported the same way as
            // a selection error.
            if (challenges.size() != 3) throw new IllegalArgumentException("Expected three challenges");
        } catch (IllegalArgumentException exception) {
            LogUtils.getLogger().warn("Floor {} has unavailable challenges", currentFloor(), exception);
            return message(player, "challenges_unavailable");
        }
        // The party is captured before any per-attempt data is fixed, so a failed capture changes
        // nothing.
        if (!session.captureParty()) return message(player, "host_required");
        // Equipment, scaling and mob rewards are captured once per attempt, so catalog changes
        // apply from the next start.
        equipment = MobCatalog.equipment();
        mobScaling = MobCatalog.scalingSnapshot();
        mobRewards = MobCatalog.rewards();
        encounteredMobs.clear();
        gear = GearConfig.load(currentFloor());
        // Scale comes from the participant count captured just above.
        partyScale = FloorRewards.partyScale(session.participants().size());
        // A fresh runId means mobs from an earlier attempt are no longer owned.
        runId = UUID.randomUUID(); waveIndex = 0; delayTicks = 0; Arrays.fill(attemptStars, 0);
        return startWave(player);
    }

    /**
     * Only the leader may advance, and only after the current floor can be left; the new floor
     * must exist in the catalog and not pass FloorParser.MAX_FLOORS before selectFloor takes over.
     */
    public boolean nextFloor(ServerPlayer player) {
        refreshDefinitions();
        if (player.m_9236_() != level || !session.contains(player)) return message(player, "wrong_dimension");
        if (player.m_5833_()) return message(player, "spectator");
        if (!session.isLeader(player)) return message(player, "host_only");
        if (active()) return message(player, "already_running");
        if (!session.canAdvance(player)) return message(player, "claim_first");
        if (progress.floor() >= FloorParser.MAX_FLOORS) return message(player, "last_floor");
        int next = progress.floor() + 1;
        if (!catalog.get().floors().containsKey(next)) return message(player, "missing_floor", next);
        return session.selectFloor(player, next);
    }

    public void tick() {
        refreshDefinitions();
        // An endless chest payout is driven here even though no attempt is active.
        if (waitingForExperience() && session.profile().endlessPayout.active()) {
            tickEndlessPayout();
            return;
        }
        if (!active()) return;
        // The first combatant is the fallback target for spawning and retargeting; with none left
        // the attempt fails as abandoned.
        ServerPlayer target = session.combatants().stream().findFirst().orElse(null);
        if (target == null) {
            fail("abandoned");
            return;
        }
        if (level.m_46791_() == Difficulty.PEACEFUL) {
            fail("peaceful");
            return;
        }
        if (state == State.BETWEEN_WAVES) {
            // When the countdown reaches zero, players are revived and waveIndex is advanced
            // before startWave; endless sessions must also re-capture the party for each wave.
            if (--delayTicks <= 0) {
                session.reviveForNextWave();
                waveIndex++;
                if (session.endless() && !session.captureEndlessWave()) {
                    fail("host_required");
                    return;
                }
                startWave(target);
            }
            return;
        }
        // A true result from the clock ends the attempt as time_up before challenges or mobs are
        // updated.
        if (clock.tick(true)) {
            fail("time_up");
            return;
        }
        // The tracker is null in endless sessions, which have no challenges.
        if (challengeTracker != null) challengeTracker.update(clock.elapsedTicks());
        try {
            // A boss environment exception fails the attempt as spawn_failed instead of leaving
            // tick.
            bossEnvironments.tick();
        } catch (RuntimeException exception) {
            LogUtils.getLogger().error("Boss environment failed in floor {} wave {}",
                    currentFloor(), currentWave(), exception);
            fail("spawn_failed");
            return;
        }
        // Drops invalid mobs from the stage, passing DragonArena.finished as the extra removal
        // test.
        stages.removeInvalid(mob -> DragonArena.finished(mob, level));
        bossHealthBars.tick(stages.enemies(), session.players());

        for (Mob mob : stages.enemies()) {
            // A defeated dragon is kept active but neither rescued nor retargeted.
            if (DragonArena.defeated(mob)) {
                session.keepMobActive(mob);
                continue;
            }
            session.rescueMob(mob);
            session.keepMobActive(mob);
            // Retarget mobs whose current target is gone or no longer part of the fight.
            if (mob.m_5448_() == null || !mob.m_5448_().m_6084_()
                    || mob.m_5448_().m_5833_()
                    || mob.m_5448_().m_9236_() != level
                    || mob.m_5448_() instanceof ServerPlayer player && !session.isCombatant(player))
                mob.m_6710_(target);
        }
        if (stages.enemies().isEmpty()) {
            // The wave does not advance while a boss environment is still cleaning up.
            if (bossEnvironments.cleaning()) return;
            LogUtils.getLogger().debug("Floor {} wave {} type {} stage {}/{} cleared", currentFloor(), currentWave(), selectedWaveType, stages.index() + 1, stages.size());
            // An empty stage with more stages left spawns the next one; the wave counts as cleared
            // only after its last stage.
            if (!stages.complete()) {
                try {
                    spawnStage(target);
                } catch (RuntimeException exception) {
                    LogUtils.getLogger().error("Unable to spawn floor {} wave {} next stage", currentFloor(), currentWave(), exception);
                    fail("spawn_failed");
                }
                return;
            }
            LogUtils.getLogger().debug("Wave type {} complete; floor {} wave {} complete", selectedWaveType, currentFloor(), currentWave());
            if (session.endless()) { completeEndlessWave(); return; }
            if (waveIndex < attemptStars.length) attemptStars[waveIndex] = challengeTracker.stars();
            // For example, a floor with three waves completes when waveIndex is 2; earlier waves
            // start the transition countdown and revive players.
            if (waveIndex + 1 == floor.waves().size()) complete();
            else { state = State.BETWEEN_WAVES; delayTicks = WaveChallenges.TRANSITION_TICKS; session.reviveForNextWave(); }
        }
    }

    /**
     * Both modes fill stages and then share spawning; the challenge tracker and clock start only
     * after the first stage has spawned, and any RuntimeException fails the attempt as
     * spawn_failed.
     */
    private boolean startWave(ServerPlayer target) {
        try {
            if (session.endless()) {
                endlessLooted = false;
                int wave = waveIndex + 1;
                // The endless wave number is saved before spawning, so a failed or closed attempt
                // resumes at this wave.
                session.profile().saveEndlessWave(wave);
                WaveComposition.Selection selection = EndlessWaves.select(wave, session.endlessSeed(wave),
                        FloorCatalog.waveTypes().values(), MobCatalog.snapshot(), equipment);
                stages.prepare(selection.enemies());
                selectedWaveType = selection.type();
                gear = GearConfig.loadEndless(wave);
                partyScale = FloorRewards.partyScale(session.participants().size());
                // Each endless wave gets its own runId, so mobs from an earlier wave no longer
                // pass owns.
                runId = UUID.randomUUID();
            } else {
                var wave = floor.waves().get(waveIndex);
                stages.prepare(session.cycleLineup(currentFloor(), currentWave(), wave));
                selectedWaveType = session.selectedWaveType(currentFloor(), currentWave(), wave);
            }
            // Built once per wave from the attempt's equipment, the current gear and the level's
            // random source.
            waveEquipment = new WaveEquipment(equipment, gear, level.f_46441_);
            // Total across all stages, not just the first; it is the HUD denominator and the
            // tracker's enemy count.
            waveEnemies = stages.total();
            spawnStage(target);
            challengeTracker = session.endless() ? null : new ChallengeTracker(session, challenges, waveEnemies);
            clock.start(WaveChallenges.TIME_LIMIT_TICKS);
            state = State.RUNNING;
            session.refreshDisplay();
            return true;
        } catch (RuntimeException exception) {
            LogUtils.getLogger().error("Unable to spawn floor {} wave {}", currentFloor(), currentWave(), exception);
            fail("spawn_failed");
            return false;
        }
    }
    /**
     * advance hands the next composition to the lambda and keeps what it returns; each spawned
     * mob's type is recorded for rewards and tagged with the host UUID. Boss environments then
     * begin for the new enemies.
     */
    private void spawnStage(ServerPlayer target) {
        stages.advance(composition -> {
            LogUtils.getLogger().debug("Floor {} wave {} type {} stage {}/{} starting: {}",
                    currentFloor(), currentWave(), selectedWaveType, stages.index() + 1,
                    stages.size(), composition);
            var created = spawner.spawn(level, center, target, composition, runId, waveEquipment, currentFloor(),
                    partyScale, mobScaling, session.endless() ? waveIndex + 1 : 0);
            created.forEach(mob -> encounteredMobs.add(ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_())));
            created.forEach(mob -> mob.getPersistentData().m_128362_("spiral_abyss_host", session.host()));
            return created;
        });
        bossEnvironments.begin(stages.enemies());
    }

    /**
     * Resumes at the saved endless wave: waveIndex is set one below it because startWave adds 1.
     * Mob rewards are not captured, and the challenge list is empty.
     */
    private boolean startEndless(ServerPlayer player) {
        if (waitingForExperience()) return message(player, "already_completed");
        if (!session.captureParty()) return message(player, "host_required");
        equipment = MobCatalog.equipment();
        mobScaling = MobCatalog.scalingSnapshot();
        encounteredMobs.clear();
        challenges = List.of();
        waveIndex = session.profile().endlessWave - 1;
        delayTicks = 0;
        return startWave(player);
    }

    private void completeEndlessWave() {
        bossHealthBars.clear();
        session.finishAttempt();
        int wave = waveIndex + 1;
        session.profile().saveEndlessWave(wave);
        // A checkpoint is set only on a tenth wave beyond the last rewarded one; for example, wave
        // 20 with endlessRewardedWave 10 stops for a chest, while wave 20 again after reward 20
        // continues.
        if (wave % 10 == 0 && wave > session.profile().endlessRewardedWave) {
            session.profile().saveEndlessCheckpoint(wave);
            state = State.COMPLETED;
            runId = null;
        } else {
            state = State.BETWEEN_WAVES;
            delayTicks = WaveChallenges.TRANSITION_TICKS;
        }
        session.refreshDisplay();
    }

    /**
     * Requires an unclaimed checkpoint, an idle payout, a living non-spectator host or participant
     * in the session, and the host present and alive. Experience is rolled only for a checkpoint
     * beyond the rewarded wave, and it is marked rewarded before the payout starts.
     */
    public boolean openEndlessCheckpoint(ServerPlayer player) {
        if (!waitingForExperience() || !session.contains(player) || !player.m_6084_()
                || player.m_5833_() || session.profile().endlessPayout.active()
                || !(session.host().equals(player.m_20148_()) || session.participants().contains(player.m_20148_()))
                || session.players().stream().noneMatch(candidate ->
                candidate.m_20148_().equals(session.host()) && candidate.m_6084_() && !candidate.m_5833_()))
            return false;
        int wave = session.profile().endlessCheckpoint;
        int experience = wave > session.profile().endlessRewardedWave
                ? EndlessWaves.experience(wave, level.f_46441_) : 0;
        session.profile().markEndlessRewarded(wave);
        session.profile().endlessPayout.begin(new FloorRewards.Bundle(List.of(), experience));
        session.refreshDisplay();
        return true;
    }

    private void tickEndlessPayout() {
        // The chest pauses, without ticking, while the host is absent, dead or a spectator.
        if (session.players().stream().noneMatch(candidate ->
                candidate.m_20148_().equals(session.host()) && candidate.m_6084_() && !candidate.m_5833_()))
            return;
        ChestPayout payout = session.profile().endlessPayout;
        payout.tickOpening();
        // The chest opens for 16 ticks, refreshing the display each tick, before the experience is
        // released.
        if (payout.chestTicks() < 16) {
            session.refreshDisplay();
            return;
        }
        int experience = payout.pending().experience();
        payout.complete();
        int wave = session.profile().endlessCheckpoint;
        session.profile().saveEndlessCheckpoint(0);
        FloorRewards.releaseExperience(level, center, experience);
        // The endless run resumes after the checkpoint; for example, checkpoint 10 sets waveIndex
        // to 9, and the countdown in tick raises it to 10, so the next wave is 11.
        waveIndex = wave - 1;
        equipment = MobCatalog.equipment();
        mobScaling = MobCatalog.scalingSnapshot();
        // If the party cannot be captured, the session waits in READY; the checkpoint is already
        // cleared, so start resumes through startEndless.
        if (!session.captureParty()) {
            state = State.READY;
            session.refreshDisplay();
            return;
        }
        // Lets showsEndlessChest keep the chest visible during the countdown.
        endlessLooted = true;
        runId = UUID.randomUUID();
        state = State.BETWEEN_WAVES;
        delayTicks = WaveChallenges.TRANSITION_TICKS;
        session.refreshDisplay();
    }
    private void complete() {
        // Passes a copy, so the next start's Arrays.fill does not change the stars already handed
        // over.
        session.completeChallenge(attemptStars.clone(),
                FloorRewards.withMobRewards(floor.rewards(), encounteredMobs, mobRewards));
        session.finishAttempt(); state = State.COMPLETED; clock.clear();
        runId = null; session.refreshDisplay();
    }

    /**
     * Mobs and boss environments are cleared before the attempt is finished; participants are
     * dropped and every session player gets the reason in chat.
     */
    private void fail(String reason) {
        cleanup();
        session.finishAttempt();
        state = State.FAILED;
        session.clearParticipants();
        session.refreshDisplay();
        announce(reason);
    }

    private void refreshDefinitions() {
        int nextRevision = catalog.get().revision();
        if (revision == nextRevision) return;
        revision = nextRevision;
        this.readyHud = null;
        this.readyChallenges = List.of();
        // A running attempt cannot continue on reloaded definitions, so it fails.
        if (active()) fail("reloaded");
    }

    public boolean owns(Entity entity) {
        // Ownership needs an attempt, membership in the current stage, and a spiral_abyss_run tag
        // equal to this runId.
        return runId != null && stages.enemies().contains(entity)
                && entity.getPersistentData().m_128403_("spiral_abyss_run")
                && runId.equals(entity.getPersistentData().m_128342_("spiral_abyss_run"));
    }

    /** Stops any unfinished attempt and resets the controller to its idle state. */
    public void close() {
        cleanup();
        session.finishAttempt();
        // The state is worked out again as in the constructor, so a pending reward still shows the
        // chest after close.
        state = session.endless() ? State.READY
                : progress.pending() != null ? State.COMPLETED : State.READY;
        this.readyHud = null;
        this.readyChallenges = List.of();
    }

    /** Fails the running attempt, if any, after the party has been defeated. */
    public void defeated() { if (active()) fail("party_defeated"); }

    private void cleanup() {
        endlessLooted = false;
        bossHealthBars.clear();
        bossEnvironments.clear();
        // Each tracked mob is passed to Entity::m_146870_ as the stage is cleared.
        stages.clear(Entity::m_146870_);
        selectedWaveType = null;
        waveEquipment = null;
        mobScaling = MobCatalog.ScalingSnapshot.EMPTY;
        encounteredMobs.clear(); runId = null; clock.clear(); challengeTracker = null;
        waveEnemies = 0; delayTicks = 0;
    }

    public boolean active() { return state == State.RUNNING || state == State.BETWEEN_WAVES; }
    private void announce(String key, Object... arguments) {
        session.players().forEach(player -> player.m_5661_(
                Component.m_237110_("message.spiral_abyss." + key, arguments), false));
    }
    /**
     * Always returns false so that callers can reject with a single return; the true flag sends it
     * to one player, unlike announce's chat broadcast.
     */
    private boolean message(ServerPlayer player, String key, Object... arguments) {
        player.m_5661_(Component.m_237110_("message.spiral_abyss." + key, arguments), true);
        return false;
    }
}
