/*
 * Reads the spiral_abyss mob_pools file for each MobCategory plus several mob_types lists, parses
 * them into one immutable Definitions value, and publishes it through the volatile current field
 * that every static accessor reads. The reload override builds Definitions by calling parsePool or
 * parseBossPool per category and merging rewards, suppressed spawns and falling-block sets across
 * categories. The second override swaps current and logs pool mobs that availableMob rejects.
 * Unavailable mobs are not removed at load: snapshot filters them on each call and pairs them with
 * the MIX_MOBS config value read at that moment. Until the first reload, current holds empty pools
 * and empty equipment sets.
 */
package com.elrevan.spiral_abyss.encounter.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.elrevan.spiral_abyss.boss_enviroment.BossEnvironmentCatalog;
import com.elrevan.spiral_abyss.config.AbyssConfig;
import com.elrevan.spiral_abyss.encounter.RewardPool;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.registries.ForgeRegistries;

/** Loads mob-equipment definitions plus category mob/reward pools from the mob_types and mob_pools JSON files. */
public final class MobCatalog extends SimplePreparableReloadListener<MobCatalog.Definitions> {
    /**
     * Mob ID sets per equipment kind, loaded from the mob_types files; role() is the only logic
     * here and reads only the bow, crossbow and ranged sets.
     */
    public record Equipment(
            Set<ResourceLocation> armor,
            Set<ResourceLocation> melee,
            Set<ResourceLocation> bows,
            Set<ResourceLocation> crossbows,
            Set<ResourceLocation> tridents,
            Set<ResourceLocation> ranged) {
        /**
         * Copies each set into an unmodifiable one, so later changes to the loader's
         * LinkedHashSets cannot reach a published Equipment; Set.copyOf does not keep iteration
         * order.
         */
        public Equipment {
            armor = Set.copyOf(armor); melee = Set.copyOf(melee); bows = Set.copyOf(bows);
            crossbows = Set.copyOf(crossbows); tridents = Set.copyOf(tridents); ranged = Set.copyOf(ranged);
        }

        /**
         * Five-set form used for the initial empty catalog; ranged defaults to an empty set, so
         * role() then depends only on bows and crossbows.
         */
        public Equipment(
                Set<ResourceLocation> armor,
                Set<ResourceLocation> melee,
                Set<ResourceLocation> bows,
                Set<ResourceLocation> crossbows,
                Set<ResourceLocation> tridents
        ) {
            this(armor, melee, bows, crossbows, tridents, Set.of());
        }

        /** Bow, crossbow and ranged mobs are RANGED; everything else is MELEE. */
        public CombatRole role(ResourceLocation id) {
            // Example: an ID present only in crossbows yields RANGED; an ID in none of the three
            // sets, even one listed in armor or melee, yields MELEE.
            return bows.contains(id) || crossbows.contains(id) || ranged.contains(id)
                    ? CombatRole.RANGED : CombatRole.MELEE;
        }
    }

    /**
     * Per-category mob lists plus the mix flag, as handed to callers by snapshot().
     */
    public record Pools(boolean mixMobs, Map<MobCategory, List<ResourceLocation>> entries) {
        /**
         * EnumMap keeps categories in declaration order, and each list is copied, so the record
         * stays immutable even when built from the mutable maps that available() or the loader
         * pass in.
         */
        public Pools {
            var copy = new EnumMap<MobCategory, List<ResourceLocation>>(MobCategory.class);
            entries.forEach((category, ids) -> copy.put(category, List.copyOf(ids)));
            entries = Collections.unmodifiableMap(copy);
        }

