/*
 * Provides the client-side model for the scroll entity. createBodyLayer describes the part tree: a
 * root holding a flat centre sheet and two rolls built from thin strips. The constructor then
 * looks up that tree's parts by name. Each frame, the setup method resets the parts and applies
 * the IDLE animation from ScrollEntityAnimations, timed by the entity's age.
 */
package com.elrevan.spiral_abyss.client.renderer;

import com.elrevan.spiral_abyss.entity.ScrollEntity;

import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public final class ScrollEntityModel extends HierarchicalModel<ScrollEntity> {

    /**
     * The renderer passes this location to its context to get the ModelPart that the constructor
     * receives.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("spiral_abyss", "scroll_entity"), "main");

    private final ModelPart root;
    private final ModelPart scroll_center;
    private final ModelPart scroll_roll_a;
    private final ModelPart scroll_roll_b;

    /**
     * The part names looked up here must match the names given in createBodyLayer. The three
     * children are found under "root", not under the part passed in, because createBodyLayer nests
     * them there.
     */
    public ScrollEntityModel(ModelPart root) {
        this.root = root.m_171324_("root");
        this.scroll_center = this.root.m_171324_("scroll_center");
        this.scroll_roll_a = this.root.m_171324_("scroll_roll_a");
        this.scroll_roll_b = this.root.m_171324_("scroll_roll_b");
    }

    /**
     * The centre sheet is one 9.45 by 0.125 by 8 box. Each roll is a group of 1 by 0.125 by 8
     * strips, all 8 deep along Z like the sheet. Each strip gets its own offset and a last
     * rotation value that is a multiple of π/4 (0.7854, 1.5708, 2.3562 or 3.1416), so the strips
     * form a faceted outline. The texture offsets stay below 128 so they fit the 128 by 128 size
     * passed to the LayerDefinition.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();

        // The root carries the pose for the whole model, so every child offset below is relative
        // to it.
        PartDefinition root = partdefinition.m_171599_("root", CubeListBuilder.m_171558_(), PartPose.m_171423_(0.0F, 17.0F, 0.0F, -1.5674F, -0.3115F, -1.576F));

        PartDefinition scroll_center = root.m_171599_("scroll_center", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        scroll_center.m_171599_("scroll_part_01_r1", CubeListBuilder.m_171558_().m_171514_(1, 1).m_171488_(-4.725F, -2.063F, -4.0F, 9.45F, 0.125F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.2182F));

        PartDefinition scroll_roll_a = root.m_171599_("scroll_roll_a", CubeListBuilder.m_171558_().m_171514_(37, 1).m_171488_(-0.7081F, 0.2299F, -4.0F, 1.0F, 0.125F, 8.0F, new CubeDeformation(0.0F)).m_171514_(1, 11).m_171488_(-0.7078F, -2.184F, -4.0F, 1.0F, 0.125F, 8.0F, new CubeDeformation(0.0F)).m_171514_(58, 11).m_171488_(-1.4139F, -0.4769F, -4.0F, 1.0F, 0.125F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(5.7542F, -1.2228F, 0.0F));

        scroll_roll_a.m_171599_("scroll_part_08_r1", CubeListBuilder.m_171558_().m_171514_(39, 11).m_171488_(0.0F, -0.063F, -4.0F, 1.0F, 0.125F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.4139F, -0.4149F, 0.0F, 0.0F, 0.0F, -1.5708F));

        scroll_roll_a.m_171599_("scroll_part_07_r1", CubeListBuilder.m_171558_().m_171514_(20, 11).m_171488_(0.0F, -2.063F, -4.0F, 1.0F, 0.125F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.7854F));

        scroll_roll_a.m_171599_("scroll_part_05_r1", CubeListBuilder.m_171558_().m_171514_(94, 1).m_171488_(0.0F, -0.063F, -4.0F, 1.0F, 0.125F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.2919F, 0.2929F, 0.0F, 0.0F, 0.0F, -0.7854F));

        scroll_roll_a.m_171599_("scroll_part_04_r1", CubeListBuilder.m_171558_().m_171514_(75, 1).m_171488_(0.0F, -0.063F, -4.0F, 1.0F, 0.125F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.9993F, -0.4149F, 0.0F, 0.0F, 0.0F, -1.5708F));

        scroll_roll_a.m_171599_("scroll_part_03_r1", CubeListBuilder.m_171558_().m_171514_(56, 1).m_171488_(0.0F, -0.2346F, -4.0F, 1.0F, 0.125F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.1702F, -2.0F, 0.0F, 0.0F, 0.0F, 0.7854F));

        // Unlike scroll_roll_a, this roll has no boxes of its own; all its strips are child parts
        // with their own rotations.
        PartDefinition scroll_roll_b = root.m_171599_("scroll_roll_b", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.9539F, -2.9299F, 0.0F));

        scroll_roll_b.m_171599_("scroll_part_17_r1", CubeListBuilder.m_171558_().m_171514_(96, 21).m_171488_(0.0F, -2.063F, -4.0F, 1.0F, 0.125F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.0659F, 0.2465F, 0.0F, 0.0F, 0.0F, 2.3562F));

        scroll_roll_b.m_171599_("scroll_part_16_r1", CubeListBuilder.m_171558_().m_171514_(77, 21).m_171488_(0.0F, -2.063F, -4.0F, 1.0F, 0.125F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.774F, -2.0464F, 0.0F, 0.0F, 0.0F, -3.1416F));

        scroll_roll_b.m_171599_("scroll_part_15_r1", CubeListBuilder.m_171558_().m_171514_(58, 21).m_171488_(0.0F, -2.063F, -4.0F, 1.0F, 0.125F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.4798F, -1.3395F, 0.0F, 0.0F, 0.0F, -3.1416F));

        scroll_roll_b.m_171599_("scroll_part_14_r1", CubeListBuilder.m_171558_().m_171514_(39, 21).m_171488_(0.0F, -4.063F, -4.0F, 1.0F, 0.125F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.7737F, -1.6324F, 0.0F, 0.0F, 0.0F, -3.1416F));

        scroll_roll_b.m_171599_("scroll_part_13_r1", CubeListBuilder.m_171558_().m_171514_(20, 21).m_171488_(0.0F, -0.063F, -4.0F, 1.0F, 0.125F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0666F, 0.6615F, 0.0F, 0.0F, 0.0F, 1.5708F));

        scroll_roll_b.m_171599_("scroll_part_12_r1", CubeListBuilder.m_171558_().m_171514_(1, 21).m_171488_(0.0F, -0.063F, -4.0F, 1.0F, 0.125F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.4798F, 0.6615F, 0.0F, 0.0F, 0.0F, 1.5708F));

        scroll_roll_b.m_171599_("scroll_part_11_r1", CubeListBuilder.m_171558_().m_171514_(96, 11).m_171488_(0.0F, -0.2346F, -4.0F, 1.0F, 0.125F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.8957F, 2.2465F, 0.0F, 0.0F, 0.0F, -2.3562F));

        scroll_roll_b.m_171599_("scroll_part_10_r1", CubeListBuilder.m_171558_().m_171514_(77, 11).m_171488_(0.0F, -0.063F, -4.0F, 1.0F, 0.125F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.774F, -0.0464F, 0.0F, 0.0F, 0.0F, 2.3562F));

        return LayerDefinition.m_171565_(meshdefinition, 128, 128);
    }

    /**
     * Returns the "root" child rather than the part given to the constructor, so the animation's
     * "root" channel and this method refer to the same part.
     */
    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(ScrollEntity scroll, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part listed by root.m_171331_() gets m_233569_ first, so each frame applies the
        // keyframes to a reset pose and does not build on the previous frame's result.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // ticks to milliseconds
        KeyframeAnimations.m_232319_(this, ScrollEntityAnimations.IDLE, (long) (ageInTicks * 50f), 1f, new Vector3f());
    }
}
