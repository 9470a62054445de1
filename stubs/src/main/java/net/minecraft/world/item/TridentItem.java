// Stand-in for Minecraft's TridentItem (host API): only what spiral_abyss calls.
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties.m_41487_(1));
    }
}
