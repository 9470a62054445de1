// Stand-in for Minecraft's Tier (host API): only what spiral_abyss calls.
package net.minecraft.world.item;

public interface Tier {
    float m_6604_();
}
