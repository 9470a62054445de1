// Stand-in for Minecraft's ItemDisplayContext (host API): only what spiral_abyss calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE, FIXED
}