        /**
         * Keeps every category, even one whose list filters down to empty, and preserves list
         * order; for example [a, b, c] with b rejected becomes [a, c]. mixMobs is carried over
         * unchanged.
         */
        public Pools available(Predicate<ResourceLocation> installed) {
            var valid = new EnumMap<MobCategory, List<ResourceLocation>>(MobCategory.class);
            entries.forEach((category, ids) -> valid.put(category, ids.stream().filter(installed).toList()));
            return new Pools(mixMobs, valid);
        }
    }
    /** One category's mobs plus their rewards, suppression and scaling metadata. */
    public record Pool(
            List<ResourceLocation> mobs,
            Map<ResourceLocation, List<FloorDefinition.RewardEntry>> rewards,
            Set<ResourceLocation> suppressedSpawns,
            Map<ResourceLocation, Set<ResourceLocation>> suppressedFallingBlocks,
            Map<ResourceLocation, MobScaling.Plan> scaling,
            MobScaling.Plan defaultScaling
    ) {
        /**
         * defaultScaling is the only component left uncopied; the two maps go through helpers that
         * copy each inner list or set as well as the outer map.
         */
        public Pool {
            mobs = List.copyOf(mobs); rewards = immutableRewards(rewards);
            suppressedSpawns = Set.copyOf(suppressedSpawns);
            suppressedFallingBlocks = immutableSets(suppressedFallingBlocks);
            scaling = Map.copyOf(scaling);
        }

        /**
         * Convenience form with no suppressions, no per-mob scaling and NORMAL_PLAN as the
         * category default.
         */
        public Pool(List<ResourceLocation> mobs,
                    Map<ResourceLocation, List<FloorDefinition.RewardEntry>> rewards) {
            this(mobs, rewards, Set.of(), Map.of(), Map.of(), MobScaling.Plan.NORMAL_PLAN);
        }

        /**
         * Same as the two-argument form, but keeps the given suppressed spawn IDs.
         */
        public Pool(List<ResourceLocation> mobs,
                    Map<ResourceLocation, List<FloorDefinition.RewardEntry>> rewards,
                    Set<ResourceLocation> suppressedSpawns) {
            this(mobs, rewards, suppressedSpawns, Map.of(), Map.of(), MobScaling.Plan.NORMAL_PLAN);
        }

    }

    /**
     * Everything one reload produces; the whole value is swapped at once, so readers never see
     * pools from one load combined with rewards from another.
     */
    public record Definitions(
            Map<MobCategory, List<ResourceLocation>> pools,
            Equipment equipment,
            Set<ResourceLocation> ghostMobs,
            Map<ResourceLocation, List<FloorDefinition.RewardEntry>> rewards,
            Set<ResourceLocation> suppressedSpawns,
            Map<ResourceLocation, Set<ResourceLocation>> suppressedFallingBlocks,
            Map<MobCategory, Map<ResourceLocation, MobScaling.Plan>> scaling,
            Map<MobCategory, MobScaling.Plan> defaultScaling
    ) {
        public Definitions {
            // Reuses the Pools constructor only to get a deep, EnumMap-ordered immutable copy; the
            // false flag is discarded.
            pools = new Pools(false, pools).entries();
            ghostMobs = Set.copyOf(ghostMobs); rewards = immutableRewards(rewards);
            suppressedSpawns = Set.copyOf(suppressedSpawns);
            suppressedFallingBlocks = immutableSets(suppressedFallingBlocks);

            // Scaling is copied per category in the same way, so both the outer map and each inner
            // map are unmodifiable.
            var copy = new EnumMap<MobCategory, Map<ResourceLocation, MobScaling.Plan>>(MobCategory.class);
            scaling.forEach((category, plans) -> copy.put(category, Map.copyOf(plans)));
            scaling = Collections.unmodifiableMap(copy);
            defaultScaling = Map.copyOf(defaultScaling);
        }

        /**
         * Convenience form with no suppressions or scaling; it builds the initial current value,
         * for which every scaling lookup falls back to NORMAL.
         */
        public Definitions(
                Map<MobCategory, List<ResourceLocation>> pools,
                Equipment equipment,
                Set<ResourceLocation> ghostMobs,
                Map<ResourceLocation, List<FloorDefinition.RewardEntry>> rewards
        ) {
            this(
                    pools,
                    equipment,
                    ghostMobs,
                    rewards,
                    Set.of(),
                    Map.of(),
                    Map.of(),
                    Map.of()
            );
        }

        /**
         * Adds suppressed spawns; falling-block suppression and both scaling maps stay empty.
         */
        public Definitions(
                Map<MobCategory, List<ResourceLocation>> pools,
                Equipment equipment,
                Set<ResourceLocation> ghostMobs,
                Map<ResourceLocation, List<FloorDefinition.RewardEntry>> rewards,
                Set<ResourceLocation> suppressedSpawns
        ) {
            this(
                    pools,
                    equipment,
                    ghostMobs,
                    rewards,
                    suppressedSpawns,
                    Map.of(),
                    Map.of(),
                    Map.of()
            );
        }

    }

