// Stand-in for Minecraft's StringRepresentable (host API): only what spiral_abyss calls.
package net.minecraft.util;

public interface StringRepresentable {
    String m_7912_();
}
