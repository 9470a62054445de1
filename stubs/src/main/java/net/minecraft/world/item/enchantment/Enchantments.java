// Stand-in for Minecraft's Enchantments (host API): only what spiral_abyss calls.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;
import net.minecraftforge.registries.ForgeRegistries;

public class Enchantments {
    private static final Predicate<Item> ARMOR = item -> item instanceof ArmorItem;
    /**
     * Any tiered item passes, including pickaxes, shovels and hoes; Minecraft's weapon
     * enchantments take swords, with damage ones also on axes.
     */
    private static final Predicate<Item> WEAPON = item -> item instanceof TieredItem;
    private static final Predicate<Item> BOW = item -> item == Items.f_42411_;
    private static final Predicate<Item> CROSSBOW = item -> item == Items.f_42717_;
    private static final Predicate<Item> TRIDENT = item -> item instanceof TridentItem;
    public static final Enchantment f_44955_ = register("loyalty", TRIDENT, "riptide");
    public static final Enchantment f_44959_ = register("multishot", CROSSBOW, "pierce");
    public static final Enchantment f_44960_ = register("quick_charge", CROSSBOW, null);

    static {
        for (String id : new String[] {"protection", "fire_protection", "blast_protection", "projectile_protection"})
            register(id, ARMOR, "protection");
        for (String id : new String[] {"feather_falling", "thorns", "respiration", "depth_strider", "aqua_affinity"})
            register(id, ARMOR, null);
        for (String id : new String[] {"sharpness", "smite", "bane_of_arthropods"}) register(id, WEAPON, "damage");
        for (String id : new String[] {"fire_aspect", "knockback", "looting", "sweeping"}) register(id, WEAPON, null);
        for (String id : new String[] {"power", "punch", "flame", "infinity"}) register(id, BOW, null);
        register("piercing", CROSSBOW, "pierce");
        register("impaling", TRIDENT, null);
        register("riptide", TRIDENT, "riptide");
        register("channeling", TRIDENT, null);
        // Stack size 1 stands in for durability here, so totems, books and saddles qualify, unlike
        // Minecraft.
        register("unbreaking", item -> item.maxStackSize() == 1, null);
        register("mending", item -> item.maxStackSize() == 1, "mending");
    }

    private static Enchantment register(String id, Predicate<Item> category, String exclusiveGroup) {
        Enchantment enchantment = new Enchantment(category, exclusiveGroup);
        ForgeRegistries.ENCHANTMENTS.register(ResourceLocation.fromNamespaceAndPath("minecraft", id), enchantment);
        return enchantment;
    }
}
