/*
 * Builds the experience chest model, which has the same cube layout as the copper chest and is
 * driven by the golden chest's spawn, idle and open animations through the LootChestModel base.
 * ExperienceChestRenderer gets the root part for LAYER_LOCATION and constructs this model from it,
 * so the result of createBodyLayer must be supplied under that same key.
 */
package com.elrevan.spiral_abyss.client.renderer;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

public final class ExperienceChestModel extends LootChestModel {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("spiral_abyss", "experience_chest"), "main");

    public ExperienceChestModel(ModelPart root) {
        // There is no experience-specific animation set, and GoldenChestAnimations.death and
        // looted are not passed here.
        super(root, GoldenChestAnimations.spawn, GoldenChestAnimations.idle, GoldenChestAnimations.open);
    }

    public static LayerDefinition createBodyLayer() {
    	MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.m_171576_();

		PartDefinition chest = partdefinition.m_171599_("chest", CubeListBuilder.m_171558_().m_171514_(76, 79).m_171488_(-10.0F, -3.0F, -8.0F, 4.0F, 3.0F, 4.0F, new CubeDeformation(0.0F))
		.m_171514_(18, 98).m_171488_(-9.5F, -7.0F, -7.5F, 3.0F, 4.0F, 3.0F, new CubeDeformation(0.0F))
		.m_171514_(31, 98).m_171488_(-9.5F, -7.0F, 4.5F, 3.0F, 4.0F, 3.0F, new CubeDeformation(0.0F))
		.m_171514_(57, 98).m_171488_(6.5F, -7.0F, 4.5F, 3.0F, 4.0F, 3.0F, new CubeDeformation(0.0F))
		.m_171514_(44, 98).m_171488_(6.5F, -7.0F, -7.5F, 3.0F, 4.0F, 3.0F, new CubeDeformation(0.0F))
		.m_171514_(83, 98).m_171488_(-6.0F, -2.0F, -7.5F, 12.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
		.m_171514_(1, 106).m_171488_(-6.0F, -2.0F, 6.5F, 12.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
		.m_171514_(93, 79).m_171488_(6.0F, -3.0F, -8.0F, 4.0F, 3.0F, 4.0F, new CubeDeformation(0.0F))
		.m_171514_(1, 22).m_171488_(-10.0F, -9.0F, -8.0F, 20.0F, 2.0F, 16.0F, new CubeDeformation(0.0F))
		.m_171514_(1, 98).m_171488_(6.0F, -3.0F, 4.0F, 4.0F, 3.0F, 4.0F, new CubeDeformation(0.0F))
		.m_171514_(38, 79).m_171488_(8.5F, -2.0F, -4.0F, 1.0F, 2.0F, 8.0F, new CubeDeformation(0.0F))
		.m_171514_(57, 79).m_171488_(-9.5F, -2.0F, -4.0F, 1.0F, 2.0F, 8.0F, new CubeDeformation(0.0F))
		.m_171514_(110, 79).m_171488_(-10.0F, -3.0F, 4.0F, 4.0F, 3.0F, 4.0F, new CubeDeformation(0.0F))
		.m_171514_(1, 1).m_171488_(-9.0F, -7.0F, -7.0F, 18.0F, 6.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 24.0F, 0.0F));

		// The lid's pivot sits on the body's z = 8 edge, so anything the animations apply to "lid"
		// acts about that point and not about the lid's centre.
		chest.m_171599_("lid", CubeListBuilder.m_171558_().m_171514_(66, 60).m_171488_(-9.5F, -4.9F, -15.5F, 3.0F, 3.0F, 15.0F, new CubeDeformation(0.0F))
		.m_171514_(1, 79).m_171488_(6.5F, -4.9F, -15.5F, 3.0F, 3.0F, 15.0F, new CubeDeformation(0.0F))
		.m_171514_(1, 41).m_171488_(-10.0F, -1.9F, -16.0F, 20.0F, 2.0F, 16.0F, new CubeDeformation(0.0F))
		.m_171514_(1, 60).m_171488_(-9.0F, -4.4F, -15.0F, 18.0F, 4.0F, 14.0F, new CubeDeformation(0.0F))
		.m_171514_(70, 98).m_171488_(-2.0F, -2.4F, -16.5F, 4.0F, 5.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -9.1F, 8.0F));

		// No cubes are chained onto the builders for tag_1 and tag_2, so they draw nothing. Only
		// their positions matter, at y = -22 and -18 from the chest's origin, past the closed
		// lid's furthest cube at y = -14.
		chest.m_171599_("tag_1", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -22.0F, 0.0F));
		chest.m_171599_("tag_2", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -18.0F, 0.0F));

		// The hitbox cube is 18 by 14 by 18 and starts at y = -14.1, just past the lid's furthest
		// point at -14. As a child of "chest", it moves with the body but not with the lid.
		chest.m_171599_("hitbox", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-9.0F, -14.1F, -9.0F, 18.0F, 14.0F, 18.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

		// The 128 by 128 values must match the texture the model is drawn with, such as
		// exp_chest.png, or the cube offsets will not line up with it.
		return LayerDefinition.m_171565_(meshdefinition, 128, 128);
    }
}
