/*
 * Turns a floor's JSON object and its per-wave JSON objects into a FloorDefinition, rejecting
 * anything malformed with a JsonParseException. parse checks the floor number and wave count,
 * reads the challenge tiers through challenges, and builds reward entries with rewardEntry. It
 * then walks the waves in key order. Each wave either names wave types, which are looked up in a
 * map of WaveType objects that waveType and groups built beforehand, or gives category counts plus
 * bosses. The helpers integer, id, array and object report every shape error through require, and
 * wave and wave-type errors are rethrown with the data file path in front.
 */
package com.elrevan.spiral_abyss.encounter.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.elrevan.spiral_abyss.encounter.BossWavePolicy;
import com.elrevan.spiral_abyss.encounter.WaveChallenges;
import com.elrevan.spiral_abyss.encounter.challenge.Challenge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

/** Strict parser for floor and wave_n.json definitions; invalid entries throw a JsonParseException. */
public final class FloorParser {
    /**
     * Upper bound for floor numbers accepted by parse.
     */
    public static final int MAX_FLOORS = 6;
    private FloorParser() {}

    /**
     * Passes an empty wave-type map, so any wave that uses wave_types fails as an unknown type.
     */
    public static FloorDefinition parse(int number, JsonObject floor, SortedMap<Integer, JsonObject> waves) {
        return parse(number, floor, waves, Map.of());
    }

