// Stand-in for Minecraft's ProjectileWeaponItem (host API): only what spiral_abyss calls.
package net.minecraft.world.item;

public class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties properties) {
        super(properties.m_41487_(1));
    }
}
