/*
 * Registers the spiral_abyss block items through one Forge deferred register. Each item wraps a
 * block supplied by BlockInit and is built with properties given Rarity.UNCOMMON. Every entry is
 * created lazily: its supplier runs only when the register fires during item registration. At that
 * point it calls get() on the block, so the matching BlockInit entry must already be registered.
 * ITEMS has to be attached to the mod event bus elsewhere before any of these objects can resolve.
 */
package com.elrevan.spiral_abyss.init;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ItemInit {

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "spiral_abyss");
    /**
     * Registered inline rather than through blockItem, but it builds the same kind of BlockItem
     * with the same Rarity.UNCOMMON properties, so its result matches the helper's.
     */
    public static final RegistryObject<BlockItem> SPINNING_BLOCK_ITEM = ITEMS.register(
            "spinning_block",
            () -> new BlockItem(BlockInit.SPINNING_BLOCK.get(),
                    new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<BlockItem> ABYSS_BASE_BLOCK_ITEM =
            blockItem("abyss_base_block", BlockInit.ABYSS_BASE_BLOCK);

    public static final RegistryObject<BlockItem> ABYSS_PILLAR_ITEM =
            blockItem("abyss_pillar", BlockInit.ABYSS_PILLAR);

    public static final RegistryObject<BlockItem> ABYSS_RUNE_1_ITEM =
            blockItem("abyss_rune_1", BlockInit.ABYSS_RUNE_1);

    public static final RegistryObject<BlockItem> ABYSS_RUNE_2_ITEM =
            blockItem("abyss_rune_2", BlockInit.ABYSS_RUNE_2);

    public static final RegistryObject<BlockItem> ABYSS_RUNE_3_ITEM =
            blockItem("abyss_rune_3", BlockInit.ABYSS_RUNE_3);

    public static final RegistryObject<BlockItem> ABYSS_RUNE_4_ITEM =
            blockItem("abyss_rune_4", BlockInit.ABYSS_RUNE_4);

    public static final RegistryObject<BlockItem> ABYSS_BORDER_MIDDLE_ITEM =
            blockItem("abyss_border_middle", BlockInit.ABYSS_BORDER_MIDDLE);

    public static final RegistryObject<BlockItem> ABYSS_BORDER_OUTSIDE_ITEM =
            blockItem("abyss_border_outside", BlockInit.ABYSS_BORDER_OUTSIDE);
    public static final RegistryObject<BlockItem> ABYSS_GATE_VERTICAL_ITEM =
            blockItem("abyss_gate_vertical", BlockInit.ABYSS_GATE_VERTICAL);

    public static final RegistryObject<BlockItem> ABYSS_GATE_HORIZONTAL_ITEM =
            blockItem("abyss_gate_horizontal", BlockInit.ABYSS_GATE_HORIZONTAL);

    public static final RegistryObject<BlockItem> ABYSS_GATE_CURVE_ITEM =
            blockItem("abyss_gate_curve", BlockInit.ABYSS_GATE_CURVE);
    public static final RegistryObject<BlockItem> ABYSS_GATE_ACTIVATE_BLOCK_ITEM =
            blockItem("abyss_gate_activate_block", BlockInit.ABYSS_GATE_ACTIVATE_BLOCK);

    /**
     * Shared factory for the remaining entries. The supplier captures the RegistryObject, not the
     * block itself. block.get() therefore runs only when the item is built, and a block field that
     * is not yet filled can still be passed in here.
     */
    private static RegistryObject<BlockItem> blockItem(
            String name,
            RegistryObject<? extends net.minecraft.world.level.block.Block> block) {

        return ITEMS.register(
                name,
                () -> new BlockItem(
                        block.get(),
                        new Item.Properties().m_41497_(Rarity.UNCOMMON)
                )
        );
    }
}
