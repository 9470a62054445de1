/*
 * Builds and draws a fixed key-shaped model from two parts: a flat, stepped head and a stick.
 * createBodyLayer defines the boxes, their texture offsets and a 256 by 256 texture. The
 * constructor takes the baked root and keeps the two parts under the same names, so the name
 * strings must match in both places. The animation hook does nothing, so on each frame m_7695_
 * draws both parts in the pose they were defined with.
 */
package com.elrevan.spiral_abyss.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.Entity;

public class KeyEntityModel<T extends Entity> extends EntityModel<T> {
    private final ModelPart key_head_perfect_symmetric_3d;
    private final ModelPart stick;

    public KeyEntityModel(ModelPart root) {
        // These names must equal the strings given to m_171599_ in createBodyLayer, because the
        // baked root holds parts only under those names.
        this.key_head_perfect_symmetric_3d = root.m_171324_("key_head_perfect_symmetric_3d");
        this.stick = root.m_171324_("stick");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();


        // The head is a stack of one-unit rows from y -50 to -29. Down to y -36, the rows are
        // pairs of boxes on the positive and negative x sides. From y -35 down, single full-width
        // bars join them. A 13 by 15 slab sits lower, at y -11. Each texture offset moves along u
        // by the box's unwrapped width, 2 × (width + depth), plus 2. For example, the 2x1x1 box at
        // u 2 is followed by u 10. When the next strip would pass 256, the offset starts a new
        // row: after the 11-wide box at u 210, which ends at 234, the next box goes to (2, 89).
        partdefinition.m_171599_("key_head_perfect_symmetric_3d", CubeListBuilder.m_171558_().m_171514_(2, 84).m_171488_(13.0F, -50.0F, -1.0F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(10, 84).m_171488_(-14.0F, -50.0F, -1.0F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(18, 84).m_171488_(13.0F, -49.0F, -1.0F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(28, 84).m_171488_(-15.0F, -49.0F, -1.0F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(38, 84).m_171488_(13.0F, -48.0F, -1.0F, 4.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(50, 84).m_171488_(-16.0F, -48.0F, -1.0F, 4.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(62, 84).m_171488_(13.0F, -46.0F, -1.0F, 6.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(78, 84).m_171488_(-18.0F, -46.0F, -1.0F, 6.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(94, 84).m_171488_(16.0F, -45.0F, -1.0F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(104, 84).m_171488_(13.0F, -45.0F, -1.0F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(112, 84).m_171488_(-14.0F, -45.0F, -1.0F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(120, 84).m_171488_(-18.0F, -45.0F, -1.0F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(130, 84).m_171488_(12.0F, -44.0F, -1.0F, 7.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(148, 84).m_171488_(-18.0F, -44.0F, -1.0F, 7.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(166, 84).m_171488_(10.0F, -42.0F, -1.0F, 9.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(188, 84).m_171488_(-18.0F, -42.0F, -1.0F, 9.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(210, 84).m_171488_(8.0F, -40.0F, -1.0F, 11.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(2, 89).m_171488_(-18.0F, -40.0F, -1.0F, 11.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(28, 89).m_171488_(7.0F, -39.0F, -1.0F, 12.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(56, 89).m_171488_(-18.0F, -39.0F, -1.0F, 12.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(84, 89).m_171488_(6.0F, -38.0F, -1.0F, 12.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(112, 89).m_171488_(-17.0F, -38.0F, -1.0F, 12.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(140, 89).m_171488_(5.0F, -37.0F, -1.0F, 12.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(168, 89).m_171488_(-16.0F, -37.0F, -1.0F, 12.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(196, 89).m_171488_(3.0F, -36.0F, -1.0F, 13.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(226, 89).m_171488_(-15.0F, -36.0F, -1.0F, 13.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(2, 93).m_171488_(-14.0F, -35.0F, -1.0F, 29.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(64, 93).m_171488_(-13.0F, -34.0F, -1.0F, 27.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(122, 93).m_171488_(-12.0F, -33.0F, -1.0F, 25.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(176, 93).m_171488_(-11.0F, -32.0F, -1.0F, 23.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(2, 97).m_171488_(-9.0F, -31.0F, -1.0F, 19.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(44, 97).m_171488_(-5.0F, -30.0F, -1.0F, 11.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(70, 97).m_171488_(-3.0F, -29.0F, -1.0F, 7.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(52, 64).m_171488_(-14.0F, -11.0F, -1.0F, 13.0F, 15.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 12.0F, 0.0F));

        // The stick is a 3x35x3 shaft from y -23 to 12, plus a 3x5x1 neck from y -28 to -23. The
        // neck meets the lowest head row, which spans y -29 to -28. Both parts get the same offset
        // of 12 on y, so they keep the placement written in their box coordinates.
        partdefinition.m_171599_("stick", CubeListBuilder.m_171558_().m_171514_(0, 41).m_171488_(-1.0F, -23.0F, -2.0F, 3.0F, 35.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(2, 34).m_171488_(-1.0F, -28.0F, -1.0F, 3.0F, 5.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 12.0F, 0.0F));

        // The 256 by 256 size sets how the pixel offsets above map onto the image. The widest row
        // of offsets ends at u 254 (226 + 2 × (13 + 1)), just inside that width.
        return LayerDefinition.m_171565_(meshdefinition, 256, 256);
    }

    // The key has no animation.
    @Override
    public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Colour and alpha pass straight from the caller to both parts, so any tint from the
        // renderer reaches head and stick equally.
        key_head_perfect_symmetric_3d.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        stick.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