    /**
     * Scaling tables taken out of current, so a caller can keep resolving floors against one
     * reload's data even after another reload swaps current.
     */
    public record ScalingSnapshot(
            Map<MobCategory, Map<ResourceLocation, MobScaling.Plan>> plans,
            Map<MobCategory, MobScaling.Plan> defaults
    ) {
        /**
         * Every lookup resolves to MobScaling.Plan.NORMAL through the fallbacks in at().
         */
        public static final ScalingSnapshot EMPTY = new ScalingSnapshot(Map.of(), Map.of());

        /**
         * Lookup order is the mob's own plan in that category, then the category default, then
         * NORMAL_PLAN; the chosen plan returns NORMAL for floors it does not list. Example: a mob
         * with no plan in COMMON_MOB, whose default lists only floor 3, gets floor 3's values at
         * floor 3 and NORMAL at floor 5.
         */
        public MobScaling.Floor at(MobCategory category, ResourceLocation mob,
                                   int floor) {
            // A null category returns before any map is consulted.
            if (category == null) return MobScaling.Plan.NORMAL;
            var fallback = defaults.getOrDefault(category,
                    MobScaling.Plan.NORMAL_PLAN);
            return plans.getOrDefault(category, Map.of())
                    .getOrDefault(mob, fallback).at(floor);
        }
    }

    /**
     * Volatile, so a Definitions stored by a reload on another thread becomes visible to readers;
     * each accessor reads it once per call.
     */
    private static volatile Definitions current = new Definitions(
            Map.of(), new Equipment(Set.of(), Set.of(), Set.of(), Set.of(), Set.of()),
            Set.of(), Map.of());

    public static Equipment equipment() {
        return current.equipment();
    }

    /**
     * Checks the raw BOSS pool, before availableMob filtering, so a listed boss whose entity type
     * is not registered still counts.
     */
    public static boolean isBoss(ResourceLocation id) {
        return id != null && current.pools().getOrDefault(MobCategory.BOSS, List.of()).contains(id);
    }

    public static boolean isGhostMob(ResourceLocation id) {
        return current.ghostMobs().contains(id);
    }

    /**
     * The set is the union of the suppress_spawned_entities IDs from every category's pool and is
     * not tied to the mob that declared them.
     */
    public static boolean suppressesSpawn(ResourceLocation id) {
        return id != null && current.suppressedSpawns().contains(id);
    }

    /**
     * Keyed by the declaring mob; when that mob appears in several categories, its block sets are
     * merged.
     */
    public static Map<ResourceLocation, Set<ResourceLocation>>
    suppressedFallingBlocks() { return current.suppressedFallingBlocks(); }

    /**
     * When a mob appears in several pools, its rewards are concatenated in category order.
     */
    public static Map<ResourceLocation, List<FloorDefinition.RewardEntry>> rewards() {
        return current.rewards();
    }

    /**
     * Reads current once, so both maps come from the same reload.
     */
    public static ScalingSnapshot scalingSnapshot() {
        var definitions = current;
        return new ScalingSnapshot(definitions.scaling(), definitions.defaultScaling());
    }

    /**
     * Built fresh on each call: it reads MIX_MOBS now and drops every mob that availableMob
     * rejects.
     */
    public static Pools snapshot() {
        return new Pools(AbyssConfig.MIX_MOBS.get(), current.pools())
                .available(MobCatalog::availableMob);
    }

    /**
     * Copies into an insertion-ordered map with unmodifiable inner lists, so mobs keep the order
     * in which the source map yields them.
     */
    private static Map<ResourceLocation, List<FloorDefinition.RewardEntry>>
    immutableRewards(
            Map<ResourceLocation, List<FloorDefinition.RewardEntry>> rewards) {
        Map<ResourceLocation, List<FloorDefinition.RewardEntry>> copy =
                new LinkedHashMap<>();
        rewards.forEach((id, entries) -> copy.put(id, List.copyOf(entries)));
        return Collections.unmodifiableMap(copy);
    }

    /**
     * Same deep copy for set-valued maps; the inner sets do not keep their order after Set.copyOf.
     */
    private static Map<ResourceLocation, Set<ResourceLocation>>
    immutableSets(Map<ResourceLocation, Set<ResourceLocation>> values) {
        Map<ResourceLocation, Set<ResourceLocation>> copy = new LinkedHashMap<>();
        values.forEach((id, entries) -> copy.put(id, Set.copyOf(entries)));
        return Collections.unmodifiableMap(copy);
    }

