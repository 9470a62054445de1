// Stand-in for Minecraft's MobCategory (host API): only what spiral_abyss calls.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, MISC
}
