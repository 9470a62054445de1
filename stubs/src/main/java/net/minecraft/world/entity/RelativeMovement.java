// Stand-in for Minecraft's RelativeMovement (host API): only what spiral_abyss calls.
package net.minecraft.world.entity;

public enum RelativeMovement {
    X, Y, Z, Y_ROT, X_ROT
}