    /**
     * A mob must be a registered entity type and must not be one of the listed IDs (the player and
     * this mod's key and chest entities), which snapshot() therefore strips from every pool.
     */
    public static boolean availableMob(ResourceLocation id) {
        return ForgeRegistries.ENTITY_TYPES.containsKey(id)
               && !id.toString().equals("minecraft:player")
               && !id.toString().equals("spiral_abyss:key_entity")
               && !id.toString().equals("spiral_abyss:copper_chest")
               && !id.toString().equals("spiral_abyss:iron_chest")
               && !id.toString().equals("spiral_abyss:golden_chest")
               && !id.toString().equals("spiral_abyss:experience_chest")
               && !id.toString().equals("spiral_abyss:reward_chest");
    }

    /**
     * Uses the Forge item registry as the item check and treats the pool as a non-boss pool.
     */
    public static Pool parsePool(JsonArray array) {
        return parsePool(array, ForgeRegistries.ITEMS::containsKey);
    }

    public static Pool parsePool(JsonArray array, Predicate<ResourceLocation> isItem) {
        return parsePool(array, isItem, false);
    }

    /**
     * Boss variant; this is the only path that accepts environment metadata objects.
     */
    public static Pool parseBossPool(JsonArray array, Predicate<ResourceLocation> isItem) {
        return parsePool(array, isItem, true);
    }

