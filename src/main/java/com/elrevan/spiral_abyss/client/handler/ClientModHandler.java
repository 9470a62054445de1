/*
 * Registers the client-side renderers for the mod's entity and block entity types during the
 * renderer registration event on the mod bus, on the client side only.
 */
package com.elrevan.spiral_abyss.client.handler;

import com.elrevan.spiral_abyss.client.renderer.AbyssPortalRenderer;
import com.elrevan.spiral_abyss.client.renderer.ChestLootRenderer;
import com.elrevan.spiral_abyss.client.renderer.ExperienceChestRenderer;
import com.elrevan.spiral_abyss.client.renderer.KeyEntityRenderer;
import com.elrevan.spiral_abyss.client.renderer.LootChestRenderer;
import com.elrevan.spiral_abyss.init.BlockEntityInit;
import com.elrevan.spiral_abyss.init.EntityInit;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "spiral_abyss", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModHandler {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each registration pairs a type held by EntityInit or BlockEntityInit with a renderer
        // factory; the registered types must already exist when this event fires.
        event.registerEntityRenderer(EntityInit.KEY_ENTITY.get(), KeyEntityRenderer::new);
        event.registerBlockEntityRenderer(BlockEntityInit.ABYSS_PORTAL.get(), AbyssPortalRenderer::new);
        // The copper, iron and golden chests share LootChestRenderer and differ only by which
        // static factory builds the renderer.
        event.registerEntityRenderer(EntityInit.COPPER_CHEST.get(), LootChestRenderer::copper);
        event.registerEntityRenderer(EntityInit.IRON_CHEST.get(), LootChestRenderer::iron);
        event.registerEntityRenderer(EntityInit.GOLDEN_CHEST.get(), LootChestRenderer::golden);
        event.registerEntityRenderer(EntityInit.CHEST_LOOT.get(), ChestLootRenderer::new);
        event.registerEntityRenderer(EntityInit.EXPERIENCE_CHEST.get(), ExperienceChestRenderer::new);
    }
}
