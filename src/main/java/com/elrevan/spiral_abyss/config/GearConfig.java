/*
 * Creates the on-disk JSON gear files and turns them into immutable records that describe what
 * mobs wear per floor or endless wave. prepare builds the spiral_abyss/gear folder under the
 * config root, copies an older top-level TOML into spiral_abyss when no copy exists there, and
 * writes default floor_1..floor_6 and assignments files without overwriting existing ones. load
 * and loadEndless first read assignments.json to map a floor or wave to a profile name, then parse
 * gear/<profile>.json into a Floor. Any read or validation failure is logged and replaced by
 * GearDefaults output for a fallback floor. Nothing is cached, so each load reads the files again.
 */
package com.elrevan.spiral_abyss.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

public final class GearConfig {
    /**
     * Pretty printing writes the generated default files as indented JSON.
     */
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();

    private GearConfig() {}

    /**
     * One enchantment rule: a chance in 0..1, a level in 1..255 and the enchantment IDs; the
     * compact constructor stores an unmodifiable copy of entries, and List.copyOf rejects null
     * elements.
     */
    public record Rule(double chance, int level, List<ResourceLocation> entries) {
        public Rule {
            entries = List.copyOf(entries);
        }
    }

    /**
     * Armor sets are copied one list at a time and the outer list comes from toList, so neither
     * level can be modified later; loyaltyLevel comes from the trident section.
     */
    public record Floor(
            double armorChance,
            List<List<ResourceLocation>> armorSets,
            double weaponChance,
            List<ResourceLocation> weapons,
            Rule armor,
            Rule melee,
            Rule bow,
            Rule crossbow,
            Rule trident,
            int loyaltyLevel) {
        public Floor {
            armorSets = armorSets.stream().map(List::copyOf).toList();
            weapons = List.copyOf(weapons);
        }
    }

    /**
     * Holds six floor profile names and ten endless ones; parseAssignments enforces those sizes,
     * the constructor does not.
     */
    public record Assignments(List<String> floors, List<String> endless) {
        public Assignments {
            floors = List.copyOf(floors);
            endless = List.copyOf(endless);
        }

        public String floor(int floor) {
            if (floor < 1 || floor > 6) throw new IllegalArgumentException("Gear floor must be from 1 to 6");
            // Floor 1 maps to index 0, floor 6 to index 5.
            return floors.get(floor - 1);
        }

        public String endless(int wave) {
            if (wave < 1) throw new IllegalArgumentException("Endless wave must be positive");
            // Endless waves cycle through the ten names: wave 11 gives (10 % 10) = 0, the first
            // name again, and wave 23 gives 22 % 10 = 2, the third name.
            return endless.get((wave - 1) % 10);
        }
    }

    public static void prepare() {
        prepare(FMLPaths.CONFIGDIR.get());
    }

