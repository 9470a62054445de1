// Stand-in for Minecraft's Difficulty (host API): only what spiral_abyss calls.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL,
    EASY,
    NORMAL,
    HARD
}
