// Stand-in for Minecraft's MobEffects (host API): only what spiral_abyss calls.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffects {
    static {
        // Registers bare MobEffect objects by id; Minecraft also gives each one a static field.
        for (String id : new String[] {"speed", "slowness", "haste", "mining_fatigue", "strength", "instant_health",
                "instant_damage", "jump_boost", "nausea", "regeneration", "resistance", "fire_resistance",
                "water_breathing", "invisibility", "blindness", "night_vision", "hunger", "weakness", "poison",
                "wither", "health_boost", "absorption", "saturation", "glowing", "levitation", "luck", "unluck",
                "slow_falling", "conduit_power", "dolphins_grace", "bad_omen", "hero_of_the_village", "darkness"})
            ForgeRegistries.MOB_EFFECTS.register(ResourceLocation.fromNamespaceAndPath("minecraft", id), new MobEffect());
    }
}