    /**
     * Makes two passes over the array: the first takes the optional pool-level scaling object, the
     * second handles plain IDs and mob arrays, so the default applies wherever the object sits. A
     * mob array is [id, entry...], where each entry is a reward ID, a reward object or one
     * metadata object.
     */
    private static Pool parsePool(JsonArray array, Predicate<ResourceLocation> isItem,
                                  boolean bossPool) {
        // LinkedHashSet drops repeated mob IDs and keeps the order of first appearance.
        Set<ResourceLocation> mobs = new LinkedHashSet<>();
        // Records mobs that already have environment metadata, so a second object for the same mob
        // is rejected.
        Set<ResourceLocation> configuredEnvironments = new HashSet<>();
        Set<ResourceLocation> suppressedSpawns = new LinkedHashSet<>();
        Map<ResourceLocation, Set<ResourceLocation>> suppressedFallingBlocks =
                new LinkedHashMap<>();
        Map<ResourceLocation, List<FloorDefinition.RewardEntry>> rewards = new LinkedHashMap<>();
        MobScaling.Plan defaultScaling = MobScaling.Plan.NORMAL_PLAN;
        boolean hasDefaultScaling = false;
        // A pool-level object supplies defaults for every mob in
        // this category, including mobs that appear earlier in the array.
        for (JsonElement value : array) {
            if (!value.isJsonObject()) continue;
            var object = value.getAsJsonObject();
            // Rejects extra keys and any second pool-level object; for example {"scaling": {...},
            // "x": 1} fails.
            if (object.size() != 1 || !object.has("scaling") || hasDefaultScaling) {
                throw new JsonParseException("pool-level object must be one scaling definition");
            }
            // Parsed over NORMAL_PLAN, so floors the object omits resolve to NORMAL.
            defaultScaling = MobScaling.parse(
                    object.get("scaling"), MobScaling.Plan.NORMAL_PLAN);
            hasDefaultScaling = true;
        }
        Map<ResourceLocation, MobScaling.Plan> scaling = new LinkedHashMap<>();
        Set<ResourceLocation> scaled = new HashSet<>();
        for (JsonElement value : array) {
            if (value.isJsonObject()) continue; // consumed above
            JsonArray spec = value.isJsonArray() ? value.getAsJsonArray() : null;
            // A size limit of 65 allows the ID plus 64 entries; an empty array has no ID and is
            // rejected.
            if (spec != null && (spec.size() == 0 || spec.size() > 65)) {
                throw new JsonParseException("A mob array needs an entity ID and at most 64 rewards");
            }
            // A value that is not an array is passed straight to FloorParser.id as a bare mob ID.
            ResourceLocation mob = FloorParser.id(spec == null ? value : spec.get(0));
            mobs.add(mob);
            var mobScale = defaultScaling;
            // Plain IDs skip reward parsing and get their plan in the loop after this one.
            if (spec == null) continue;
            // Creates an empty reward list even for a one-element array, so such a mob appears in
            // rewards with no entries; repeated arrays for one mob append to the same list.
            List<FloorDefinition.RewardEntry> bonuses =
                    rewards.computeIfAbsent(mob, id -> new ArrayList<>());
            for (int index = 1; index < spec.size(); index++) {
                JsonElement reward = spec.get(index);
                if (reward.isJsonPrimitive()) {
                    var id = FloorParser.id(reward);
                    boolean item = isItem.test(id);
                    // A bare reward ID gets 0.05 as its last constructor argument if isItem
                    // accepts it, and 0.25 otherwise; item entries are then passed through
                    // RewardPool.rare.
                    var entry = new FloorDefinition.RewardEntry(id, item, 1, 1, 1,
                            item ? 0.05D : 0.25D);
                    bonuses.add(item ? RewardPool.rare(entry) : entry);
                } else {
                    var object = reward.getAsJsonObject();
                    if (object.has("scaling")) {
                        // A second scaling object is rejected even in a later array for the same
                        // mob. The put below replaces the default an earlier array stored.
                        if (object.size() != 1 || !scaled.add(mob)) {
                            throw new JsonParseException(
                                    "mob scaling must be a separate, unique"
                                            + " metadata object for " + mob);
                        }
                        // Parsed over the pool default, so the mob inherits it per floor and per
                        // field. For example, with a default floor 2 damage of 2.0 and a mob floor
                        // 2 of {health: 3}, floor 2 ends with a health multiplier of 3 and damage
                        // of 2.0.
                        mobScale = MobScaling.parse(
                                object.get("scaling"), defaultScaling);
                        scaling.put(mob, mobScale);
                    } else if (object.has("suppress_spawned_entities")) {
                        if (object.size() != 1) {
                            throw new JsonParseException(
                                    "suppress_spawned_entities must be separate"
                                            + " from reward/environment metadata");
                        }
                        // The IDs go into one pool-wide set, and the owning mob is not recorded.
                        var targets = object.get("suppress_spawned_entities");
                        if (!targets.isJsonArray()
                                || targets.getAsJsonArray().isEmpty()
                                || targets.getAsJsonArray().size() > 64) {
                            throw new JsonParseException(
                                    "suppress_spawned_entities needs 1-64 entity IDs");
                        }
                        for (JsonElement target : targets.getAsJsonArray()) {
                            suppressedSpawns.add(FloorParser.id(target));
                        }
                    } else if (object.has("suppress_falling_blocks")) {
                        if (object.size() != 1) {
                            throw new JsonParseException(
                                    "suppress_falling_blocks must be separate"
                                            + " from reward/environment metadata");
                        }
                        var targets = object.get("suppress_falling_blocks");
                        if (!targets.isJsonArray()
                                || targets.getAsJsonArray().isEmpty()
                                || targets.getAsJsonArray().size() > 64) {
                            throw new JsonParseException(
                                    "suppress_falling_blocks needs 1-64 block IDs");
                        }
                        // Blocks are grouped under the mob, and repeated objects for the same mob
                        // add to one set.
                        var blocks = suppressedFallingBlocks.computeIfAbsent(
                                mob, unused -> new LinkedHashSet<>());
                        for (JsonElement target : targets.getAsJsonArray()) {
                            blocks.add(FloorParser.id(target));
                        }
                    } else if (BossEnvironmentCatalog.isMetadata(object)) {
                        // Environment metadata is only accepted in
                        // mob_pools/boss.json and never creates a reward;
                        // only its field names are checked here.
                        if (!bossPool) throw new JsonParseException(
                                "environment metadata is only supported in mob_pools/boss.json");
                        // Only one environment object is allowed per boss, counted across all of
                        // that boss's arrays.
                        if (!configuredEnvironments.add(mob)) throw new JsonParseException(
                                "duplicate environment for " + mob);
                        for (var key : object.keySet()) {
                            if (!Set.of("environment", "decoration_environment",
                                    "decoration_chance", "decoration_placement",
                                    "entity_place", "block_place").contains(key)) {
                                throw new JsonParseException(
                                        "unknown boss environment metadata field "
                                                + key);
                            }
                        }
                    } else {
                        // Any other object is a reward. Its default chance depends on whether it
                        // has an item key, while RewardPool.rare wrapping follows the parsed
                        // entry's item flag.
                        var entry = FloorParser.rewardEntry(object,
                                object.has("item") ? 0.05D : 0.25D);
                        bonuses.add(entry.item() ? RewardPool.rare(entry) : entry);
                    }
                }
            }
            // putIfAbsent keeps a plan already recorded for this mob.
            scaling.putIfAbsent(mob, mobScale);
        }
        // Mobs listed as plain IDs still get the pool default plan.
        for (var mob : mobs) scaling.putIfAbsent(mob, defaultScaling);
        // At this point scaling holds a plan for every mob, and a mob with no plan of its own has
        // the pool default.
        return new Pool(List.copyOf(mobs), rewards, suppressedSpawns,
                suppressedFallingBlocks, scaling, defaultScaling);
    }

