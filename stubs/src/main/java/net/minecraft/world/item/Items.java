// Stand-in for Minecraft's Items (host API): only what spiral_abyss calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * register skips an id already present, so the tier loop's iron_axe leaves the field's item in
 * place.
 */
public class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /**
     * tnt and chest are plain items, not block items as in Minecraft, so their names get item.
     * keys.
     */
    public static final Item f_41996_ = register("tnt", new Item(new Item.Properties()));
    public static final Item f_42009_ = register("chest", new Item(new Item.Properties()));
    public static final Item f_42386_ = register("iron_axe", new AxeItem(Tiers.IRON, new Item.Properties()));
    public static final Item f_42409_ = register("flint_and_steel", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42411_ = register("bow", new ProjectileWeaponItem(new Item.Properties()));
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    public static final Item f_42517_ = register("book", new Item(new Item.Properties()));
    public static final Item f_42613_ = register("fire_charge", new Item(new Item.Properties()));
    public static final Item f_42686_ = register("nether_star", new Item(new Item.Properties()));
    public static final Item f_42690_ = register("enchanted_book", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42713_ = register("trident", new TridentItem(new Item.Properties()));
    public static final Item f_42717_ = register("crossbow", new ProjectileWeaponItem(new Item.Properties()));
    public static final Item f_42747_ = register("totem_of_undying", new Item(new Item.Properties().m_41487_(1)));

    static {
        String[] tiers = {"wooden", "stone", "iron", "golden", "diamond", "netherite"};
        Tiers[] values = {Tiers.WOOD, Tiers.STONE, Tiers.IRON, Tiers.GOLD, Tiers.DIAMOND, Tiers.NETHERITE};
        for (int i = 0; i < tiers.length; i++) {
            register(tiers[i] + "_axe", new AxeItem(values[i], new Item.Properties()));
            for (String tool : new String[] {"sword", "pickaxe", "shovel", "hoe"})
                register(tiers[i] + "_" + tool, new TieredItem(values[i], new Item.Properties()));
        }
        String[] pieces = {"helmet", "chestplate", "leggings", "boots"};
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (String material : new String[] {"leather", "chainmail", "iron", "golden", "diamond", "netherite"})
            for (int i = 0; i < pieces.length; i++)
                register(material + "_" + pieces[i], new ArmorItem(slots[i], new Item.Properties()));
        register("turtle_helmet", new ArmorItem(EquipmentSlot.HEAD, new Item.Properties()));
        // All four buckets stack to 1 here, while Minecraft's empty bucket stacks to 16.
        for (String bucket : new String[] {"bucket", "water_bucket", "lava_bucket", "powder_snow_bucket"})
            register(bucket, new BucketItem(new Item.Properties()));
        // Minecraft stacks ender pearls to 16, not 1.
        for (String id : new String[] {"elytra", "saddle", "shield", "fishing_rod", "ender_pearl"})
            register(id, new Item(new Item.Properties().m_41487_(1)));
        for (String id : new String[] {"arrow", "iron_ingot", "gold_ingot", "netherite_scrap", "netherite_ingot",
                "emerald", "echo_shard", "golden_apple", "enchanted_golden_apple", "bread", "cooked_beef",
                "experience_bottle", "map", "filled_map", "wither_skeleton_skull", "dragon_head", "dragon_egg",
                "obsidian", "end_stone", "end_stone_bricks", "deepslate", "cobbled_deepslate", "blackstone", "basalt",
                "sculk", "soul_soil", "magma_block"})
            register(id, new Item(new Item.Properties()));
    }

    private static Item register(String id, Item item) {
        ResourceLocation key = ResourceLocation.fromNamespaceAndPath("minecraft", id);
        if (!ForgeRegistries.ITEMS.containsKey(key)) ForgeRegistries.ITEMS.register(key, item);
        return item;
    }
}
