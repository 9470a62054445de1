/*
 * Builds the built-in gear JSON in the exact shape GearConfig.parse and parseAssignments read. It
 * is used both to write the initial files and as the fallback when a file is invalid. Spawn
 * chances and enchantment levels rise with the floor number, and ranged enchantments start only at
 * floor 4.
 */
package com.elrevan.spiral_abyss.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public final class GearDefaults {
    private GearDefaults() {}

    public static JsonObject assignments() {
        JsonObject floors = new JsonObject();
        // Floor N maps to profile "floor_N", the name pattern that GearConfig.loadEndless relies
        // on.
        for (int floor = 1; floor <= 6; floor++) floors.addProperty(Integer.toString(floor), "floor_" + floor);
        JsonArray endless = new JsonArray();
        // Ten entries, one for each position in the endless cycle; for example, the seventh wave
        // of each cycle uses floor_4.
        for (int floor : new int[]{1, 2, 2, 3, 3, 4, 4, 5, 6, 6}) endless.add("floor_" + floor);
        JsonObject result = new JsonObject();
        result.add("floors", floors);
        result.add("endless", endless);
        return result;
    }

    public static JsonObject forFloor(int floor) {
        List<String> materials = switch (floor) {
            // Floor 1 gets no armor sets; floor 3 gets two sets, one golden and one chainmail.
            case 1 -> List.of();
            case 2 -> List.of("leather");
            case 3 -> List.of("golden", "chainmail");
            case 4 -> List.of("iron");
            case 5 -> List.of("diamond");
            case 6 -> List.of("netherite");
            default -> throw new IllegalArgumentException("Gear floor must be from 1 to 6");
        };
        // Floor 2 uses wooden tools instead of leather, floor 1 gets none, and floor 3 takes the
        // first material, giving minecraft:golden_sword and so on.
        String weaponMaterial = floor == 2 ? "wooden" : materials.isEmpty() ? null : materials.get(0);
        // Linear in the floor: floor 1 gives 0.0, floor 3 gives 0.4 and floor 6 gives 1.0.
        double chance = (floor - 1) / 5.0;
        int level = Math.max(1, floor - 1);
        double rangedChance = floor >= 4 ? chance : 0.0;
        // Floors 4, 5 and 6 give ranged levels 1, 2 and 3; the max clamp keeps lower floors at 1,
        // so loyalty_level always passes the 1..3 check in GearConfig.
        int rangedLevel = Math.max(1, floor - 3);

        JsonArray sets = new JsonArray();
        for (String material : materials) sets.add(items(material, "helmet", "chestplate", "leggings", "boots"));
        JsonObject armor = new JsonObject();
        armor.addProperty("chance", chance);
        armor.add("sets", sets);

        JsonObject equipment = new JsonObject();
        equipment.addProperty("chance", chance);
        equipment.add("items", weaponMaterial == null ? new JsonArray() : items(
                weaponMaterial, "sword", "pickaxe", "axe", "shovel", "hoe"));

        JsonObject enchantments = new JsonObject();
        enchantments.add("armor", rule(chance, level, "protection", "fire_protection",
                "blast_protection", "projectile_protection", "unbreaking"));
        enchantments.add("melee", rule(chance, level, "sharpness", "fire_aspect",
                "knockback", "unbreaking"));
        enchantments.add("bow", rule(rangedChance, rangedLevel, "power", "flame"));
        enchantments.add("crossbow", rule(rangedChance, rangedLevel, "quick_charge", "multishot", "piercing"));
        // The trident uses the general chance and level, while its loyalty level follows the
        // ranged scale.
        JsonObject trident = rule(chance, level, "impaling", "unbreaking");
        trident.addProperty("loyalty_level", rangedLevel);
        enchantments.add("trident", trident);

        JsonObject result = new JsonObject();
        result.add("armor", armor);
        result.add("equipment", equipment);
        result.add("enchantments", enchantments);
        return result;
    }

    private static JsonArray items(String material, String... slots) {
        JsonArray result = new JsonArray();
        // Produces IDs such as minecraft:iron_helmet; for armor the slot order matches the
        // four-item order that parse requires.
        for (String slot : slots) result.add("minecraft:" + material + "_" + slot);
        return result;
    }

    private static JsonObject rule(double chance, int level, String... enchantments) {
        JsonObject rule = new JsonObject();
        rule.addProperty("chance", chance);
        rule.addProperty("level", level);
        JsonArray entries = new JsonArray();
        // Each enchantment name gets the minecraft namespace, for example minecraft:sharpness.
        for (String enchantment : enchantments) entries.add("minecraft:" + enchantment);
        rule.add("entries", entries);
        return rule;
    }
}
