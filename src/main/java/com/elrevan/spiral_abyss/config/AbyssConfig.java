/*
 * Declares five server settings on one Forge config builder: boss damage rejection, reset
 * interval, mob mixing, rare loot broadcast and rare reward chance. The static block defines every
 * value on a single builder and builds SPEC last, so SPEC and the value handles are all filled
 * once, when the class loads. Each comment string becomes the description shown beside its entry.
 */
package com.elrevan.spiral_abyss.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class AbyssConfig {
    /**
     * Built only after all five values are defined on the same builder, so it covers each of them.
     */
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue MIX_MOBS;
    public static final ForgeConfigSpec.IntValue RESET_DAYS;
    public static final ForgeConfigSpec.BooleanValue BROADCAST_RARE_LOOT;
    public static final ForgeConfigSpec.DoubleValue RARE_REWARD_CHANCE;
    public static final ForgeConfigSpec.BooleanValue ABYSSAL_REJECTION;

    static {
        var builder = new ForgeConfigSpec.Builder();
        ABYSSAL_REJECTION = builder.comment("Reduce a player's damage to floor 5/6 bosses by 60% until they defeat that species outside the Abyss.",
                "Preserves normal boss progression. Disable for packs that intentionally allow Abyss-first boss encounters.")
                .define("abyssal_rejection", true);
        RESET_DAYS = builder.comment("Server-wide reset interval in real-world days, including server downtime.",
                        "0 disables automatic resets. Personal resets never change this schedule or the cycle's mob choices.")
                .defineInRange("reset_days", 20, 0, 36_500);
        MIX_MOBS = builder.comment("False: pick one entity ID per category per wave and repeat it for the count.",
                        "True: pick an entity ID independently for every spawn, including across mods.")
                .define("mix_mobs", false);
        BROADCAST_RARE_LOOT = builder.comment("Announce successful pickups of rare gold-trail Abyss rewards to every online player.",
                        "Controls both the animated reward banner and the chat announcement; read only by the server.")
                .define("broadcast_rare_loot", true);
        RARE_REWARD_CHANCE = builder.comment("Base rare reward probability per eligible player and mob-linked item roll in a Golden Chest.",
                        "0.05 = 5%, 0 disables rare rewards, 1 = 100%. Each chest still grants at most ONE rare item.",
                        "Read by the server when generating new rewards; already-opened chest contents remain unchanged.")
                .defineInRange("rare_reward_chance", 0.05, 0.0, 1.0);
        SPEC = builder.build();
    }

    /**
     * Holds only static members, so the private constructor prevents instances.
     */
    private AbyssConfig() {}
}
