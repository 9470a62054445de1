// Stand-in for Minecraft's FormattedCharSequence (host API): only what spiral_abyss calls.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String text();
}
