// Stand-in for Minecraft's AxeItem (host API): only what spiral_abyss calls.
package net.minecraft.world.item;

public class AxeItem extends TieredItem {
    public AxeItem(Tier tier, Properties properties) {
        super(tier, properties);
    }
}
