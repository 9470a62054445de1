/*
 * Hooks the client-side rendering pieces into the mod event bus: two HUD overlays, the special
 * effects for the abyss dimension, and the model layers for the key entity and four chest models.
 * Each handler only passes existing objects or factory references to its event. All of its effect
 * lies in ordering and pairing: nothing here is stored or called again later.
 */
package com.elrevan.spiral_abyss.event;

import com.elrevan.spiral_abyss.client.overlay.AbyssEncounterOverlay;
import com.elrevan.spiral_abyss.client.overlay.RareRewardOverlay;
import com.elrevan.spiral_abyss.client.renderer.AbyssSkyEffects;
import com.elrevan.spiral_abyss.client.renderer.CopperChestModel;
import com.elrevan.spiral_abyss.client.renderer.ExperienceChestModel;
import com.elrevan.spiral_abyss.client.renderer.GoldenChestModel;
import com.elrevan.spiral_abyss.client.renderer.IronChestModel;
import com.elrevan.spiral_abyss.client.renderer.KeyEntityModel;
import com.elrevan.spiral_abyss.client.renderer.ModModelLayers;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "spiral_abyss", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ModEventBusClientEvents {

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        // registerAboveAll puts each overlay above every overlay registered so far, so
        // rare_reward, added second, ends up above encounter.
        event.registerAboveAll("encounter", AbyssEncounterOverlay.HUD);
        event.registerAboveAll("rare_reward", RareRewardOverlay.HUD);
    }

    @SubscribeEvent
    public static void registerDimensionEffects(RegisterDimensionSpecialEffectsEvent event) {
        // The instance is keyed by AbyssSkyEffects.ID, so it takes effect only in a dimension type
        // whose effects location equals that ID.
        event.register(AbyssSkyEffects.ID, new AbyssSkyEffects());
    }

    @SubscribeEvent
    public static void registerLayer(EntityRenderersEvent.RegisterLayerDefinitions event){
        // Each layer location must be paired with the createBodyLayer of the model that later
        // bakes it. The key entity uses the shared ModModelLayers constant, while each chest model
        // carries its own LAYER_LOCATION.
        event.registerLayerDefinition(ModModelLayers.KEY_ENTITY_LAYER, KeyEntityModel::createBodyLayer);
        event.registerLayerDefinition(ExperienceChestModel.LAYER_LOCATION,
                ExperienceChestModel::createBodyLayer);
        event.registerLayerDefinition(CopperChestModel.LAYER_LOCATION,
                CopperChestModel::createBodyLayer);
        event.registerLayerDefinition(IronChestModel.LAYER_LOCATION,
                IronChestModel::createBodyLayer);
        event.registerLayerDefinition(GoldenChestModel.LAYER_LOCATION,
                GoldenChestModel::createBodyLayer);
    }
}
