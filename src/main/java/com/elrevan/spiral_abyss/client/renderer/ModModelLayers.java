/*
 * Defines the layer spiral_abyss:key_entity_layer, part "main", from which KeyEntityRenderer bakes
 * its KeyEntityModel.
 */
package com.elrevan.spiral_abyss.client.renderer;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;

public class ModModelLayers {
    public static final ModelLayerLocation KEY_ENTITY_LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("spiral_abyss", "key_entity_layer"), "main");
}
