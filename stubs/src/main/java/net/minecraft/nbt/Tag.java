// Stand-in for Minecraft's Tag (host API): only what spiral_abyss calls.
package net.minecraft.nbt;

public interface Tag {
    byte getId();

    String m_7916_();

    default Tag m_6426_() { return this; }
}
