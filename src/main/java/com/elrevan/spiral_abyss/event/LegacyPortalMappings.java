/*
 * Resolves missing spiral_abyss entries in three registries. The block abyss_portal_anchor is
 * remapped to Blocks.f_50602_. The item abyss_key is remapped to the gate-activate block item and
 * abyss_draft is ignored. The block entity type abyss_portal is ignored. Names not matched here
 * are left unresolved for the default handling.
 */
package com.elrevan.spiral_abyss.event;

import com.elrevan.spiral_abyss.init.ItemInit;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

/** Remaps or ignores obsolete registry names from old saves. */
@Mod.EventBusSubscriber(modid = "spiral_abyss")
public final class LegacyPortalMappings {
    @SubscribeEvent
    public static void missingMappings(MissingMappingsEvent event) {
        for (MissingMappingsEvent.Mapping<Block> mapping : event.getMappings(
                  ForgeRegistries.Keys.BLOCKS, "spiral_abyss")) {
            if (mapping.getKey().m_135815_().equals("abyss_portal_anchor")) {
                mapping.remap(Blocks.f_50602_);
            }
        }
        for (MissingMappingsEvent.Mapping<Item> mapping : event.getMappings(
                  ForgeRegistries.Keys.ITEMS, "spiral_abyss")) {
            // The remap target is read through ITEMS.get() when the event fires, so the item must
            // already be registered by then.
            switch (mapping.getKey().m_135815_()) {
                case "abyss_key" -> mapping.remap(ItemInit.ABYSS_GATE_ACTIVATE_BLOCK_ITEM.get());
                case "abyss_draft" -> mapping.ignore();
                // Unlisted item names fall through without action, leaving them to the default
                // handling.
                default -> {}
            }
        }
        for (MissingMappingsEvent.Mapping<BlockEntityType<?>> mapping : event.getMappings(
                  ForgeRegistries.Keys.BLOCK_ENTITY_TYPES, "spiral_abyss")) {
            if (mapping.getKey().m_135815_().equals("abyss_portal")) {
                mapping.ignore();
            }
        }
    }
}
