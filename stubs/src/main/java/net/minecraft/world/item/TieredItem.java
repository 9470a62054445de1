// Stand-in for Minecraft's TieredItem (host API): only what spiral_abyss calls.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Properties properties) {
        super(properties.m_41487_(1));
        this.tier = tier;
    }

    public Tier m_43314_() {
        return tier;
    }
}
