/*
 * Loads boss arena environment profiles from JSON data during a resource reload and publishes them
 * as one static map keyed by boss entity id. Each file under boss_environments is checked by
 * parse, and its profile is stored once for every entity id it lists. A single pool file is then
 * read, and its metadata objects are applied per entity by poolEnvironment on top of any profile
 * already loaded for that entity. Readers call get or snapshot, which see whichever map the last
 * finished reload stored in the volatile field.
 */
package com.elrevan.spiral_abyss.boss_enviroment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.elrevan.spiral_abyss.encounter.data.FloorParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class BossEnvironmentCatalog extends SimplePreparableReloadListener<Map<ResourceLocation, BossEnvironmentCatalog.Profile>> {
    /**
     * Pillar settings come from parse, where the counts are kept within 1..5 and the heights
     * within 1..32, with each maximum at least its minimum.
     */
    public record Pillars(BlockState block, int minimum, int maximum,
            int minHeight, int maxHeight, boolean crystals) {}
    public record Profile(ResourceLocation id, List<BlockState> palette, int radius, int height,
            int patches, int ticks, BlockState hazard, double hazardChance, Pillars pillars,
            List<BlockState> decorations, boolean snowDirt, int waterDepth, List<EnvironmentPlacements.Entry> entities,
            List<EnvironmentPlacements.Entry> blocks) {
        /**
         * The lists are copied into unmodifiable lists, so changing the caller's lists later does
         * not affect the profile, and a null element fails here.
         */
        public Profile {
            palette = List.copyOf(palette);
            decorations = List.copyOf(decorations);
            entities = List.copyOf(entities);
            blocks = List.copyOf(blocks);
        }
        /**
         * Shorter constructors fill the trailing fields with defaults: water depth 0, no entity or
         * block placements, and snowDirt false.
         */
        public Profile(ResourceLocation id, List<BlockState> palette, int radius, int height,
                int patches, int ticks, BlockState hazard, double hazardChance, Pillars pillars,
                List<BlockState> decorations, boolean snowDirt) {
            this(id, palette, radius, height, patches, ticks, hazard, hazardChance,
                pillars, decorations, snowDirt, 0, List.of(), List.of());
        }
        public Profile(ResourceLocation id, List<BlockState> palette, int radius, int height,
                int patches, int ticks, BlockState hazard, double hazardChance, Pillars pillars,
                List<BlockState> decorations) { this(id, palette, radius, height, patches, ticks,
                    hazard, hazardChance, pillars, decorations, false); }
        /**
         * With no decoration list given, the hazard, when present, becomes the only decoration.
         */
        public Profile(ResourceLocation id, List<BlockState> palette, int radius, int height,
                int patches, int ticks, BlockState hazard, double hazardChance, Pillars pillars) {
            this(id, palette, radius, height, patches, ticks, hazard, hazardChance, pillars,
                hazard == null ? List.of() : List.of(hazard));
        }
        /**
         * True as soon as there is at least one entity or block placement.
         */
        public boolean centered() { return !entities.isEmpty() || !blocks.isEmpty(); }
    }
    /**
     * Starts empty, so get returns null for every id until a reload has stored a map.
     */
    private static volatile Map<ResourceLocation, Profile> profiles = Map.of();
    public static Profile get(ResourceLocation id) { return profiles.get(id); }
    /**
     * Hands out the stored map itself, which is the immutable copy made at the end of m_5944_ once
     * a reload has run.
     */
    public static Map<ResourceLocation, Profile> snapshot() { return profiles; }

    /**
     * Builds the complete map off to the side and returns it without touching the static field;
     * m_5787_ stores it afterwards.
     */
    @Override protected Map<ResourceLocation, Profile> m_5944_(ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, Profile> result = new TreeMap<>();
        Set<ResourceLocation> claimed = new HashSet<>();
        // Only resources ending in .json are read, and they are handled in sorted key order, so
        // when two files claim the same entity the one that sorts first always keeps it.
        manager.m_214159_("boss_environments", location -> location.m_135815_().endsWith(".json"))
            .entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry -> {
                // Any failure in this block, whether bad JSON, a failed check or a duplicate, is
                // logged and skips the whole file. Nothing from the file is stored, because puts
                // happen only after every check has passed.
                try (Reader reader = entry.getValue().m_215508_()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    Profile profile = parse(entry.getKey(), json);
                    Set<ResourceLocation> ids = new HashSet<>();
                    // parse has already required a non-empty entities array. Repeating an id
                    // inside one file is an error.
                    for (var value : json.getAsJsonArray("entities")) {
                        if (!ids.add(FloorParser.id(value))) throw new JsonParseException("duplicate entity ID in profile");
                    }
                    for (ResourceLocation id : ids) if (claimed.contains(id))
                        throw new JsonParseException("duplicate boss environment entity " + id);
                    // Every entity id in the file maps to the same Profile instance.
                    ids.forEach(id -> result.put(id, profile));
                    claimed.addAll(ids);
                } catch (Exception e) {
                    LogUtils.getLogger().error("Invalid boss environment {}: {}", entry.getKey(), e.getMessage());
                }
            });
        // Runs after all files are loaded, so pool metadata can build on the file profiles.
        overlayBossPool(manager, result);
        // The copy is immutable, and the TreeMap ordering is not kept.
        return Map.copyOf(result);
    }

    /**
     * Stores the map built by m_5944_ in one assignment, which readers pick up through the
     * volatile field.
     */
    @Override protected void m_5787_(Map<ResourceLocation, Profile> loaded, ResourceManager manager, ProfilerFiller profiler) {
        profiles = loaded;
    }

    /**
     * Checks every field strictly and throws JsonParseException on the first problem. The entities
     * list is only checked here; the caller reads it to decide the map keys.
     */
    public static Profile parse(ResourceLocation id, JsonObject json) {
        Set<String> allowed = Set.of("entities", "palette", "radius", "height", "patches", "animation_ticks", "hazard", "hazard_chance", "pillars");
        for (String key : json.keySet()) if (!allowed.contains(key)) throw new JsonParseException("unknown field " + key);
        if (!json.has("entities") || json.getAsJsonArray("entities").isEmpty()) throw new JsonParseException("entities needs at least one entity ID");
        List<BlockState> palette = new ArrayList<>();
        for (var entry : json.getAsJsonArray("palette")) palette.add(block(entry));
        // Palette entries use terrain rules, so bush blocks are rejected here.
        if (palette.isEmpty() || palette.size() > 16) throw new JsonParseException("palette needs 1..16 installed non-air blocks");
        // The hazard uses decoration rules, so a bush block is allowed.
        BlockState hazard = json.has("hazard") ? block(json.get("hazard"), true) : null;
        double chance = json.has("hazard_chance") ? json.get("hazard_chance").getAsDouble() : 0.0;
        if (!Double.isFinite(chance) || chance < 0.0 || chance > 1.0)
            throw new JsonParseException("hazard_chance must be 0..1");
        Pillars pillars = null; if (json.has("pillars")) {
            JsonObject object = json.getAsJsonObject("pillars"); for (String key : object.keySet())
                if (!Set.of("block", "min_count", "max_count", "min_height", "max_height", "healing_crystals").contains(key))
                    throw new JsonParseException("unknown pillar field " + key);
            // The minimum is read first because it becomes the lower bound for the maximum. For
            // example, min_height 30 with no max_height fails, since the default 26 is below 30.
            int minCount = integer(object, "min_count", 4, 1, 5);
            int minHeight = integer(object, "min_height", 18, 1, 32);
            pillars = new Pillars(block(object.get("block")), minCount, integer(object, "max_count", 5, minCount, 5),
                minHeight, integer(object, "max_height", 26, minHeight, 32),
                object.has("healing_crystals") && object.get("healing_crystals").getAsBoolean());
        }
        // Defaults are radius 32, height 3, patches 14 and ticks 100. With the nine-argument
        // constructor, the hazard becomes the only decoration and there are no placements.
        return new Profile(id, palette, integer(json, "radius", 32, 12, 32), integer(json, "height", 3, 1, 4),
            integer(json, "patches", 14, 1, 32), integer(json, "animation_ticks", 100, 1, 100), hazard, chance, pillars);
    }

    /**
     * Reads a top-level array of rows. Element 0 of each row is the entity id, and any later
     * object holding a metadata key describes that entity's environment.
     */
    private static void overlayBossPool(ResourceManager manager, Map<ResourceLocation, Profile> result) {
        ResourceLocation pool = ResourceLocation.fromNamespaceAndPath("spiral_abyss", "mob_pools/boss.json");
        // A missing pool file is not an error; the file profiles stay as they are.
        Optional<Resource> resource = manager.m_213713_(pool); if (resource.isEmpty()) return;
        try (Reader reader = resource.get().m_215508_()) {
            JsonArray entries = JsonParser.parseReader(reader).getAsJsonArray(); Set<ResourceLocation> seen = new HashSet<>();
            for (var value : entries) {
                // Rows that are not arrays, or are empty, are skipped without logging.
                if (!value.isJsonArray() || value.getAsJsonArray().isEmpty()) continue; JsonArray row = value.getAsJsonArray();
                ResourceLocation entity = FloorParser.id(row.get(0));
                for (int index = 1; index < row.size(); index++) {
                    // Objects without any metadata key are skipped, so rows can hold other kinds
                    // of data.
                    var metadata = row.get(index); if (!metadata.isJsonObject() || !isMetadata(metadata.getAsJsonObject())) continue;
                    // An entity may get one environment across the whole pool. A second one throws
                    // to the outer catch, which stops the rest of the pool, but entries already
                    // put are kept.
                    if (!seen.add(entity)) throw new JsonParseException("duplicate environment for " + entity);
                    // The current map entry, if any, is passed as the base to overlay. A failure
                    // here only skips this entity.
                    try { result.put(entity, poolEnvironment(entity, metadata.getAsJsonObject(), result.get(entity))); }
                    catch (Exception e) { LogUtils.getLogger().error("Invalid boss environment in {} for {}: {}", pool, entity, e.getMessage()); }
                }
            }
        } catch (Exception e) { LogUtils.getLogger().error("Invalid boss environment metadata in {}: {}", pool, e.getMessage()); }
    }

    public static boolean isMetadata(JsonObject object) {
        return object.has("environment") || object.has("decoration_environment")
            || object.has("entity_place") || object.has("block_place");
    }

    /**
     * Accepts two shapes. The first is an environment object standing alone, used as is. The
     * second is flat shorthand fields rebuilt into that same shape. Fields not given keep the base
     * profile's values, or the parse defaults when base is null.
     */
    public static Profile poolEnvironment(ResourceLocation entity, JsonObject metadata, Profile base) {
        JsonElement environment = metadata.get("environment"); JsonObject json;
        if (environment != null && environment.isJsonObject()) {
            // An object-valued environment must be the only key in the metadata.
            if (metadata.size() != 1) throw new JsonParseException("advanced environment object cannot have sibling decoration fields");
            json = environment.getAsJsonObject();
        }
        else {
            for (String key : metadata.keySet()) if (!Set.of("environment", "decoration_environment",
                "decoration_chance", "decoration_placement", "entity_place", "block_place").contains(key))
                throw new JsonParseException("unknown boss environment metadata field " + key);
            // In shorthand, a non-object environment value is read as the terrain block list.
            json = new JsonObject(); if (environment != null) json.add("terrain_blocks", environment);
            for (String key : List.of("entity_place", "block_place")) if (metadata.has(key)) json.add(key, metadata.get(key));
            if (metadata.has("decoration_environment")) {
                JsonObject decoration = new JsonObject(); decoration.add("blocks", metadata.get("decoration_environment"));
                if (metadata.has("decoration_chance")) decoration.add("chance", metadata.get("decoration_chance"));
                if (metadata.has("decoration_placement")) decoration.add("placement", metadata.get("decoration_placement"));
                json.add("decoration_environment", decoration);
            } else if (metadata.has("decoration_chance") || metadata.has("decoration_placement"))
                throw new JsonParseException("decoration_environment is required for decoration chance/placement");
        }
        for (String key : json.keySet()) if (!Set.of("terrain_blocks", "decoration_environment",
                "entity_place", "block_place").contains(key)) throw new JsonParseException("unknown environment field " + key);
        // The base palette is kept unless terrain blocks are given.
        List<BlockState> palette = base == null ? List.of() : base.palette();
        if (json.has("terrain_blocks")) {
            List<BlockState> terrain = new ArrayList<>(); JsonArray array = blockList(json.get("terrain_blocks"));
            if (array.size() > 16) throw new JsonParseException("terrain_blocks supports at most 16 blocks");
            // Bad terrain entries are logged and dropped one at a time. For example, with a known
            // block followed by an unknown one, the palette becomes just the first block.
            for (var value : array) try { terrain.add(block(value)); } catch (JsonParseException e) {
                LogUtils.getLogger().warn("Ignoring boss terrain for {}: {}", entity, e.getMessage()); }
            // If every entry was dropped, the base palette is kept; this is an error only when
            // there is no base palette to fall back on.
            if (!terrain.isEmpty()) palette = terrain;
            else if (palette.isEmpty()) throw new JsonParseException("terrain_blocks has no installed stable blocks");
        }
        List<BlockState> decorations = base == null ? List.of() : base.decorations();
        boolean snowDirt = base != null && base.snowDirt();
        int waterDepth = base == null ? 0 : base.waterDepth();
        double chance = base == null ? 0.0 : base.hazardChance();
        if (json.has("decoration_environment")) {
            JsonObject object = json.getAsJsonObject("decoration_environment");
            for (String key : object.keySet()) if (!Set.of("blocks", "chance", "placement").contains(key))
                throw new JsonParseException("unknown decoration_environment field " + key);
            if (!object.has("blocks")) throw new JsonParseException("decoration_environment requires blocks");
            List<BlockState> proposed = new ArrayList<>(); JsonArray array = blockList(object.get("blocks"));
            if (array.size() > 16) throw new JsonParseException("decoration_environment supports at most 16 blocks");
            // A decoration section replaces the base's snow and water settings, so both are reset
            // before the entries are read.
            snowDirt = false; waterDepth = 0; for (var value : array) {
                // The namespace text is removed so that names with or without it match the water
                // presets. Non-string entries yield an empty name and fall through to the block
                // check.
                String name = value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                    ? value.getAsString().replace("spiral_abyss:", "") : "";
                // Water and snow_dirt presets are special entries that must stand alone
                if (Set.of("full_water", "half_water").contains(name)) {
                    if (array.size() != 1) throw new JsonParseException("Water must be the only decoration_environment entry");
                    // Full water gives depth 120 and half water gives 15.
                    waterDepth = name.equals("full_water") ? 120 : 15;
                } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                        && Set.of("snow_dirt", "spiral_abyss:snow_dirt").contains(value.getAsString())) {
                    if (array.size() != 1) throw new JsonParseException("snow_dirt must be the only decoration_environment entry");
                    snowDirt = true;
                } else try { proposed.add(block(value, true)); }
                catch (JsonParseException e) { LogUtils.getLogger().warn("Ignoring boss decoration for {}: {}; keeping its terrain", entity, e.getMessage()); }
            }
            String placement = object.has("placement") ? object.get("placement").getAsString() : "surface";
            if (!placement.equals("surface")) throw new JsonParseException("decoration_environment placement must be surface");
            // When a decoration section is present, its chance replaces the base hazard chance,
            // defaulting to 0.08 rather than 0.
            chance = object.has("chance") ? object.get("chance").getAsDouble() : 0.08;
            if (!Double.isFinite(chance) || chance < 0 || chance > 1) throw new JsonParseException("decoration chance must be 0..1");
            decorations = proposed;
        }
        // Snow dirt overrides any terrain palette with one fixed block's default state.
        if (snowDirt) palette = List.of(Blocks.f_50493_.m_49966_());
        int radius = base == null ? 32 : base.radius(); int height = base == null ? 3 : base.height();
        int patches = base == null ? 14 : base.patches(); int ticks = base == null ? 100 : base.ticks();
        // The first decoration becomes the hazard, and there is none when the list is empty.
        Pillars pillars = base == null ? null : base.pillars(); BlockState hazard = decorations.isEmpty() ? null : decorations.get(0);
        // Placements replace the base lists only when their key is present.
        List<EnvironmentPlacements.Entry> entities = json.has("entity_place")
            ? EnvironmentPlacements.parse(json, "entity_place", "entity") : base == null ? List.of() : base.entities();
        List<EnvironmentPlacements.Entry> blocks = json.has("block_place")
            ? EnvironmentPlacements.parse(json, "block_place", "block") : base == null ? List.of() : base.blocks();
        return new Profile(entity, palette, radius, height, patches, ticks, hazard, chance, pillars,
            decorations, snowDirt, waterDepth, entities, blocks);
    }

    /**
     * Lets a single block id stand in for a one-element list. A missing value or an object is
     * rejected.
     */
    private static JsonArray blockList(JsonElement value) {
        if (value == null) throw new JsonParseException("block list is required");
        if (value.isJsonArray()) return value.getAsJsonArray();
        if (!value.isJsonPrimitive()) throw new JsonParseException("block list must be a block ID or array");
        JsonArray array = new JsonArray(); array.add(value); return array;
    }
    static BlockState block(JsonElement value) { return block(value, false); }
    /**
     * Rejects ids missing from the block registry and states that fail these checks, including
     * block entities and falling blocks. Bush blocks are rejected only when decoration is false.
     */
    private static BlockState block(JsonElement value, boolean decoration) {
        ResourceLocation id = FloorParser.id(value);
        if (!ForgeRegistries.BLOCKS.containsKey(id) || ForgeRegistries.BLOCKS.getValue(id).m_49966_().m_60795_()) throw new JsonParseException("unavailable block " + id);
        BlockState state = ForgeRegistries.BLOCKS.getValue(id).m_49966_();
        if (state.m_155947_()) throw new JsonParseException("block entities are not supported: " + id);
        if (state.m_60734_() instanceof FallingBlock || !state.m_60819_().m_76178_() || state.m_60713_(Blocks.f_50077_)
                || !decoration && state.m_60734_() instanceof BushBlock)
            throw new JsonParseException("unsupported terrain/decoration block: " + id);
        return state;
    }
    /**
     * Requires a JSON number that is finite, whole and within min..max; for example, 12.0 is read
     * as 12, while 3.5 or the string "3" throw. The fallback goes through the same range check,
     * which is how a default maximum below a configured minimum fails.
     */
    static int integer(JsonObject object, String key, int fallback, int min, int max) {
        if (object.has(key) && (!object.get(key).isJsonPrimitive() || !object.get(key).getAsJsonPrimitive().isNumber()))
            throw new JsonParseException(key + " must be a number");
        double value = object.has(key) ? object.get(key).getAsDouble() : fallback;
        if (!Double.isFinite(value) || value != Math.rint(value) || value < min || value > max)
            throw new JsonParseException(key + " must be integer " + min + ".." + max); return (int) value;
    }
}
