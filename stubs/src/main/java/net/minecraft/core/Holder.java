// Stand-in for Minecraft's Holder (host API): only what spiral_abyss calls.
package net.minecraft.core;

public interface Holder<T> {
    T m_203334_();
}