    /**
     * The waves keys are wave numbers; waveTypes maps ids to WaveType objects that were parsed
     * earlier and are only read here.
     */
    public static FloorDefinition parse(int number, JsonObject floor, SortedMap<Integer, JsonObject> waves,
            Map<ResourceLocation, FloorDefinition.WaveType> waveTypes) {
        require(number >= 1 && number <= MAX_FLOORS, "floor number must be 1..6");
        require(waves.size() == WaveChallenges.WAVE_COUNT, "a challenge floor needs exactly three waves");
        // The challenge field is mandatory: object() rejects a missing value with "challenge must
        // be an object".
        Map<Challenge.Difficulty, List<Challenge.Type>> challenge = challenges(floor.get("challenge"));
        require(!floor.has("health_scale") && !floor.has("damage_scale"), "health_scale and damage_scale belong in mob_pools scaling metadata");
        // Transition delay and time limit are taken from WaveChallenges constants, not read from
        // the JSON.
        int delay = WaveChallenges.TRANSITION_TICKS, limit = WaveChallenges.TIME_LIMIT_TICKS;
        // A missing rewards field acts as an empty object, so rolls and experience fall back to
        // their defaults.
        JsonObject loot = floor.has("rewards") ? object(floor.get("rewards"), "rewards") : new JsonObject();
        List<FloorDefinition.RewardEntry> entries = new ArrayList<>();
        // Each loot_tables string becomes a loot-table entry (item false) with count 1..1, weight
        // 1 and chance 1.0.
        if (loot.has("loot_tables")) for (JsonElement table : array(loot.get("loot_tables"), "loot_tables")) entries.add(new FloorDefinition.RewardEntry(id(table), false, 1, 1, 1, 1.0));
        if (loot.has("entries")) for (JsonElement entryValue : array(loot.get("entries"), "entries")) { JsonObject entry = object(entryValue, "reward entry"); entries.add(rewardEntry(entry, 1.0)); }
        // The cap covers both sources combined; 40 tables plus 30 entries gives 70 and fails.
        require(entries.size() <= 64, "at most 64 reward entries are allowed");
        // The default depends on the entries: none gives 0 rolls, otherwise 1. An explicit value
        // must be 0..100.
        int rolls = integer(loot, "rolls", entries.isEmpty() ? 0 : 1, 0, 100);
        int experience = integer(loot, "experience", 0, 0, 100_000);
        List<FloorDefinition.Wave> parsed = new ArrayList<>();
        int floorEnemies = 0;
        for (var entry : waves.entrySet()) {
            // A SortedMap iterates in ascending order, so each key must equal its position; keys
            // {1,2,4} fail at 4 because 3 is expected.
            require(entry.getKey() == parsed.size() + 1, "wave files must be consecutive, starting at wave_1.json");
            try {
                JsonObject wave = entry.getValue();
                List<FloorDefinition.Enemy> enemies = new ArrayList<>();
                Map<MobCategory, Integer> categories = new EnumMap<>(MobCategory.class);
                int count = 0;
                // Each category count is 0..128 and defaults to 0. Zero counts are left out of the
                // map but still pass through the sum.
                for (MobCategory category : MobCategory.values()) {
                    int amount = integer(wave, category.key(), 0, 0, 128);
                    if (amount > 0) categories.put(category, amount);
                    count += amount;
                }
                // Whitelist of wave keys. total_time is accepted but not read by this method.
                Set<String> known = new HashSet<>(List.of("total_time", "bosses", "wave_types"));
                for (MobCategory category : MobCategory.values()) known.add(category.key());
                // The unknown-key check runs before the wave_types branch, so a mistyped key fails
                // in either wave form.
                for (String key : wave.keySet()) require(known.contains(key), "unknown wave field: " + key);
                if (wave.has("wave_types")) {
                    // The check uses presence, not value, so a category key set to 0 still
                    // conflicts with wave_types.
                    require(Arrays.stream(MobCategory.values()).noneMatch(category -> wave.has(category.key())) && !wave.has("bosses"), "wave_types cannot be combined with category counts or bosses");
                    JsonArray names = array(wave.get("wave_types"), "wave_types");
                    require(names.size() > 0 && names.size() <= 64, "wave_types needs 1..64 distinct type names");
                    List<FloorDefinition.WaveType> choices = new ArrayList<>(); Set<ResourceLocation> seen = new HashSet<>();
                    for (JsonElement name : names) {
                        // Duplicates are detected after namespace defaulting, so "x" and
                        // "spiral_abyss:x" count as the same type.
                        ResourceLocation typeId = waveTypeId(name); require(seen.add(typeId), "duplicate wave type: " + typeId);
                        require(waveTypes.containsKey(typeId), "unknown or invalid wave type: " + typeId); choices.add(waveTypes.get(typeId));
                    }
                    FloorDefinition.Wave parsedWave = new FloorDefinition.Wave(Map.of(), List.of(), choices);
                    // The wave-type form adds the wave's minimumEnemies() to the floor total and
                    // skips the category and boss path through continue.
                    BossWavePolicy.validate(number, entry.getKey(), parsedWave); floorEnemies += parsedWave.minimumEnemies(); parsed.add(parsedWave); continue;
                }
                // With no bosses field the loop runs over an empty array.
                for (JsonElement boss : wave.has("bosses") ? array(wave.get("bosses"), "bosses") : new JsonArray()) {
                    ResourceLocation mobId; int amount = 1;
                    // A boss is either a bare id string (count 1) or an object with id and an
                    // optional count of 1..128.
                    if (boss.isJsonPrimitive()) mobId = id(boss); else { JsonObject bossEntry = object(boss, "boss entry"); mobId = id(bossEntry.get("id")); amount = integer(bossEntry, "count", 1, 1, 128); }
                    // The id must be registered in the Forge entity registry, and the next check
                    // rejects the entity type it is compared against.
                    require(ForgeRegistries.ENTITY_TYPES.containsKey(mobId), "unknown mob id: " + mobId);
                    require(ForgeRegistries.ENTITY_TYPES.getValue(mobId) != EntityType.f_20532_, "players cannot be wave enemies");
                    // The mod's own key and chest entities are rejected as enemies.
                    require(!mobId.equals(ResourceLocation.fromNamespaceAndPath("spiral_abyss", "key_entity")) && !mobId.equals(ResourceLocation.fromNamespaceAndPath("spiral_abyss", "reward_chest")) && !mobId.equals(ResourceLocation.fromNamespaceAndPath("spiral_abyss", "copper_chest")) && !mobId.equals(ResourceLocation.fromNamespaceAndPath("spiral_abyss", "iron_chest")) && !mobId.equals(ResourceLocation.fromNamespaceAndPath("spiral_abyss", "golden_chest")) && !mobId.equals(ResourceLocation.fromNamespaceAndPath("spiral_abyss", "experience_chest")), "arena furniture cannot be a wave enemy");
                    enemies.add(new FloorDefinition.Enemy(mobId, amount)); count += amount;
                }
                // Category counts and boss counts are summed together; categories totalling 100
                // plus a boss with count 40 give 140 and fail.
                require(count > 0 && count <= 128, "each wave needs 1..128 mobs");
                floorEnemies += count;
                FloorDefinition.Wave parsedWave = new FloorDefinition.Wave(categories, enemies);
                BossWavePolicy.validate(number, entry.getKey(), parsedWave); parsed.add(parsedWave);
            } catch (IllegalArgumentException | JsonParseException exception) {
                throw new JsonParseException("data/spiral_abyss/floor_" + number + "/wave_" + entry.getKey() + ".json: " + exception.getMessage(), exception);
            }
        }
        // True only when every parsed wave reports bossOnly().
        boolean bossOnly = parsed.stream().allMatch(FloorDefinition.Wave::bossOnly);
        // The total-mob minimum applies only when no wave uses wave_types and not all waves are
        // boss-only; three waves of 10 mobs (30) fail, while 31 mobs pass.
        require(parsed.stream().anyMatch(parsedWave -> !parsedWave.waveTypes().isEmpty()) || bossOnly || floorEnemies > 30, "ordinary legacy floors need at least 31 mobs in total");
        return new FloorDefinition(number, limit, delay, new FloorDefinition.Rewards(entries, rolls, experience), parsed, challenge);
    }

