// Stand-in for Minecraft's SlabType (host API): only what spiral_abyss calls.
package net.minecraft.world.level.block.state.properties;

public enum SlabType {
    TOP, BOTTOM, DOUBLE
}
