// Stand-in for Minecraft's ChatFormatting (host API): only what spiral_abyss calls.
package net.minecraft;

public enum ChatFormatting {
    AQUA, GOLD, GRAY, RED, BOLD, ITALIC, RESET
}
