// Stand-in for Minecraft's Half (host API): only what spiral_abyss calls.
package net.minecraft.world.level.block.state.properties;

public enum Half {
    TOP, BOTTOM
}
