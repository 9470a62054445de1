// Stand-in for Minecraft's BucketItem (host API): only what spiral_abyss calls.
package net.minecraft.world.item;

public class BucketItem extends Item {
    public BucketItem(Properties properties) {
        super(properties.m_41487_(1));
    }
}
