// Stand-in for Minecraft's InteractionHand (host API): only what spiral_abyss calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
