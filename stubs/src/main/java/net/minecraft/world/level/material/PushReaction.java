// Stand-in for Minecraft's PushReaction (host API): only what spiral_abyss calls.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL,
    DESTROY,
    BLOCK
}
