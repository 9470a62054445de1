package com.elrevan.spiral_abyss.encounter.data;

/** Data-driven Abyss mob categories; each key names a mob_pools JSON file. */
public enum MobCategory {
    /**
     * Declaration order sets EnumMap iteration order and the order in which pool files load.
     */
    FODDER_MOB("fodder_mob"),
    COMMON_MOB("common_mob"),
    CHAMPION_MOB("champion_mob"),
    MINI_BOSS("mini_boss"),
    BOSS("boss");
    private final String key;
    MobCategory(String key) { this.key = key; }
    public String key() { return key; }
}
