/*
 * Registers the single block entity type behind the abyss gate portal, built through
 * AbyssPortalBlockEntity's constructor.
 */
package com.elrevan.spiral_abyss.init;

import com.elrevan.spiral_abyss.block.entity.AbyssPortalBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class BlockEntityInit {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "spiral_abyss");

    /**
     * The builder lists ABYSS_GATE_ACTIVATE_BLOCK as its only valid block, so this block entity
     * belongs to that block and not to BlockInit.ABYSS_PORTAL.
     */
    public static final RegistryObject<BlockEntityType<AbyssPortalBlockEntity>> ABYSS_PORTAL =
            BLOCK_ENTITIES.register("abyss_gate_portal", () -> BlockEntityType.Builder
                    .m_155273_(AbyssPortalBlockEntity::new, new Block[]{BlockInit.ABYSS_GATE_ACTIVATE_BLOCK.get()}).m_58966_(null));

    private BlockEntityInit() {}
}
