/*
 * Tracks progress on a floor's three challenges by turning game events into counter updates. Each
 * event handler first checks that the floor is RUNNING, the player is a combatant and the mob is
 * tracked, then stores the event, or a captured Hit, in a queue. update later drains those queues
 * and counts only events that are still not canceled and, where an amount applies, still positive.
 * Between these steps, the shots, uses and lastHits maps let capture credit a mob's damage to a
 * player and weapon, even when the damage came from a projectile or from a source-less
 * damage-over-time tick.
 */
package com.elrevan.spiral_abyss.encounter.challenge;

import com.elrevan.spiral_abyss.encounter.FloorController;
import com.elrevan.spiral_abyss.encounter.MobDeathLifecycle;
import com.elrevan.spiral_abyss.encounter.WaveChallenges;
import com.elrevan.spiral_abyss.world.ArenaSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingUseTotemEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class ChallengeTracker {
    // How long an earlier player hit keeps ownership of source-less damage over time.
    private static final int DOT_ATTRIBUTION_TICKS = 300;
    /**
     * Progress and target are reported as 0 for TIME, NO_ARMOR and ARMOR_ENCHANTMENT, which only
     * report complete or failed.
     */
    public record Progress(Component description, int progress, int target, boolean complete, boolean failed) {}
    private record Shot(UUID player, ItemStack weapon, boolean airborne) {}
    private record Use(ItemStack weapon, long tick) {}
    /**
     * A snapshot taken when the damage happens: the credited player's UUID, a weapon copy, flags
     * for each kill or damage condition, the active effect ids, and the tick the credit comes
     * from.
     */
    private record Hit(UUID player, ItemStack weapon, boolean projectile, boolean trickshot,
                       boolean explosion, boolean playerBurning, boolean mobBurning,
                       Set<ResourceLocation> playerEffects, Set<ResourceLocation> mobEffects,
                       long attributedAt) {}
    private record Damage(Mob mob, Hit hit, LivingDamageEvent event) {}
    /**
     * damage holds the delayed mutant's damage event when the death reuses that hit. update drops
     * the death if that event is later canceled or not positive.
     */
    private record Death(Mob mob, Hit hit, LivingDeathEvent event, LivingDamageEvent damage) {}
    private record Impact(Challenge.Type type, ProjectileImpactEvent event) {}
    /**
     * The slots checked by wearsArmorEnchantments. Each id must be found on at least one of these
     * four.
     */
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
        EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private final ArenaSession session;
    private final int waveEnemies;
    private final List<Challenge> challenges;
    private final List<ChallengeCounter> counters;
    /**
     * Taken once from the participants at construction, so players who leave still count toward
     * the party size used by updateNoArmor.
     */
    private final int equipmentPartySize;
    private final int requiredEquipmentPlayers;
    /**
     * One set of player UUIDs per challenge index. The shown code only adds to these sets, so a
     * violation lasts for the rest of the floor.
     */
    private final List<Set<UUID>> armorViolations;
    private final int[] equipmentProgress;
    private final Map<UUID, Shot> shots = new HashMap<>();
    private final Map<UUID, Use> uses = new HashMap<>();
    private final Map<UUID, Damage> lastHits = new HashMap<>();
    private final Map<UUID, Damage> delayedHits = new HashMap<>();
    private final List<Damage> damage = new ArrayList<>();
    private final List<LivingDamageEvent> receivedDamage = new ArrayList<>();
    private final List<Impact> impacts = new ArrayList<>();
    private final List<LivingUseTotemEvent> usedTotems = new ArrayList<>();
    private final List<ShieldBlockEvent> shieldBlocks = new ArrayList<>();
    /**
     * Insertion-ordered and keyed by mob UUID, so a later died call for the same mob replaces the
     * pending death.
     */
    private final Map<UUID, Death> deaths = new LinkedHashMap<>();
    /**
     * Stops a mob from being counted twice when it dies again or stays dead across several
     * updates.
     */
    private final Set<UUID> countedDeaths = new HashSet<>();

    public ChallengeTracker(ArenaSession session, List<Challenge> challenges, int waveEnemies) {
        // Everything below assumes that challenges, counters, armorViolations and
        // equipmentProgress all share the same index.
        if (challenges.size() != 3) throw new IllegalArgumentException("A floor needs three available challenges");
        this.session = session;
        this.waveEnemies = waveEnemies;
        this.challenges = List.copyOf(challenges);
        equipmentPartySize = session.participants().size();
        requiredEquipmentPlayers = Challenge.requiredEquipmentPlayers(equipmentPartySize);
        armorViolations = challenges.stream().<Set<UUID>>map(c -> new HashSet<>()).toList();
        equipmentProgress = new int[challenges.size()];
        counters = challenges.stream().map(c -> new ChallengeCounter(c.requiredCount(waveEnemies))).toList();
        // Runs once at tick 0. This sets a TIME counter to its target and gives the equipment
        // challenges their starting state before any event arrives.
        update(0);
    }

    public List<Progress> progress() {
        List<Progress> result = new ArrayList<>();
        for (int index = 0; index < challenges.size(); index++) {
            Challenge challenge = challenges.get(index);
            ChallengeCounter counter = counters.get(index);
            boolean count = challenge.type() != Challenge.Type.TIME
                && challenge.type() != Challenge.Type.NO_ARMOR
                && challenge.type() != Challenge.Type.ARMOR_ENCHANTMENT;
            Component description = challenge.description(waveEnemies);
            if (challenge.type() == Challenge.Type.NO_ARMOR
                || challenge.type() == Challenge.Type.ARMOR_ENCHANTMENT) {
                // For the equipment challenges, the qualifying player count is appended. For
                // example, 2 of 3 if two combatants qualify and three are required.
                description = Component.m_237110_(
                    "challenge.spiral_abyss.players_progress", description,
                    equipmentProgress[index], requiredEquipmentPlayers);
            }
            result.add(new Progress(description,
                count ? counter.progress() : 0,
                count ? counter.target() : 0,
                counter.complete(), counter.failed()));
        }
        return List.copyOf(result);
    }
    /**
     * Counts the completed counters, so the result runs from 0 to 3.
     */
    public int stars() { return (int) counters.stream().filter(ChallengeCounter::complete).count(); }

    public void update(int elapsedTicks) {
        // An impact counts only if nothing canceled it and its result is still DEFAULT when update
        // runs.
        for (Impact impact : impacts) {
            if (impact.event.isCanceled() || impact.event.getImpactResult()
                != ProjectileImpactEvent.ImpactResult.DEFAULT) continue;
            for (int index = 0; index < challenges.size(); index++) {
                if (challenges.get(index).type() == impact.type) counters.get(index).increment();
            }
        }
        impacts.clear();
        for (LivingUseTotemEvent event : usedTotems) {
            if (event.isCanceled()) continue;
            for (int index = 0; index < challenges.size(); index++) {
                if (challenges.get(index).type() == Challenge.Type.TOTEM) counters.get(index).increment();
            }
        }
        usedTotems.clear();
        for (ShieldBlockEvent event : shieldBlocks) {
            // The check is written as !(x > 0) so that zero and NaN blocked amounts are both
            // skipped.
            if (event.isCanceled() || !(event.getBlockedDamage() > 0)) continue;
            for (int index = 0; index < challenges.size(); index++)
                if (challenges.get(index).type() == Challenge.Type.SHIELD_BLOCK)
                    counters.get(index).increment();
        }
        shieldBlocks.clear();
        for (LivingDamageEvent hit : receivedDamage) {
            if (hit.isCanceled() || !(hit.getAmount() > 0)) continue;
            for (int index = 0; index < challenges.size(); index++) {
                if (challenges.get(index).type() == Challenge.Type.TAKE_DAMAGE) counters.get(index).increment();
            }
        }
        receivedDamage.clear();
        for (Damage hit : damage) {
            if (hit.event.isCanceled() || !(hit.event.getAmount() > 0)) continue;
            for (int index = 0; index < challenges.size(); index++) {
                Challenge challenge = challenges.get(index);
                // Uses the mob's UUID as the key, so repeated hits on one mob go through
                // incrementDistinct rather than increment.
                if (challenge.type() == Challenge.Type.MOB_EFFECT
                    && hit.hit.mobEffects.containsAll(challenge.ids()))
                    counters.get(index).incrementDistinct(hit.mob.m_20148_());
                // Unlike MOB_EFFECT, trickshots are counted once per damage event.
                if (challenge.type() == Challenge.Type.TRICKSHOT && hit.hit.trickshot)
                    counters.get(index).increment();
            }
        }
        damage.clear();
        Iterator<Death> iterator = deaths.values().iterator();
        while (iterator.hasNext()) {
            Death death = iterator.next();
            // Drops the death if it was canceled, or if the delayed hit it relied on was canceled
            // or ended up with no positive damage.
            if (death.event.isCanceled() || death.damage != null && (death.damage.isCanceled()
                || !(death.damage.getAmount() > 0))) {
                iterator.remove();
                continue;
            }
            // Keep waiting while the mob is still alive and in the world.
            if (!death.mob.m_21224_() && death.mob.m_146911_() != Entity.RemovalReason.KILLED) {
                // The death stays queued while the mob still passes both checks. If it fails
                // either check without dying, the death is discarded and nothing is counted.
                if (!death.mob.m_213877_() && death.mob.m_6084_()) continue;
                iterator.remove();
                continue;
            }
            if (countedDeaths.add(death.mob.m_20148_())) countKill(death.mob.m_20148_(), death.hit);
            iterator.remove();
        }
        List<ServerPlayer> combatants = session.combatants();
        for (int index = 0; index < challenges.size(); index++) {
            Challenge challenge = challenges.get(index);
            ChallengeCounter counter = counters.get(index);
            switch (challenge.type()) {
                case TIME -> {
                    // After the deadline passes, the counter is failed and shown as 0. Before
                    // that, it holds its full target.
                    if (!WaveChallenges.beforeDeadline(elapsedTicks, challenge.target())) counter.fail();
                    counter.set(counter.failed() ? 0 : challenge.target());
                }
                case NO_ARMOR -> {
                    Set<UUID> violations = armorViolations.get(index);
                    // Every combatant who fails the slot check on any forbidden slot is marked as
                    // a violator. This catches gear that equipmentChanged did not report.
                    combatants.stream().filter(player -> challenge.forbiddenSlots().stream()
                        .anyMatch(slot -> !player.m_6844_(slot).m_41619_()))
                        .forEach(player -> violations.add(player.m_20148_()));
                    updateNoArmor(index, combatants);
                }
                case ARMOR_ENCHANTMENT -> {
                    // Recomputed on every update and capped at the required count, so taking off
                    // the enchanted armor clears the completion again.
                    equipmentProgress[index] = Math.min(requiredEquipmentPlayers,
                        (int) combatants.stream().filter(player ->
                            wearsArmorEnchantments(player, challenge.ids())).count());
                    counter.set(equipmentProgress[index] >= requiredEquipmentPlayers ? 1 : 0);
                }
                default -> {}
            }
        }
        long now = session.level().m_46467_();
        // A hit stops attributing damage over time after 300 ticks, or as soon as its event has
        // been canceled or zeroed.
        lastHits.values().removeIf(hit ->
            now - hit.hit.attributedAt > DOT_ATTRIBUTION_TICKS
            || hit.event.isCanceled() || !(hit.event.getAmount() > 0));
        delayedHits.values().removeIf(hit -> !tracked(hit.mob));
    }

    private void updateNoArmor(int index, List<ServerPlayer> combatants) {
        Set<UUID> violations = armorViolations.get(index);
        ChallengeCounter counter = counters.get(index);
        // This fails once too few players could still qualify. For example, if a party of 4 needs
        // 3 and two players have violated, 4 − 2 = 2 < 3, so it fails.
        if (equipmentPartySize - violations.size() < requiredEquipmentPlayers) counter.fail();
        // Only current combatants are counted here, so a player with no violation who is no longer
        // fighting does not count toward progress.
        long qualifying = combatants.stream()
            .filter(player -> !violations.contains(player.m_20148_())).count();
        equipmentProgress[index] = Math.min(requiredEquipmentPlayers, (int) qualifying);
        counter.set(!counter.failed() && qualifying >= requiredEquipmentPlayers ? 1 : 0);
    }

    private boolean tracked(Mob mob) {
        return session.controller().state() == FloorController.State.RUNNING
            && session.controller().owns(mob) && session.controller().enemies().contains(mob);
    }
    public void projectileLaunched(Projectile projectile) {
        // The shot is stored under the projectile's UUID. The airborne flag is true only when all
        // four player checks are false.
        if (session.controller().state() == FloorController.State.RUNNING
            && projectile.m_19749_() instanceof ServerPlayer player && session.isCombatant(player))
            shots.put(projectile.m_20148_(), new Shot(player.m_20148_(), projectileWeapon(player),
                !player.m_20096_() && !player.m_20072_() && !player.m_20077_() && !player.m_150110_().f_35935_));
    }
    public void projectileImpacted(ProjectileImpactEvent event, Mob mob) {
        if (!tracked(mob) || !(event.getProjectile().m_19749_() instanceof ServerPlayer player)
            || !session.isCombatant(player)) return;
        // Only the two projectile classes named here affect counters. Every other impact is
        // ignored.
        Challenge.Type type = event.getProjectile() instanceof FishingHook ? Challenge.Type.FISHING
            : event.getProjectile() instanceof ThrownEnderpearl ? Challenge.Type.ENDER_PEARL_HIT : null;
        if (type != null) impacts.add(new Impact(type, event));
    }
    public void totemUsed(ServerPlayer player, LivingUseTotemEvent event) {
        // The event is queued only when the totem stack matches one specific item. update counts
        // it only if the event is still not canceled.
        if (session.controller().state() == FloorController.State.RUNNING
            && session.isCombatantUsingTotem(player)
            && event.getTotem().m_150930_(Items.f_42747_)) usedTotems.add(event);
    }
    public void shieldBlocked(ServerPlayer player, ShieldBlockEvent event) {
        if (session.controller().state() != FloorController.State.RUNNING || !session.isCombatant(player)
            || !player.m_21211_().canPerformAction(ToolActions.SHIELD_BLOCK)
            || !(event.getBlockedDamage() > 0)) return;
        Entity attacker = event.getDamageSource().m_7639_();
        // When the causing entity is not a Mob, a projectile's owner is used as the attacker
        // instead, so blocked shots count too.
        if (!(attacker instanceof Mob) && event.getDamageSource().m_7640_()
            instanceof Projectile projectile) attacker = projectile.m_19749_();
        if (attacker instanceof Mob mob && tracked(mob)) shieldBlocks.add(event);
    }
    public void itemUsed(ServerPlayer player, ItemStack stack) {
        if (session.isCombatant(player))
            uses.put(player.m_20148_(), new Use(stack.m_41777_(), session.level().m_46467_()));
    }

    public void equipmentChanged(ServerPlayer player, EquipmentSlot slot, ItemStack equipped) {
        // Changes to stacks that fail this check are ignored. Only putting something into a
        // forbidden slot counts as a violation.
        if (session.controller().state() != FloorController.State.RUNNING
            || !session.isCombatant(player) || equipped.m_41619_()) return;
        for (int index = 0; index < challenges.size(); index++) {
            Challenge challenge = challenges.get(index);
            if (challenge.type() == Challenge.Type.NO_ARMOR
                && challenge.forbiddenSlots().contains(slot)) {
                armorViolations.get(index).add(player.m_20148_());
                // Applied right away, so the challenge can fail before the next update.
                updateNoArmor(index, session.combatants());
            }
        }
    }

    public void damaged(Mob mob, LivingDamageEvent event) {
        if (!tracked(mob)) return;
        Hit hit = capture(mob, event.getSource());
        // For a delayed mutant, the hit is stored before the amount and null checks. This keeps a
        // zero-damage or uncredited hit available for died to compare against.
        if (MobDeathLifecycle.delayedMutant(mob))
            delayedHits.put(mob.m_20148_(), new Damage(mob, hit, event));
        if (!(event.getAmount() > 0)) return;
        if (hit == null) return;
        Damage evidence = new Damage(mob, hit, event);
        // Positive credited hits become the lastHits entry that capture uses for later source-less
        // damage over time.
        lastHits.put(mob.m_20148_(), evidence);
        damage.add(evidence);
    }

    public void playerDamaged(ServerPlayer player, LivingDamageEvent event) {
        // Damage with no positive amount, from the two excluded damage types, or to a player
        // failing the m_9232_ check is ignored.
        if (!(event.getAmount() > 0) || !session.isCombatant(player) || player.m_9232_()
            || event.getSource().m_276093_(DamageTypes.f_286979_) || event.getSource().m_276093_(DamageTypes.f_268724_))
            return;
        Entity attacker = event.getSource().m_7639_();
        // The fallback applies only when there is no causing entity at all. shieldBlocked falls
        // back whenever the causing entity is not a Mob.
        if (attacker == null && event.getSource().m_7640_() instanceof Projectile projectile)
            attacker = projectile.m_19749_();
        if (attacker instanceof Mob mob && tracked(mob)) receivedDamage.add(event);
    }

    public void died(Mob mob, LivingDeathEvent event) {
        if (!tracked(mob)) return;
        Damage delayed = delayedHits.get(mob.m_20148_());
        // The sources are compared by reference, so the death reuses the delayed hit only when it
        // carries the very same DamageSource object.
        boolean sameHit = delayed != null && delayed.event.getSource() == event.getSource();
        Hit hit = sameHit ? delayed.hit : capture(mob, event.getSource());
        // A reused hit whose credited player is no longer a combatant drops the death completely.
        if (sameHit && hit != null && session.combatants().stream()
            .noneMatch(player -> player.m_20148_().equals(hit.player))) return;
        if (hit != null) deaths.put(mob.m_20148_(), new Death(mob, hit, event,
            sameHit ? delayed.event : null));
    }

    private void countKill(UUID mob, Hit hit) {
        for (int index = 0; index < challenges.size(); index++) {
            Challenge challenge = challenges.get(index);
            // Each challenge type tests one field of the captured Hit. Every type not listed here
            // falls to the default and never qualifies on a kill.
            boolean qualifies = switch (challenge.type()) {
                case WEAPON_ENCHANTMENT -> !hit.weapon.m_41619_() && challenge.ids().stream()
                    .allMatch(id -> hasEnchantment(hit.weapon, id));
                // Passes if the weapon's registry id appears anywhere in the challenge's ids.
                case WEAPON -> !hit.weapon.m_41619_() && challenge.ids()
                    .contains(ForgeRegistries.ITEMS.getKey(hit.weapon.m_41720_()));
                case PROJECTILE -> hit.projectile;
                // The player must have every listed effect active when the hit is captured.
                case PLAYER_EFFECT -> hit.playerEffects.containsAll(challenge.ids());
                case EXPLOSION -> hit.explosion;
                case PLAYER_BURNING -> hit.playerBurning;
                case MOB_BURNING -> hit.mobBurning;
                default -> false;
            };
            if (qualifies) counters.get(index).incrementDistinct(mob);
        }
    }

    private Hit capture(Mob mob, DamageSource source) {
        // Damage of these two types is never credited to anyone.
        if (source.m_276093_(DamageTypes.f_286979_) || source.m_276093_(DamageTypes.f_268724_)) return null;
        Entity direct = source.m_7640_();
        Shot shot = direct == null ? null : shots.get(direct.m_20148_());
        // The player is resolved in order from the causing entity, then the owner of a direct
        // projectile, then the shot's recorded player looked up by UUID on the server.
        ServerPlayer player = source.m_7639_() instanceof ServerPlayer directPlayer ? directPlayer
            : direct instanceof Projectile projectile && projectile.m_19749_()
                instanceof ServerPlayer projectileOwner ? projectileOwner : null;
        if (player == null && shot != null)
            player = session.level().m_7654_().m_6846_().m_11259_(shot.player);

        ItemStack weapon = shot == null ? null : shot.weapon;
        long attributedAt = session.level().m_46467_();
        // Source-less damage over time is credited to the player who last hit the mob.
        if (player == null && source.m_7639_() == null && source.m_7640_() == null
            && damageOverTime(source)) {
            Damage prior = lastHits.get(mob.m_20148_());
            if (prior != null && !prior.event.isCanceled() && prior.event.getAmount() > 0
                && attributedAt - prior.hit.attributedAt <= DOT_ATTRIBUTION_TICKS) {
                player = session.level().m_7654_().m_6846_().m_11259_(prior.hit.player);
                weapon = prior.hit.weapon;
                attributedAt = prior.hit.attributedAt;
            }
        }
        // A credited player must still be a combatant and must fail the m_9232_ check. Otherwise
        // there is no hit at all.
        if (player == null || !session.isCombatant(player) || player.m_9232_()) return null;
        // The main-hand item counts as the weapon only for a direct hit from the player that is
        // not damage over time and does not have the excluded type or tags. Otherwise the weapon
        // stays ItemStack.f_41583_.
        if (weapon == null) weapon = direct == player && !source.m_276093_(DamageTypes.f_268440_)
            && !source.m_269533_(DamageTypeTags.f_268415_) && !source.m_269533_(DamageTypeTags.f_268524_)
            && !damageOverTime(source)
            ? player.m_21205_().m_41777_() : ItemStack.f_41583_;

        // Besides real Projectile entities and one damage tag, any direct entity whose type id is
        // listed by a PROJECTILE challenge also counts.
        boolean projectileHit = direct instanceof Projectile || source.m_269533_(DamageTypeTags.f_268524_)
            || direct != null && challenges.stream().filter(c -> c.type() == Challenge.Type.PROJECTILE)
                .anyMatch(c -> c.ids().contains(ForgeRegistries.ENTITY_TYPES.getKey(direct.m_6095_())));
        // Needs a recorded airborne shot, an AbstractArrow as the direct entity, and a weapon
        // matching one of two items.
        boolean trickshot = direct instanceof AbstractArrow && shot != null && shot.airborne
            && (weapon.m_150930_(Items.f_42411_) || weapon.m_150930_(Items.f_42717_));
        return new Hit(player.m_20148_(), weapon, projectileHit, trickshot,
            source.m_269533_(DamageTypeTags.f_268415_), player.m_6060_(),
            mob.m_6060_(), effectIds(player), effectIds(mob), attributedAt);
    }

    private static boolean damageOverTime(DamageSource source) {
        // Covers one tag and two specific damage types. capture uses this both for lastHits
        // attribution and to withhold the main-hand weapon.
        return source.m_269533_(DamageTypeTags.f_268745_) || source.m_276093_(DamageTypes.f_268515_)
            || source.m_276093_(DamageTypes.f_268493_);
    }

    private static Set<ResourceLocation> effectIds(LivingEntity entity) {
        Set<ResourceLocation> ids = new HashSet<>();
        // Collects the registry key of each active effect into an immutable set, so containsAll
        // checks against a fixed snapshot.
        entity.m_21220_().forEach(effect ->
            ids.add(ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_())));
        return Set.copyOf(ids);
    }

    private static boolean hasEnchantment(ItemStack stack, ResourceLocation id) {
        Enchantment enchantment = ForgeRegistries.ENCHANTMENTS.getValue(id);
        // An id that is not registered returns false instead of failing. Otherwise a level above 0
        // is needed.
        return enchantment != null && EnchantmentHelper.m_44843_(enchantment, stack) > 0;
    }

    public static boolean wearsArmorEnchantments(ServerPlayer player, List<ResourceLocation> ids) {
        // Different ids may sit on different armor pieces. An empty id list passes trivially
        // because allMatch is true on an empty stream.
        return ids.stream().allMatch(id -> Arrays.stream(ARMOR).anyMatch(slot ->
            hasEnchantment(player.m_6844_(slot), id)));
    }

    private ItemStack projectileWeapon(ServerPlayer player) {
        // Priority goes to the item currently in use, then an item used this same tick, and then
        // whichever single hand holds a ranged item.
        ItemStack using = player.m_21211_();
        if (!using.m_41619_()) return using.m_41777_();
        Use use = uses.get(player.m_20148_());
        if (use != null && use.tick == session.level().m_46467_()) return use.weapon.m_41777_();
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        boolean mainRanged = main.m_41720_() instanceof ProjectileWeaponItem || main.m_150930_(Items.f_42713_);
        boolean offRanged = off.m_41720_() instanceof ProjectileWeaponItem || off.m_150930_(Items.f_42713_);
        if (mainRanged && !offRanged) return main.m_41777_();
        if (offRanged && !mainRanged) return off.m_41777_();
        // If both hands or neither hand hold a ranged item, the choice is ambiguous, so no weapon
        // is recorded.
        return ItemStack.f_41583_;
    }
}