    /**
     * A missing file yields an empty array, so that category simply has no mobs. An unreadable
     * file, or one whose root is not an array, throws a JsonParseException that carries the
     * resource ID.
     */
    private static JsonArray read(ResourceManager manager, String path) {
        var id = ResourceLocation.fromNamespaceAndPath(
                "spiral_abyss", path + ".json");
        Optional<Resource> resource = manager.m_213713_(id);
        if (resource.isEmpty()) return new JsonArray();
        try (Reader reader = resource.get().m_215508_()) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        } catch (Exception ex) {
            throw new JsonParseException("Invalid " + id, ex);
        }
    }

    /**
     * Returns an order-preserving, duplicate-free ID set from mob_types/<key>.json; a missing file
     * gives an empty set.
     */
    private static Set<ResourceLocation> mobType(ResourceManager manager, String key) {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        for (var element : read(manager, "mob_types/" + key)) ids.add(FloorParser.id(element));
        return ids;
    }

    /**
     * Reads all five category pools and the seven mob_types lists in a fixed order; a
     * JsonParseException from any of them propagates out of this method, and no Definitions is
     * returned.
     */
    @Override
    protected Definitions m_5944_(ResourceManager manager, ProfilerFiller profiler) {
        Map<MobCategory, List<ResourceLocation>> pools = new EnumMap<>(MobCategory.class);
        Map<ResourceLocation, List<FloorDefinition.RewardEntry>> rewards = new LinkedHashMap<>();
        Set<ResourceLocation> suppressedSpawns = new LinkedHashSet<>();
        Map<ResourceLocation, Set<ResourceLocation>> suppressedFallingBlocks =
                new LinkedHashMap<>();
        Map<MobCategory, Map<ResourceLocation, MobScaling.Plan>> scaling =
                new EnumMap<>(MobCategory.class);
        Map<MobCategory, MobScaling.Plan> defaultScaling =
                new EnumMap<>(MobCategory.class);
        for (MobCategory category : MobCategory.values()) {
            var poolEntries = read(manager, "mob_pools/" + category.key());
            // Only BOSS goes through parseBossPool, so environment metadata in any other
            // category's file throws.
            var pool = category == MobCategory.BOSS
                    ? parseBossPool(poolEntries,
                            ForgeRegistries.ITEMS::containsKey)
                    : parsePool(poolEntries,
                            ForgeRegistries.ITEMS::containsKey);
            pools.put(category, pool.mobs());
            // Scaling stays per category, so the same mob can scale differently in two pools,
            // unlike rewards, which merge.
            scaling.put(category, pool.scaling());
            defaultScaling.put(category, pool.defaultScaling());
            suppressedSpawns.addAll(pool.suppressedSpawns());
            pool.suppressedFallingBlocks().forEach((id, blocks) ->
                    suppressedFallingBlocks.computeIfAbsent(
                            id, unused -> new LinkedHashSet<>()).addAll(blocks));
            pool.rewards().forEach((id, entries) ->
                    rewards.computeIfAbsent(id, unused -> new ArrayList<>()).addAll(entries));
        }
        return new Definitions(pools,
                new Equipment(mobType(manager, "armor_mobs"), mobType(manager, "melee_mobs"),
                        mobType(manager, "bow_users"), mobType(manager, "crossbow_users"),
                        mobType(manager, "trident_users"), mobType(manager, "ranged_mobs")),
                mobType(manager, "ghost_mobs"), rewards, suppressedSpawns,
                suppressedFallingBlocks, scaling, defaultScaling);
    }

    /**
     * Publishes the new Definitions and then only logs mobs that availableMob rejects; these stay
     * in pools and are dropped later by snapshot().
     */
    @Override
    protected void m_5787_(Definitions definitions, ResourceManager manager, ProfilerFiller profiler) {
        current = definitions;
        definitions.pools().forEach((category, ids) -> ids.stream()
                .filter(id -> !availableMob(id))
                .forEach(id -> LogUtils.getLogger().warn(
                        "Ignoring unavailable or forbidden Abyss {} mob: {}", category.key(), id)));
    }
}