    /**
     * Reads each Difficulty's list of challenge names. Unknown tier keys are rejected, and a
     * missing tier fails in array() because object.get returns null.
     */
    public static Map<Challenge.Difficulty, List<Challenge.Type>> challenges(JsonElement value) {
        JsonObject object = object(value, "challenge"); for (String key : object.keySet()) require(Set.of("easy", "medium", "hard").contains(key), "unknown challenge tier: " + key);
        EnumMap<Challenge.Difficulty, List<Challenge.Type>> result = new EnumMap<>(Challenge.Difficulty.class);
        // Each list must hold 1 to as many entries as there are Challenge.Type values, each a
        // string matching a Type key, with no repeats; ["x","x"] fails as a duplicate. Lists are
        // stored as immutable copies.
        for (Challenge.Difficulty difficulty : Challenge.Difficulty.values()) { String field = "challenge." + difficulty.key(); JsonArray list = array(object.get(difficulty.key()), field); require(list.size() > 0 && list.size() <= Challenge.Type.values().length, field + " needs a nonempty list of distinct challenge names"); List<Challenge.Type> types = new ArrayList<>(); for (JsonElement item : list) { require(item.isJsonPrimitive() && item.getAsJsonPrimitive().isString(), field + " entries must be challenge names"); Challenge.Type type = Arrays.stream(Challenge.Type.values()).filter(candidate -> candidate.key().equals(item.getAsString())).findFirst().orElseThrow(() -> new JsonParseException(field + ": unknown challenge " + item)); require(!types.contains(type), field + ": duplicate challenge " + type.key()); types.add(type); } result.put(difficulty, List.copyOf(types)); }
        // Returns an immutable copy of the tier map.
        return Map.copyOf(result);
    }

