/*
 * Renders scroll entities with ScrollEntityModel and one fixed texture, building the model from
 * the baked layer at ScrollEntityModel.LAYER_LOCATION.
 */
package com.elrevan.spiral_abyss.client.renderer;

import com.elrevan.spiral_abyss.entity.ScrollEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class ScrollEntityRenderer extends MobRenderer<ScrollEntity, ScrollEntityModel> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("spiral_abyss", "textures/entity/scroll_entity.png");

    public ScrollEntityRenderer(EntityRendererProvider.Context context) {
        // The 0.3f passed to MobRenderer is the shadow radius.
        super(context, new ScrollEntityModel(context.m_174023_(ScrollEntityModel.LAYER_LOCATION)), 0.3f);
    }

    /**
     * Every scroll gets the same texture; the entity argument is not read.
     */
    @Override
    public ResourceLocation m_5478_(ScrollEntity scroll) {
        return TEXTURE;
    }
}
