// Stand-in for Minecraft's RenderShape (host API): only what spiral_abyss calls.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    ENTITYBLOCK_ANIMATED,
    MODEL
}