    /** data/<namespace>/wave_types/<path>.json: either groups or ordered sequence, never both. */
    public static FloorDefinition.WaveType waveType(ResourceLocation id, JsonObject object) {
        // Any JsonParseException inside is rethrown with the id and the file path built from it.
        try {
            for (String key : object.keySet()) require(Set.of("groups", "sequence", "tier").contains(key), "unknown wave type field: " + key + "=" + object.get(key));
            // `!=` on two booleans acts as exclusive or: exactly one of groups and sequence must
            // be present.
            require(object.has("groups") != object.has("sequence"), "provide exactly one of groups or sequence");
            // tier defaults to 1 and must be 1..7.
            int tier = integer(object, "tier", 1, 1, 7); List<FloorDefinition.WaveStage> stages = new ArrayList<>();
            // In groups form each group becomes its own one-group stage, so three groups give
            // three stages. In sequence form each stage object carries its own groups list, and
            // only the groups key is allowed in it.
            if (object.has("groups")) for (var group : groups(object.get("groups"), "groups")) stages.add(new FloorDefinition.WaveStage(List.of(group)));
            else { JsonArray sequence = array(object.get("sequence"), "sequence"); require(sequence.size() > 0 && sequence.size() <= 128, "sequence needs 1..128 stages; got " + sequence.size()); for (int i = 0; i < sequence.size(); i++) { JsonObject stage = object(sequence.get(i), "sequence[" + i + "]"); for (String key : stage.keySet()) require(key.equals("groups"), "unknown sequence[" + i + "] field: " + key + "=" + stage.get(key)); stages.add(new FloorDefinition.WaveStage(groups(stage.get("groups"), "sequence[" + i + "].groups"))); } }
            // Only the upper bound of the total count is checked here; the cap of 128 matches the
            // per-wave cap in parse.
            FloorDefinition.WaveType result = new FloorDefinition.WaveType(id, stages, tier); require(result.count() <= 128, "wave type total count must be 1..128; got " + result.count()); return result;
        } catch (JsonParseException exception) {
            throw new JsonParseException(id + " (data/" + id.m_135827_() + "/wave_types/" + id.m_135815_() + ".json): " + exception.getMessage(), exception);
        }
    }

