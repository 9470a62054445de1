// Stand-in for Minecraft's Item (host API): only what spiral_abyss calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    public Component m_41466_() {
        return new ItemStack(this).m_41786_();
    }

    public int maxStackSize() {
        return properties.maxStackSize;
    }

    public static class Properties {
        private int maxStackSize = 64;
        /**
         * Stored but never read in this stub; Minecraft's Item returns it as the item's rarity.
         */
        private Rarity rarity = Rarity.COMMON;

        public Properties m_41487_(int size) {
            this.maxStackSize = size;
            return this;
        }

        public Properties m_41497_(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }
    }
}
