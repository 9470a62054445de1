/*
 * Decides whether an encounter should wait for a mob's removal instead of counting its death: this
 * holds for any EnderDragon and for three mutantmonsters entity types matched by registry id.
 */
package com.elrevan.spiral_abyss.encounter;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraftforge.registries.ForgeRegistries;

/** Identifies mobs whose removal comes later than their death. */
public final class MobDeathLifecycle {
    private static final Set<ResourceLocation> DELAYED_MUTANTS = Set.of(
            ResourceLocation.fromNamespaceAndPath("mutantmonsters", "mutant_zombie"),
            ResourceLocation.fromNamespaceAndPath("mutantmonsters", "mutant_creeper"),
            ResourceLocation.fromNamespaceAndPath("mutantmonsters", "mutant_enderman"));

    private MobDeathLifecycle() { }

    public static boolean delayedMutant(Mob mob) {
        // Matches on the registry key of the mob's entity type, so only those exact ids count.
        return DELAYED_MUTANTS.contains(ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_()));
    }

    public static boolean waitsForRemoval(Mob mob) {
        return mob instanceof EnderDragon || delayedMutant(mob);
    }
}