    /**
     * Parses 1..128 group objects, each with a required category and count and an optional role
     * that defaults to CombatRole.ANY. Every error message carries the element path, e.g.
     * "sequence[2].groups[0]".
     */
    private static List<FloorDefinition.WaveGroup> groups(JsonElement value, String path) {
        JsonArray groups = array(value, path); require(groups.size() > 0 && groups.size() <= 128, path + " needs 1..128 groups; got " + groups.size());
        List<FloorDefinition.WaveGroup> parsed = new ArrayList<>();
        for (int index = 0; index < groups.size(); index++) {
            String item = path + "[" + index + "]"; JsonObject group = object(groups.get(index), item); for (String key : group.keySet()) require(Set.of("category", "count", "role").contains(key), item + ": unknown field " + key + "=" + group.get(key));
            require(group.has("category") && group.get("category").isJsonPrimitive() && group.get("category").getAsJsonPrimitive().isString(), item + ".category must be a string; got " + group.get("category"));
            MobCategory category = Arrays.stream(MobCategory.values()).filter(candidate -> candidate.key().equals(group.get("category").getAsString())).findFirst().orElseThrow(() -> new JsonParseException(item + ".category unknown: " + group.get("category")));
            // count is required explicitly, so the fallback of 1 given to integer never applies.
            // The rethrow adds the item path and the raw value.
            require(group.has("count"), item + " needs count"); int count; try { count = integer(group, "count", 1, 1, 128); } catch (JsonParseException exception) { throw new JsonParseException(item + ".count=" + group.get("count") + ": " + exception.getMessage()); }
            // role must be a string matching a CombatRole key.
            CombatRole role = CombatRole.ANY; if (group.has("role")) { JsonElement roleValue = group.get("role"); require(roleValue.isJsonPrimitive() && roleValue.getAsJsonPrimitive().isString(), item + ".role must be melee, ranged or any; got " + roleValue); role = Arrays.stream(CombatRole.values()).filter(candidate -> candidate.key().equals(roleValue.getAsString())).findFirst().orElseThrow(() -> new JsonParseException(item + ".role unknown: " + roleValue)); }
            parsed.add(new FloorDefinition.WaveGroup(category, count, role));
        }
        return parsed;
    }
    /**
     * A name without a colon is placed in the spiral_abyss namespace using its parsed path, so
     * "ambush" becomes spiral_abyss:ambush. A name with a colon keeps its own namespace.
     */
    private static ResourceLocation waveTypeId(JsonElement value) { ResourceLocation id = id(value); return value.getAsString().contains(":") ? id : ResourceLocation.fromNamespaceAndPath("spiral_abyss", id.m_135815_()); }
    /**
     * Exactly one of item or loot_table must be present. defaultChance is used when chance is
     * absent.
     */
    public static FloorDefinition.RewardEntry rewardEntry(JsonObject object, double defaultChance) {
        require(object.has("item") != object.has("loot_table"), "reward needs exactly one of item or loot_table");
        boolean item = object.has("item");
        ResourceLocation id = id(object.get(item ? "item" : "loot_table"));
        // count is shorthand for min_count, which defaults to it (or to 1). max_count defaults to
        // min and must be at least min. So {"count":3} gives 3..3, and
        // {"min_count":2,"max_count":1} fails.
        int min = integer(object, "min_count", integer(object, "count", 1, 1, 4_096), 1, 4_096), max = integer(object, "max_count", min, min, 4_096), weight = integer(object, "weight", 1, 1, 10_000); double chance = defaultChance;
        // chance must be a finite JSON number in 0..1; strings and NaN are rejected.
        if (object.has("chance")) { JsonElement chanceValue = object.get("chance"); require(chanceValue.isJsonPrimitive() && chanceValue.getAsJsonPrimitive().isNumber(), "chance must be a number"); chance = chanceValue.getAsDouble(); require(Double.isFinite(chance) && chance >= 0 && chance <= 1, "chance must be 0..1"); }
        Map<ResourceLocation, Integer> enchantments = new LinkedHashMap<>();
        if (object.has("enchantment")) {
            // Enchantments are only allowed on item rewards.
            require(item, "enchantment is only supported on item rewards; use loot-table functions for tables");
            JsonObject configured = object(object.get("enchantment"), "enchantment");
            require(configured.size() <= 64, "at most 64 reward enchantments are allowed");
            for (var entry : configured.entrySet()) {
                // Keys are wrapped in a JsonPrimitive so that id() validates them. Two keys that
                // parse to the same id are rejected, and each level must be 1..255.
                ResourceLocation enchantment = id(new JsonPrimitive(entry.getKey()));
                require(!enchantments.containsKey(enchantment), "duplicate reward enchantment: " + enchantment);
                enchantments.put(enchantment, integer(configured, entry.getKey(), 1, 1, 255));
            }
        }
        return new FloorDefinition.RewardEntry(id, item, min, max, weight, chance, false, enchantments);
    }
    /**
     * An absent key returns the fallback without a range check. A present value must be a JSON
     * number with no fractional part inside min..max, so 3.0 passes, while 3.5 and "3" fail.
     */
    private static int integer(JsonObject object, String key, int fallback, int min, int max) { if (!object.has(key)) return fallback; JsonElement value = object.get(key); require(value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber(), key + "=" + value + " must be an integer"); double number = value.getAsDouble(); require(Double.isFinite(number) && number == Math.rint(number) && number >= min && number <= max, key + "=" + value + " must be an integer in " + min + ".." + max); return (int) number; }
    /**
     * Accepts only string primitives; a null parse result is reported as an invalid id.
     */
    public static ResourceLocation id(JsonElement value) { require(value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString(), "resource ids must be strings"); ResourceLocation parsed = ResourceLocation.m_135820_(value.getAsString()); require(parsed != null, "invalid resource id: " + value); return parsed; }
    private static JsonArray array(JsonElement value, String name) { require(value != null && value.isJsonArray(), name + " must be an array"); return value.getAsJsonArray(); }
    private static JsonObject object(JsonElement value, String name) { require(value != null && value.isJsonObject(), name + " must be an object"); return value.getAsJsonObject(); }
    /**
     * The single point where validation failures become JsonParseException.
     */
    private static void require(boolean condition, String message) { if (!condition) throw new JsonParseException(message); }
}
