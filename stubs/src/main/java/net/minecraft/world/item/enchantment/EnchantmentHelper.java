// Stand-in for Minecraft's EnchantmentHelper (host API): only what spiral_abyss calls.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantmentHelper {
    public static CompoundTag m_182443_(ResourceLocation id, int level) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", String.valueOf(id));
        // Stored as an int; Minecraft writes a short.
        tag.m_128405_("lvl", level);
        return tag;
    }

    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> result = new LinkedHashMap<>();
        // Only Enchantments is read, even for enchanted books, whose StoredEnchantments Minecraft
        // reads instead.
        CompoundTag root = stack.m_41783_();
        if (root == null) return result;
        for (Tag element : root.m_128437_("Enchantments", 10)) {
            CompoundTag entry = (CompoundTag) element;
            Enchantment enchantment = ForgeRegistries.ENCHANTMENTS.getValue(ResourceLocation.m_135820_(entry.m_128461_("id")));
            if (enchantment != null) result.put(enchantment, entry.m_128451_("lvl"));
        }
        return result;
    }

    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        return m_44831_(stack).getOrDefault(enchantment, 0);
    }
}
