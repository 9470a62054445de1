// Stand-in for Minecraft's DoubleBlockHalf (host API): only what spiral_abyss calls.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER
}