    public static void prepare(Path configRoot) {
        Path directory = configRoot.resolve("spiral_abyss");
        try {
            Files.createDirectories(directory.resolve("gear"));
            Path old = configRoot.resolve("spiral_abyss-common.toml");
            Path current = directory.resolve("spiral_abyss-common.toml");
            // The older file is copied only when no new copy exists and the old path is a regular
            // file; the old file is left in place.
            if (!Files.exists(current) && Files.isRegularFile(old)) Files.copy(old, current);
            for (int floor = 1; floor <= 6; floor++) {
                Path file = directory.resolve("gear/floor_" + floor + ".json");
                if (!Files.exists(file)) {
                    // CREATE_NEW makes the write fail if the file appears between the check and
                    // the write, and that failure becomes the IllegalStateException below.
                    Files.writeString(file, JSON.toJson(GearDefaults.forFloor(floor)) + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
                }
            }
            Path assignments = directory.resolve("gear/assignments.json");
            if (!Files.exists(assignments)) {
                Files.writeString(assignments, JSON.toJson(GearDefaults.assignments()) + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot prepare Spiral Abyss gear configuration", exception);
        }
    }

    public static Floor load(int floor) {
        return load(FMLPaths.CONFIGDIR.get(), floor);
    }

    public static Floor load(Path configRoot, int floor) {
        if (floor < 1 || floor > 6) throw new IllegalArgumentException("Gear floor must be from 1 to 6");
        // Checking the floor first rejects a bad number before assignments.json is read at all.
        return loadProfile(configRoot, assignments(configRoot).floor(floor), floor);
    }

    public static Floor loadEndless(int wave) {
        return loadEndless(FMLPaths.CONFIGDIR.get(), wave);
    }

    public static Floor loadEndless(Path configRoot, int wave) {
        if (wave < 1) throw new IllegalArgumentException("Endless wave must be positive");
        // The fallback floor comes from the built-in assignments, not the user's file: wave 7
        // gives index 6, which is "floor_4", and removing "floor_" leaves 4. This only works
        // because every default name has the form floor_N.
        int defaultFloor = Integer.parseInt(parseAssignments(GearDefaults.assignments()).endless(wave).substring("floor_".length()));
        // The user may assign any valid profile name, but if that file fails, the defaults for
        // defaultFloor are used instead.
        return loadProfile(configRoot, assignments(configRoot).endless(wave), defaultFloor);
    }

    private static Floor loadProfile(Path configRoot, String profile, int defaultFloor) {
        // Profile names reach this point only after the pattern check in profile, so they cannot
        // contain path separators or dots.
        Path file = configRoot.resolve("spiral_abyss/gear/" + profile + ".json");
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return parse(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (IOException | RuntimeException exception) {
            LogUtils.getLogger().error("Invalid gear file {}; using code-defined defaults for this attempt", file, exception);
            return parse(GearDefaults.forFloor(defaultFloor));
        }
    }

    private static Assignments assignments(Path configRoot) {
        Path file = configRoot.resolve("spiral_abyss/gear/assignments.json");
        // A missing assignments file falls back without logging; only a file that exists but is
        // broken gets an error entry.
        if (!Files.exists(file)) return parseAssignments(GearDefaults.assignments());
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return parseAssignments(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (IOException | RuntimeException exception) {
            LogUtils.getLogger().error("Invalid gear assignments {}; using code-defined assignments for this attempt", file, exception);
            return parseAssignments(GearDefaults.assignments());
        }
    }

    /**
     * Needs a "floors" object with keys "1" to "6" and an "endless" array of exactly ten strings.
     * Other keys are ignored, and a missing key fails with a RuntimeException.
     */
    public static Assignments parseAssignments(JsonObject json) {
        JsonObject floors = json.getAsJsonObject("floors");
        List<String> floorProfiles = new ArrayList<>();
        for (int floor = 1; floor <= 6; floor++) floorProfiles.add(profile(floors.get(Integer.toString(floor))));
        JsonArray endless = json.getAsJsonArray("endless");
        if (endless.size() != 10) throw new IllegalArgumentException("Endless gear assignments need exactly ten profile names");
        List<String> endlessProfiles = new ArrayList<>();
        for (JsonElement value : endless) endlessProfiles.add(profile(value));
        return new Assignments(floorProfiles, endlessProfiles);
    }

    private static String profile(JsonElement value) {
        String name = value.getAsString();
        // Allows 1 to 64 characters: a lowercase letter or digit first, then lowercase letters,
        // digits, underscores or hyphens. So "../x" and "floor_1.json" are both rejected.
        if (!name.matches("[a-z0-9][a-z0-9_-]{0,63}"))
            throw new IllegalArgumentException("Gear profile must be a simple lowercase name, without a path or .json suffix");
        return name;
    }

    /**
     * Expects armor {chance, sets}, equipment {chance, items} and enchantments with armor, melee,
     * bow, crossbow and trident rules. Empty sets or items arrays are accepted.
     */
    public static Floor parse(JsonObject json) {
        JsonObject armor = json.getAsJsonObject("armor");
        JsonObject equipment = json.getAsJsonObject("equipment");
        List<List<ResourceLocation>> sets = new ArrayList<>();
        for (JsonElement value : armor.getAsJsonArray("sets")) {
            List<ResourceLocation> set = ids(value.getAsJsonArray());
            // Every set must have exactly four IDs, in the slot order the message gives.
            if (set.size() != 4) throw new IllegalArgumentException("Each armor set needs helmet, chestplate, leggings, boots, in that order");
            sets.add(set);
        }
        JsonObject enchant = json.getAsJsonObject("enchantments");
        return new Floor(
                chance(armor),
                sets,
                chance(equipment),
                ids(equipment.getAsJsonArray("items")),
                rule(enchant.getAsJsonObject("armor")),
                rule(enchant.getAsJsonObject("melee")),
                rule(enchant.getAsJsonObject("bow")),
                rule(enchant.getAsJsonObject("crossbow")),
                rule(enchant.getAsJsonObject("trident")),
                integer(enchant.getAsJsonObject("trident"), "loyalty_level", 1, 3));
    }

    private static Rule rule(JsonObject json) {
        return new Rule(chance(json), integer(json, "level", 1, 255), ids(json.getAsJsonArray("entries")));
    }

    private static int integer(JsonObject json, String key, int min, int max) {
        double value = json.get(key).getAsDouble();
        // Whole numbers written with a fraction part still pass: 3.0 becomes 3, while 2.5, NaN or
        // infinity throw.
        if (!Double.isFinite(value) || value != Math.rint(value) || value < min || value > max) {
            throw new IllegalArgumentException(key + " must be an integer from " + min + " to " + max);
        }
        return (int) value;
    }

    private static double chance(JsonObject json) {
        double value = json.get("chance").getAsDouble();
        // Both ends are inclusive, so 0 and 1 are valid.
        if (!Double.isFinite(value) || value < 0 || value > 1) throw new IllegalArgumentException("chance must be from 0 to 1");
        return value;
    }

    private static List<ResourceLocation> ids(JsonArray array) {
        List<ResourceLocation> result = new ArrayList<>();
        for (JsonElement entry : array) {
            ResourceLocation id = ResourceLocation.m_135820_(entry.getAsString());
            // Any entry for which m_135820_ returns null stops the whole parse, and the message
            // shows the raw JSON element.
            if (id == null) throw new IllegalArgumentException("Invalid registry ID: " + entry);
            result.add(id);
        }
        return List.copyOf(result);
    }
}
