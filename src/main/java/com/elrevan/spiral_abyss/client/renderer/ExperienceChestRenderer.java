/*
 * Draws the experience chest through the shared LootChestRenderer. It hands that renderer an
 * ExperienceChestModel built from the part the context returns for
 * ExperienceChestModel.LAYER_LOCATION, together with the exp_chest texture.
 */
package com.elrevan.spiral_abyss.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public final class ExperienceChestRenderer extends LootChestRenderer {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("spiral_abyss", "textures/entity/exp_chest.png");

    public ExperienceChestRenderer(EntityRendererProvider.Context context) {
        super(context, new ExperienceChestModel(context.m_174023_(ExperienceChestModel.LAYER_LOCATION)), TEXTURE);
    }
}
