/*
 * Checks that the data catalogs load from the shipped data folder and from altered inputs, and
 * that the gear files are written and read back. load() reloads all four catalogs, and each test
 * then reads the results through the catalogs' static snapshots. The snapshots are shared by every
 * test in the run, so a test that loads an altered pack reloads the shipped one before it ends.
 */
package com.elrevan.spiral_abyss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import com.elrevan.spiral_abyss.boss_enviroment.BossEnvironmentCatalog;
import com.elrevan.spiral_abyss.config.GearConfig;
import com.elrevan.spiral_abyss.config.GearDefaults;
import com.elrevan.spiral_abyss.encounter.challenge.Challenge;
import com.elrevan.spiral_abyss.encounter.challenge.ChallengeCatalog;
import com.elrevan.spiral_abyss.encounter.data.FloorCatalog;
import com.elrevan.spiral_abyss.encounter.data.FloorDefinition;
import com.elrevan.spiral_abyss.encounter.data.MobCatalog;
import com.elrevan.spiral_abyss.encounter.data.MobCategory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataPackTest {
    /**
     * Each reload replaces what that catalog's static snapshot holds, so whatever is loaded last
     * is what every later read in the run sees.
     */
    private static void load(ResourceManager manager) {
        new MobCatalog().reload(manager);
        new FloorCatalog().reload(manager);
        new BossEnvironmentCatalog().reload(manager);
        new ChallengeCatalog().reload(manager);
    }

    @Test
    void shippedDataPackLoadsEveryFloorAndCatalog() {
        load(new ResourceManager("data"));
        Map<Integer, FloorDefinition> floors = FloorCatalog.snapshot().floors();
        // The shipped pack must define exactly floors 1 to 6, with no gaps and no extras.
        assertEquals(Set.of(1, 2, 3, 4, 5, 6), floors.keySet());
        floors.values().forEach(floor -> assertEquals(3, floor.waves().size()));
        assertTrue(MobCatalog.snapshot().entries().get(MobCategory.BOSS).contains(new ResourceLocation("minecraft", "ender_dragon")));
        // Every challenge type must have an entry, so adding a type without data fails here.
        assertEquals(Set.of(Challenge.Type.values()), ChallengeCatalog.snapshot().types().keySet());
        // The boss id doubles as the failure message, so a failure names the boss that has no
        // environment.
        MobCatalog.snapshot().entries().get(MobCategory.BOSS)
                .forEach(boss -> assertTrue(BossEnvironmentCatalog.get(boss) != null, boss.toString()));
    }

    @Test
    void aMobInTwoArraysOfAPoolTakesTheScalingOfEither() {
        // Both arrays list minecraft:zombie, but only the second gives it scaling (damage 2 from
        // level 3). Reading 2.0 at level 3 shows that the array without scaling does not wipe out
        // the one with it.
        MobCatalog.Pool pool = MobCatalog.parsePool(JsonParser.parseString(
                "[[\"minecraft:zombie\", \"minecraft:bone\"], [\"minecraft:zombie\", {\"scaling\": {\"3\": {\"damage\": 2}}}]]").getAsJsonArray());
        assertEquals(2.0, pool.scaling().get(new ResourceLocation("minecraft", "zombie")).at(3).damage());
    }

    @Test
    void bossOnFloorOneDisablesOnlyThatFloor(@TempDir Path dir) throws Exception {
        Resource bad = new Resource(Files.writeString(dir.resolve("wave_1.json"), "{\"wave_types\": [\"boss_assault\"]}").toUri().toURL());
        ResourceManager manager = new ResourceManager("data") {
            @Override
            public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
                Map<ResourceLocation, Resource> found = super.m_214159_(path, filter);
                ResourceLocation id = new ResourceLocation("spiral_abyss", "floor_1/wave_1.json");
                if (found.containsKey(id)) found.put(id, bad);
                return found;
            }
        };
        load(manager);
        Set<Integer> floors = FloorCatalog.snapshot().floors().keySet();
        // Only floor 1 is dropped; the other five floors still load.
        assertFalse(floors.contains(1));
        assertEquals(Set.of(2, 3, 4, 5, 6), floors);
        // Restores the shipped pack so that later tests do not see floor 1 missing.
        load(new ResourceManager("data"));
    }

    @Test
    void gearFilesAreWrittenAndABrokenOneFallsBackToDefaults(@TempDir Path config) throws Exception {
        // Writes the defaults into the temporary folder: six floor files and the assignments file.
        GearConfig.prepare(config);
        Path gear = config.resolve("spiral_abyss/gear");
        for (int floor = 1; floor <= 6; floor++) assertTrue(Files.exists(gear.resolve("floor_" + floor + ".json")));
        assertTrue(Files.exists(gear.resolve("assignments.json")));
        // Floor 4's defaults written into floor 3's file must come back from load(config, 3),
        // which shows that the file's content wins over floor 3's built-in defaults.
        Files.writeString(gear.resolve("floor_3.json"), GearDefaults.forFloor(4).toString());
        assertEquals(GearConfig.parse(GearDefaults.forFloor(4)), GearConfig.load(config, 3));

        // A file that cannot be parsed falls back to that floor's own defaults instead of failing.
        Files.writeString(gear.resolve("floor_2.json"), "{ not json");
        assertEquals(GearConfig.parse(GearDefaults.forFloor(2)), GearConfig.load(config, 2));
    }
}
