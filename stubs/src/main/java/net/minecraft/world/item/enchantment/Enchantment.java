// Stand-in for Minecraft's Enchantment (host API): only what spiral_abyss calls.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class Enchantment {
    private final Predicate<Item> category;
    private final String exclusiveGroup;

    public Enchantment(Predicate<Item> category, String exclusiveGroup) {
        this.category = category;
        this.exclusiveGroup = exclusiveGroup;
    }

    public String m_44704_() {
        ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(this);
        return "enchantment." + id.m_135827_() + "." + id.m_135815_();
    }

    public boolean m_6081_(ItemStack stack) {
        return category.test(stack.m_41720_());
    }

    /**
     * Only one side is checked, by group name; Minecraft requires both enchantments' own checks to
     * accept each other.
     */
    public boolean m_44695_(Enchantment other) {
        return this != other && (exclusiveGroup == null || !exclusiveGroup.equals(other.exclusiveGroup));
    }
}
