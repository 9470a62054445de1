/*
 * Holds one abyss cycle's persistent state: its start time, seed, a snapshot of mob pools, four
 * boss picks, and cached wave lineups and challenge sets. Lineups are stored under a string key
 * built from floor, wave and the wave definition. activeLineups maps each "floor:wave" slot to the
 * key it currently uses, so the same definition gets the same roll for the whole cycle. lineup
 * rolls or reuses a wave, then calls repair, which re-runs the boss plan and swaps out mobs the
 * predicate rejects. start or load must set the pools before lineup or repair is called, since
 * usablePools reads them; save and load round-trip everything through NBT.
 */
package com.elrevan.spiral_abyss.world;

import com.google.common.hash.Hashing;
import com.mojang.logging.LogUtils;
import com.elrevan.spiral_abyss.encounter.BossWavePolicy;
import com.elrevan.spiral_abyss.encounter.WaveComposition;
import com.elrevan.spiral_abyss.encounter.challenge.Challenge;
import com.elrevan.spiral_abyss.encounter.challenge.ChallengeCatalog;
import com.elrevan.spiral_abyss.encounter.challenge.ChallengePlan;
import com.elrevan.spiral_abyss.encounter.data.CombatRole;
import com.elrevan.spiral_abyss.encounter.data.FloorDefinition;
import com.elrevan.spiral_abyss.encounter.data.MobCatalog;
import com.elrevan.spiral_abyss.encounter.data.MobCategory;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public final class AbyssCycle {
    /**
     * One day in milliseconds; reset periods are whole days, so a deadline is startedAt plus
     * resetDays times this value.
     */
    public static final long DAY_MILLIS = 86_400_000L;
    private long startedAt;
    private long seed;
    /**
     * Null until start runs; initialized() treats a non-null value as started, and load leaves it
     * null when the tag has no Pools compound.
     */
    private MobCatalog.Pools pools;
    /**
     * Boss picks for slot 5:3, slot 6:2 and the two boss positions of slot 6:3; null means not
     * chosen yet, and selectBossPlan fills them.
     */
    private ResourceLocation floorFiveBoss, floorSixBoss, floorSixFinalBoss, floorSixFinalSecondBoss;
    /**
     * Keyed by lineupKey; a TreeMap keeps keys sorted, so save writes lineups in key order.
     * Entries for old keys stay here after a definition changes.
     */
    private final Map<String, List<FloorDefinition.Enemy>> lineups = new TreeMap<>();
    /**
     * Wave type id chosen for a lineup key, present only when the roll reported a non-null type.
     */
    private final Map<String, ResourceLocation> selectedTypes = new TreeMap<>();
    /**
     * Maps a "floor:wave" slot such as "6:3" to the lineup key it currently uses.
     */
    private final Map<String, String> activeLineups = new TreeMap<>();
    private final Map<Integer, List<Challenge>> challenges = new TreeMap<>();

    public boolean initialized() { return pools != null; }
    /**
     * Reuses the start time as a seed, so it changes only when a new cycle starts.
     */
    public long bannerPoseSeed() { return startedAt; }
    public MobCatalog.Pools pools() { return pools; }

    /**
     * A non-positive resetDays disables resets and yields -1. For example, startedAt 1000 with
     * resetDays 2 gives 1000 + 172,800,000.
     */
    public long deadline(int resetDays) { return resetDays <= 0 ? -1L : startedAt + resetDays * DAY_MILLIS; }
    /**
     * Clamped at zero once the deadline has passed.
     */
    public long remainingMillis(long now, int resetDays) { return resetDays <= 0 ? -1L : Math.max(0L, deadline(resetDays) - now); }
    public boolean due(long now, int resetDays) { return initialized() && resetDays > 0 && now >= deadline(resetDays); }

    /**
     * Rounds the elapsed time down to whole intervals, but never below one. With a one-day
     * interval, 2.5 days elapsed gives startedAt + 2 days, while 0.5 days elapsed still gives
     * startedAt + 1 day.
     */
    public long nextStart(long now, int resetDays) {
        long interval = resetDays * DAY_MILLIS;
        return startedAt + Math.max(1L, (now - startedAt) / interval) * interval;
    }

    /**
     * Clears every cached lineup, type, slot, challenge set and boss pick, so the next lineup call
     * rolls anew from the new seed. load also calls this to set the scalar fields before it fills
     * the maps.
     */
    public void start(long now, long seed, MobCatalog.Pools snapshot) {
        this.startedAt = now;
        this.seed = seed;
        this.pools = snapshot;
        lineups.clear();
        selectedTypes.clear();
        activeLineups.clear();
        challenges.clear();
        floorFiveBoss = null;
        floorSixBoss = null;
        floorSixFinalBoss = null;
        floorSixFinalSecondBoss = null;
    }

    /**
     * Selects the floor's challenges on every call and passes in the stored set, or an empty list
     * if none, as the previous selection. It then stores the result. The seed mixes the cycle seed
     * with a constant and the floor number, so each floor draws from its own seed.
     */
    public List<Challenge> challenges(FloorDefinition floor, ChallengePlan.Context context, ChallengeCatalog.Snapshot catalog) {
        var selected = ChallengePlan.select(seed ^ 0x4348414c4c454e47L ^ floor.number(), catalog,
                floor.challenge(), challenges.getOrDefault(floor.number(), List.of()), context);
        challenges.put(floor.number(), selected);
        return selected;
    }

    /**
     * Returns one wave's enemies, stable within the cycle. The steps run in this order: validate,
     * settle the boss plan, record the slot's key, optionally carry the final wave's roll over,
     * collect the types of the other waves, migrate a legacy entry, roll if nothing is cached,
     * then repair and reorder with BossWavePolicy.sequential.
     */
    public List<FloorDefinition.Enemy> lineup(int floor, int wave, FloorDefinition.Wave definition, Predicate<ResourceLocation> valid, MobCatalog.Pools fallback) {
        BossWavePolicy.validate(floor, wave, definition);
        // Runs before the slot's new key is recorded, so savedBoss still reads the slot's previous
        // lineup and can keep its bosses.
        selectBossPlan(valid, fallback);
        var key = lineupKey(floor, wave, definition);
        // put returns the slot's prior key, or null on first use. Later checks compare it with the
        // new key to tell a reactivated template from the one already in use.
        var previous = activeLineups.put(floor + ":" + wave, key);
        // The final wave keeps its previous roll when the new template has the same group layout
        if (floor == 6 && wave == 3 && previous != null && !lineups.containsKey(key)) {
            var existing = lineups.get(previous);
            var type = selectedTypes.get(previous);
            var selectedDefinition = definition.waveTypes().stream()
                    .filter(candidate -> candidate.id().equals(type)).findFirst().orElse(null);
            // The previously chosen type must still exist by id in the new definition and match
            // the old roll group by group in category, count and role. A saved [BOSS x1 ANY, ELITE
            // x2 ANY] matches only a type with exactly those two groups in that order.
            if (existing != null && selectedDefinition != null && selectedDefinition.groups().size() == existing.size()) {
                boolean compatible = true;
                for (int index = 0; index < existing.size(); index++) {
                    var group = selectedDefinition.groups().get(index);
                    var entry = existing.get(index);
                    compatible &= group.category() == entry.category()
                            && group.count() == entry.count()
                            && group.role() == entry.role();
                }
                if (compatible) {
                    // Copies the old roll under the new key, so the cache lookup below finds it
                    // and no reroll happens.
                    lineups.put(key, BossWavePolicy.sequential(existing));
                    selectedTypes.put(key, type);
                }
            }
        }
        // Types already chosen by the floor's other waves (1 to 3, excluding this one) feed the
        // conflict check below and WaveComposition.select.
        Set<ResourceLocation> activeTypes = new HashSet<>();
        for (int candidate = 1; candidate <= 3; candidate++) {
            if (candidate == wave) continue;
            var slot = activeLineups.get(floor + ":" + candidate);
            if (slot != null && selectedTypes.containsKey(slot)) activeTypes.add(selectedTypes.get(slot));
        }
        // Runs after the carry-over, and returns early when the key already has a lineup, so a
        // carried roll takes precedence.
        migrateLegacyTemplate(floor, wave, definition, key);
        var cached = lineups.get(key);
        // A cached lineup under a key the slot did not just hold is an older template coming back
        // into use. If its type now belongs to another wave on the floor, it is dropped and
        // rerolled.
        if (cached != null && !key.equals(previous) && activeTypes.contains(selectedTypes.get(key))) {
            LogUtils.getLogger().warn("Reactivated floor {} wave {} template {} conflicts with another wave; selecting an unused configured candidate",
                    floor, wave, selectedTypes.get(key));
            lineups.remove(key);
            selectedTypes.remove(key);
            cached = null;
        }
        if (cached == null) {
            // The RandomSource is seeded from waveSeed(floor, wave), so equal seed, pools and used
            // types give the same draw.
            var usable = usablePools(valid, fallback);
            var selection = WaveComposition.select(definition, usable,
                    MobCatalog.equipment(), RandomSource.m_216335_(waveSeed(floor, wave)), activeTypes);
            LogUtils.getLogger().debug("Abyss floor {} wave {} selected {} (cycle-stable)",
                    floor, wave, selection.type());
            lineups.put(key, selection.enemies());
            // A null type is not stored, so lineups can hold keys that selectedTypes lacks.
            if (selection.type() != null) selectedTypes.put(key, selection.type());
        }
        // repair re-runs the boss plan while the slot points at this key and rewrites every stored
        // lineup; the returned list is re-sequenced afterwards.
        repair(valid, fallback);
        lineups.put(key, BossWavePolicy.sequential(lineups.get(key)));
        return lineups.get(key);
    }

    /**
     * Expands the boss entries of a slot's active lineup into one id per unit, in list order.
     * Bosses [A x1, B x1] give A at index 0 and B at 1, while [A x2] gives A at both. It returns
     * null for a missing slot, an out-of-range index or an id the predicate rejects.
     */
    private ResourceLocation savedBoss(String slot, int index, Predicate<ResourceLocation> valid) {
        var key = activeLineups.get(slot);
        if (key == null) return null;
        var bosses = lineups.getOrDefault(key, List.of()).stream()
                .filter(enemy -> enemy.category() == MobCategory.BOSS)
                .flatMap(enemy -> Collections.nCopies(enemy.count(), enemy.id()).stream())
                .toList();
        return index < bosses.size() && valid.test(bosses.get(index)) ? bosses.get(index) : null;
    }

    /**
     * Fills the four boss picks, keeping them distinct while candidates last. Candidates are the
     * usable BOSS pool without duplicates, in order, topped up from the fallback pool when fewer
     * than four. Existing picks are kept, empty ones are recovered from saved lineups, and any
     * still empty are drawn with chooseBoss.
     */
    private void selectBossPlan(Predicate<ResourceLocation> valid, MobCatalog.Pools fallback) {
        var candidates = new ArrayList<>(new LinkedHashSet<>(usablePools(valid, fallback)
                .entries().getOrDefault(MobCategory.BOSS, List.of())));
        if (candidates.size() < 4) {
            for (var id : fallback.entries().getOrDefault(MobCategory.BOSS, List.of())) {
                if (valid.test(id) && !candidates.contains(id)) candidates.add(id);
            }
        }
        ResourceLocation[] selected = {floorFiveBoss, floorSixBoss, floorSixFinalBoss, floorSixFinalSecondBoss};
        // Both final picks read slot 6:3; the second one takes the second boss unit there, as the
        // savedBoss call below shows.
        String[] slots = {"5:3", "6:2", "6:3", "6:3"};
        // The second final pick XORs the 6:3 seed with a constant, so the two final picks draw
        // from different seeds.
        long[] seeds = {waveSeed(5, 3), waveSeed(6, 2), waveSeed(6, 3),
                waveSeed(6, 3) ^ 0x46494e414c424f53L};
        Set<ResourceLocation> used = new HashSet<>();
        for (int index = 0; index < selected.length; index++) {
            if (selected[index] == null) selected[index] = savedBoss(slots[index], index == 3 ? 1 : 0, valid);
            // A pick is cleared if the predicate rejects it or an earlier slot already holds it.
            // If slots 5:3 and 6:2 both saved the same id, 6:2 loses it and is drawn again.
            if (selected[index] != null && (!valid.test(selected[index]) || !used.add(selected[index]))) selected[index] = null;
        }
        var finalLineup = activeLineups.get("6:3");
        // True when the active final lineup holds more than one boss unit, which means the second
        // final pick is in use.
        boolean finalTwinSlots = finalLineup != null && lineups.getOrDefault(finalLineup, List.of()).stream()
                .filter(enemy -> enemy.category() == MobCategory.BOSS)
                .mapToInt(FloorDefinition.Enemy::count).sum() > 1;
        // Free the unused second final boss when the other slots have run out of distinct choices
        if (!finalTwinSlots && selected[3] != null && candidates.contains(selected[3])
                && (selected[0] == null || selected[1] == null || selected[2] == null)
                && candidates.stream().allMatch(used::contains)) {
            // Taking it out of used lets chooseBoss give that id to an empty earlier slot.
            used.remove(selected[3]);
            selected[3] = null;
        }
        for (int index = 0; index < selected.length; index++) {
            // Picks are drawn in slot order, and each is marked used so later slots avoid it.
            if (selected[index] == null) selected[index] = chooseBoss(candidates, used, seeds[index]);
            if (selected[index] != null) used.add(selected[index]);
        }
        floorFiveBoss = selected[0];
        floorSixBoss = selected[1];
        floorSixFinalBoss = selected[2];
        floorSixFinalSecondBoss = selected[3];
    }

    /**
     * Sorts the unused candidates by id so the draw does not depend on pool order, then picks an
     * index below the list size using a RandomSource seeded from itemSeed. If every candidate is
     * used, it draws from the full sorted list; it returns null only when there are no candidates.
     */
    private static ResourceLocation chooseBoss(List<ResourceLocation> candidates, Set<ResourceLocation> used, long itemSeed) {
        var ordered = candidates.stream().filter(id -> !used.contains(id)).sorted().toList();
        if (ordered.isEmpty()) ordered = candidates.stream().sorted().toList();
        return ordered.isEmpty() ? null : ordered.get(RandomSource.m_216335_(itemSeed).m_188503_(ordered.size()));
    }

    /**
     * Null if this definition's key was never rolled or its roll reported no type.
     */
    public ResourceLocation selectedType(int floor, int wave, FloorDefinition.Wave definition) {
        return selectedTypes.get(lineupKey(floor, wave, definition));
    }

    // Carries a lineup saved under the older key format over to the current key
    private void migrateLegacyTemplate(int floor, int wave, FloorDefinition.Wave definition, String key) {
        // There is nothing to migrate if the key already has a lineup or the definition has no
        // wave types.
        if (lineups.containsKey(key) || definition.waveTypes().isEmpty()) return;
        // Handles only definitions whose types are all tier 1 and whose stages each hold a single
        // ANY-role group; any other layout returns without change.
        if (definition.waveTypes().stream().anyMatch(type -> type.tier() != 1 || type.sequence().stream()
                .anyMatch(stage -> stage.groups().size() != 1 || stage.groups().get(0).role() != CombatRole.ANY))) return;
        // Rebuilds the older text form of the wave types, with only the id and each group's
        // category and count, to find the key the lineup was stored under.
        var legacyTypes = definition.waveTypes().stream().map(type ->
                "WaveType[id=" + type.id() + ", groups=" + type.groups().stream()
                        .map(group -> "WaveGroup[category=" + group.category()
                                + ", count=" + group.count() + "]").collect(Collectors.joining(", ", "[", "]"))
                        + "]").collect(Collectors.joining(", ", "[", "]"));
        // The older key has an empty boss list and zero category counts, followed by a SHA-256 of
        // that text.
        var legacyKey = floor + ":" + wave + ":[]:0:0:0:0:0:types:"
                + Hashing.sha256().hashString(legacyTypes, StandardCharsets.UTF_8);
        var legacy = lineups.get(legacyKey);
        var type = selectedTypes.get(legacyKey);
        if (legacy == null || type == null) return;
        var candidate = definition.waveTypes().stream().filter(entry -> entry.id().equals(type)).findFirst().orElse(null);
        // The saved type must still exist in the definition with the same number of groups.
        if (candidate == null || candidate.groups().size() != legacy.size()) return;
        var migrated = new ArrayList<FloorDefinition.Enemy>();
        for (int index = 0; index < legacy.size(); index++) {
            var enemy = legacy.get(index);
            var group = candidate.groups().get(index);
            // Any count or category mismatch aborts the migration and leaves the new key empty, so
            // lineup rolls fresh.
            if (enemy.count() != group.count() || enemy.category() != group.category()) return;
            // Sets the stage to the group's position and keeps the id, count, category and role.
            migrated.add(new FloorDefinition.Enemy(enemy.id(), enemy.count(), enemy.category(), index, enemy.role()));
        }
        // Copies the roll under the new key and leaves the legacy entry in place.
        lineups.put(key, List.copyOf(migrated));
        selectedTypes.put(key, type);
    }

    /**
     * Joins floor, wave, each fixed boss's id, count and category, and every category's configured
     * count in MobCategory order (0 when absent). If wave types exist, it appends a SHA-256 of
     * their toString. A change to any of these parts yields a new key and so a new roll.
     */
    private static String lineupKey(int floor, int wave, FloorDefinition.Wave definition) {
        String value = floor + ":" + wave + ":" + definition.bosses().stream()
                .map(boss -> "Enemy[id=" + boss.id() + ", count=" + boss.count()
                        + ", category=" + boss.category() + "]").collect(Collectors.joining(", ", "[", "]"));
        for (var category : MobCategory.values()) {
            value += ":" + definition.categories().getOrDefault(category, 0);
        }
        return definition.waveTypes().isEmpty()
                ? value
                : value + ":types:" + Hashing.sha256().hashString(definition.waveTypes().toString(), StandardCharsets.UTF_8);
    }

    /**
     * Filters the cycle snapshot through pools.available. For each category left empty, it
     * substitutes the fallback entries that pass the predicate, and it keeps the snapshot's
     * mixMobs flag. A category stays empty when both sources are empty.
     */
    private MobCatalog.Pools usablePools(Predicate<ResourceLocation> valid, MobCatalog.Pools fallback) {
        var filtered = pools.available(valid);
        var entries = new EnumMap<MobCategory, List<ResourceLocation>>(MobCategory.class);
        for (var category : MobCategory.values()) {
            var candidates = filtered.entries().getOrDefault(category, List.of());
            if (candidates.isEmpty()) {
                candidates = fallback.entries().getOrDefault(category, List.of()).stream()
                        .filter(valid).toList();
            }
            entries.put(category, candidates);
        }
        return new MobCatalog.Pools(pools.mixMobs(), entries);
    }

    /**
     * Re-runs the boss plan, replaces mobs the predicate rejects in every stored lineup, then
     * rewrites the boss entries of the three boss slots to the planned picks. Returns true if any
     * pick, replacement or slot rewrite changed something.
     */
    public boolean repair(Predicate<ResourceLocation> valid, MobCatalog.Pools fallback) {
        var usable = usablePools(valid, fallback);
        // The picks are captured before selectBossPlan so the change flag can compare old and new
        // values.
        var oldFiveFinalBoss = floorFiveBoss;
        var oldSixBoss = floorSixBoss;
        var oldSixFinalBoss = floorSixFinalBoss;
        var oldSixFinalSecondBoss = floorSixFinalSecondBoss;
        selectBossPlan(valid, fallback);
        boolean changed = !Objects.equals(oldFiveFinalBoss, floorFiveBoss) || !Objects.equals(oldSixBoss, floorSixBoss)
                || !Objects.equals(oldSixFinalBoss, floorSixFinalBoss)
                || !Objects.equals(oldSixFinalSecondBoss, floorSixFinalSecondBoss);
        for (var entry : lineups.entrySet()) {
            var repaired = new ArrayList<>(entry.getValue());
            for (int index = 0; index < repaired.size(); index++) {
                var enemy = repaired.get(index);
                // Entries with a null category, as loaded from a tag without Category, are never
                // replaced.
                if (!valid.test(enemy.id()) && enemy.category() != null) {
                    var candidates = usable.entries().getOrDefault(enemy.category(), List.of());
                    // For lineups rolled from a wave type, candidates are narrowed by the entry's
                    // role. Ids used by another entry of the same stage and category are then
                    // avoided, unless that would leave none.
                    if (selectedTypes.containsKey(entry.getKey())) {
                        candidates = WaveComposition.candidates(candidates,
                                enemy.role(), MobCatalog.equipment(),
                                "saved " + selectedTypes.get(entry.getKey()) + " category " + enemy.category().key());
                        Set<ResourceLocation> occupied = new HashSet<>();
                        for (int peer = 0; peer < repaired.size(); peer++) {
                            var other = repaired.get(peer);
                            if (peer != index && other.stage() == enemy.stage() && other.category() == enemy.category()) {
                                occupied.add(other.id());
                            }
                        }
                        var distinct = candidates.stream().filter(candidate -> !occupied.contains(candidate)).toList();
                        if (!distinct.isEmpty()) candidates = distinct;
                    }
                    // Without candidates the rejected entry is left as it is.
                    if (candidates.isEmpty()) continue;
                    // The seed mixes the cycle seed, the lineup key, the rejected id and the
                    // position, so a rerun with the same candidates picks the same replacement.
                    var random = RandomSource.m_216335_(
                            seed ^ entry.getKey().hashCode() ^ enemy.id().hashCode() ^ index);
                    repaired.set(index, new FloorDefinition.Enemy(
                            candidates.get(random.m_188503_(candidates.size())),
                            enemy.count(), enemy.category(), enemy.stage(), enemy.role()));
                    changed = true;
                }
            }
            // Every lineup is written back as an immutable copy, even when nothing in it changed.
            entry.setValue(List.copyOf(repaired));
        }
        // Only slots whose active key still has a lineup are rewritten.
        for (var slot : List.of("5:3", "6:2", "6:3")) {
            var key = activeLineups.get(slot);
            if (key == null || !lineups.containsKey(key)) continue;
            var before = lineups.get(key);
            var after = new ArrayList<FloorDefinition.Enemy>();
            int bossIndex = 0;
            // Entries are walked in sequential order. In slot 6:3 the first boss entry gets
            // floorSixFinalBoss and every later one floorSixFinalSecondBoss; a null pick keeps the
            // entry's boss, and the count is kept, so an x2 entry repeats one id.
            for (var enemy : BossWavePolicy.sequential(before)) {
                var boss = slot.equals("5:3") ? floorFiveBoss
                        : slot.equals("6:2") ? floorSixBoss : bossIndex == 0 ? floorSixFinalBoss : floorSixFinalSecondBoss;
                if (enemy.category() != MobCategory.BOSS) after.add(enemy);
                else {
                    bossIndex++;
                    after.add(boss == null ? enemy : new FloorDefinition.Enemy(
                            boss, enemy.count(), enemy.category(), enemy.stage(), enemy.role()));
                }
            }
            // The stored list is compared with the re-sequenced one, so a change in order alone
            // also counts as a change.
            if (!before.equals(after)) {
                lineups.put(key, List.copyOf(after));
                changed = true;
            }
        }
        return changed;
    }

    // Mixes the cycle seed with floor and wave using a SplitMix64-style finalizer
    public long waveSeed(int floor, int wave) {
        // Multiplication binds tighter than XOR, so this computes seed ^ (C1*floor) ^ (C2*wave);
        // the next three lines are the shift-and-multiply rounds.
        long value = seed ^ 0x9E3779B97F4A7C15L * floor ^ 0xC2B2AE3D27D4EB4FL * wave;
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }

    /**
     * Returns an empty tag when no cycle has started, which load reads back as uninitialized
     * because Pools is absent. Otherwise it writes the start time, seed, pool snapshot, boss
     * picks, each lineup with its type, the slot map, the challenge sets and the challenge policy
     * version.
     */
    public CompoundTag save() {
        var tag = new CompoundTag();
        if (!initialized()) return tag;
        tag.m_128356_("StartedAt", startedAt);
        tag.m_128356_("Seed", seed);
        tag.m_128379_("MixMobs", pools.mixMobs());
        // Unset picks are left out of the tag, and load restores them as null.
        if (floorFiveBoss != null) tag.m_128359_("FloorFiveBoss", floorFiveBoss.toString());
        if (floorSixBoss != null) tag.m_128359_("FloorSixBoss", floorSixBoss.toString());
        if (floorSixFinalBoss != null) tag.m_128359_("FloorSixFinalBoss", floorSixFinalBoss.toString());
        if (floorSixFinalSecondBoss != null) tag.m_128359_("FloorSixFinalSecondBoss", floorSixFinalSecondBoss.toString());
        var tagPools = new CompoundTag();
        pools.entries().forEach((category, ids) -> {
            var list = new ListTag();
            ids.forEach(id -> list.add(StringTag.m_129297_(id.toString())));
            tagPools.m_128365_(category.key(), list);
        });
        tag.m_128365_("Pools", tagPools);
        var tagLineups = new ListTag();
        lineups.forEach((key, enemies) -> {
            var lineup = new CompoundTag();
            lineup.m_128359_("Key", key);
            if (selectedTypes.containsKey(key)) {
                lineup.m_128359_("SelectedType", selectedTypes.get(key).toString());
            }
            var saved = new ListTag();
            enemies.forEach(enemy -> {
                var mob = new CompoundTag();
                mob.m_128359_("Id", enemy.id().toString());
                mob.m_128405_("Count", enemy.count());
                // A null category is left out, and load turns the missing field back into null.
                if (enemy.category() != null) mob.m_128359_("Category", enemy.category().name());
                mob.m_128405_("Stage", enemy.stage());
                mob.m_128359_("Role", enemy.role().name());
                saved.add(mob);
            });
            lineup.m_128365_("Mobs", saved);
            tagLineups.add(lineup);
        });
        tag.m_128365_("Lineups", tagLineups);
        var active = new CompoundTag();
        activeLineups.forEach(active::m_128359_);
        tag.m_128365_("ActiveLineups", active);
        var tagChallenges = new ListTag();
        challenges.forEach((floor, selected) -> {
            var value = new CompoundTag();
            value.m_128405_("Floor", floor);
            var saved = new ListTag();
            selected.forEach(challenge -> saved.add(challenge.save()));
            value.m_128365_("Challenges", saved);
            tagChallenges.add(value);
        });
        tag.m_128365_("ChallengeFloors", tagChallenges);
        // The version lets load discard challenge sets saved under a different policy.
        tag.m_128405_("ChallengePolicy", ChallengePlan.VERSION);
        return tag;
    }

    /**
     * Rebuilds a cycle from the format save writes: start first sets time, seed and pools, then
     * the picks, lineups, slots and challenges are restored.
     */
    public static AbyssCycle load(CompoundTag tag) {
        var cycle = new AbyssCycle();
        // Without a Pools compound the cycle stays uninitialized.
        if (!tag.m_128425_("Pools", 10)) return cycle;
        var entries = new EnumMap<MobCategory, List<ResourceLocation>>(MobCategory.class);
        var tagPools = tag.m_128469_("Pools");
        for (var category : MobCategory.values()) {
            if (!tagPools.m_128441_(category.key())) continue;
            var ids = new ArrayList<ResourceLocation>();
            for (Tag value : tagPools.m_128437_(category.key(), 8)) {
                // Ids that parse to null are skipped, and the rest of the category is kept.
                var parsed = ResourceLocation.m_135820_(value.m_7916_());
                if (parsed != null) ids.add(parsed);
            }
            entries.put(category, ids);
        }
        // start clears the maps and picks, so it has to run before they are filled below.
        cycle.start(tag.m_128454_("StartedAt"), tag.m_128454_("Seed"),
                new MobCatalog.Pools(tag.m_128471_("MixMobs"), entries));
        cycle.floorFiveBoss = tag.m_128425_("FloorFiveBoss", 8)
                ? ResourceLocation.m_135820_(tag.m_128461_("FloorFiveBoss")) : null;
        cycle.floorSixBoss = tag.m_128425_("FloorSixBoss", 8)
                ? ResourceLocation.m_135820_(tag.m_128461_("FloorSixBoss")) : null;
        cycle.floorSixFinalBoss = tag.m_128425_("FloorSixFinalBoss", 8)
                ? ResourceLocation.m_135820_(tag.m_128461_("FloorSixFinalBoss")) : null;
        cycle.floorSixFinalSecondBoss = tag.m_128425_("FloorSixFinalSecondBoss", 8)
                ? ResourceLocation.m_135820_(tag.m_128461_("FloorSixFinalSecondBoss")) : null;
        for (Tag value : tag.m_128437_("Lineups", 10)) {
            var lineup = (CompoundTag) value;
            var enemies = new ArrayList<FloorDefinition.Enemy>();
            for (Tag mobValue : lineup.m_128437_("Mobs", 10)) {
                var mob = (CompoundTag) mobValue;
                var id = ResourceLocation.m_135820_(mob.m_128461_("Id"));
                // Entries with an unparsable id or a count of zero or less are dropped.
                if (id != null && mob.m_128451_("Count") > 0) {
                    var category = mob.m_128441_("Category") ? MobCategory.valueOf(mob.m_128461_("Category")) : null;
                    // A missing or unknown role falls back to ANY, and the stage is clamped to at
                    // least zero.
                    CombatRole role = CombatRole.ANY;
                    try {
                        if (mob.m_128441_("Role")) role = CombatRole.valueOf(mob.m_128461_("Role"));
                    } catch (IllegalArgumentException ignored) {
                    }
                    enemies.add(new FloorDefinition.Enemy(id, mob.m_128451_("Count"),
                            category, Math.max(0, mob.m_128451_("Stage")), role));
                }
            }
            // Keys are restored verbatim, so a lineup is reused only when lineupKey yields the
            // same string again or the carry-over or migration reaches it.
            cycle.lineups.put(lineup.m_128461_("Key"), List.copyOf(enemies));
            var selected = lineup.m_128425_("SelectedType", 8)
                    ? ResourceLocation.m_135820_(lineup.m_128461_("SelectedType")) : null;
            if (selected != null) cycle.selectedTypes.put(lineup.m_128461_("Key"), selected);
        }
        var active = tag.m_128469_("ActiveLineups");
        for (var key : active.m_128431_()) cycle.activeLineups.put(key, active.m_128461_(key));
        // Sets saved under another policy version are skipped, so challenges() starts those floors
        // from an empty previous selection.
        if (tag.m_128451_("ChallengePolicy") == ChallengePlan.VERSION) {
            for (Tag value : tag.m_128437_("ChallengeFloors", 10)) {
                var challengeSet = (CompoundTag) value;
                int floor = challengeSet.m_128451_("Floor");
                // Floors outside 1 to 6, and sets that do not hold exactly three challenges, are
                // skipped.
                if (floor < 1 || floor > 6) continue;
                var selected = new ArrayList<Challenge>();
                for (Tag challenge : challengeSet.m_128437_("Challenges", 10)) {
                    selected.add(Challenge.load((CompoundTag) challenge));
                }
                if (selected.size() == 3) cycle.challenges.put(floor, List.copyOf(selected));
            }
        }
        return cycle;
    }

}
