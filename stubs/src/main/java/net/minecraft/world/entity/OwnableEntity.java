// Stand-in for Minecraft's OwnableEntity (host API): only what spiral_abyss calls.
package net.minecraft.world.entity;

public interface OwnableEntity {
    Entity m_269323_();
}
