// Stand-in for Minecraft's GameType (host API): only what spiral_abyss calls.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR
}
