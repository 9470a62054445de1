/*
 * Turns a reward entry into an ItemStack with its configured enchantments written as NBT. It
 * returns the empty stack for non-item entries, unregistered or Items.f_41852_ items, and counts
 * of zero or less.
 */
package com.elrevan.spiral_abyss.encounter;

import com.elrevan.spiral_abyss.encounter.data.FloorDefinition;

import java.util.Map;

import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.registries.ForgeRegistries;

/** Builds item stacks, with their configured enchantments, from reward entries. */
public final class RewardItems {
    private RewardItems() {}

    public static ItemStack stack(FloorDefinition.RewardEntry entry, int count) {
        if (!entry.item() || !ForgeRegistries.ITEMS.containsKey(entry.id())) return ItemStack.f_41583_;
        Item item = ForgeRegistries.ITEMS.getValue(entry.id());
        if (item == null || item == Items.f_41852_ || count <= 0) return ItemStack.f_41583_;
        ListTag enchantments = new ListTag();
        // Applied in id order so the tag contents are stable; enchantment ids that are not
        // registered are skipped silently.
        entry.enchantments().entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(configured -> {
            if (!ForgeRegistries.ENCHANTMENTS.containsKey(configured.getKey())) return;
            enchantments.add(EnchantmentHelper.m_182443_(configured.getKey(), configured.getValue()));
        });
        // Items.f_42517_ with at least one enchantment is swapped for Items.f_42690_, whose
        // enchantments are written under StoredEnchantments instead of Enchantments.
        if (item == Items.f_42517_ && !enchantments.isEmpty()) item = Items.f_42690_;
        ItemStack stack = new ItemStack(item, count);
        if (!enchantments.isEmpty())
            stack.m_41700_(item == Items.f_42690_ ? "StoredEnchantments" : "Enchantments", enchantments);
        return stack;
    }
}
