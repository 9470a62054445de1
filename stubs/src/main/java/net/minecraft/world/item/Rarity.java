// Stand-in for Minecraft's Rarity (host API): only what spiral_abyss calls.
package net.minecraft.world.item;

public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC
}
