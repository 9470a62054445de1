/*
 * Builds the golden chest's layered model. createBodyLayer makes a fresh MeshDefinition on each
 * call, puts a "chest" part on the root, makes "lid", "tag_1", "tag_2" and "hitbox" on the object
 * returned for "chest", and wraps the result with 128, 128. The constructor passes a ModelPart and
 * three GoldenChestAnimations definitions to LootChestModel. Every number in the mesh matches
 * IronChestModel, so only the layer path and the animation source set the two chest types apart.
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

public final class GoldenChestModel extends LootChestModel {
    /**
     * Key is "spiral_abyss:golden_chest" with layer "main". IronChestModel uses path "iron_chest"
     * in the same namespace, so the two keys differ even though the meshes are identical.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("spiral_abyss", "golden_chest"), "main");

    public GoldenChestModel(ModelPart root) {
        // LootChestModel takes these by position in spawn, idle, open order, so swapping two of
        // them hands it the wrong definition for that slot.
        super(root, GoldenChestAnimations.spawn, GoldenChestAnimations.idle, GoldenChestAnimations.open);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Only "chest" is made on root. The chain holds 14 pairs of one m_171514_ call and one
        // m_171488_ call, each int pair placed directly before its six floats, so an edit must
        // move both together. This part's PartPose is (0, 24, 0).
        PartDefinition chest = root.m_171599_("chest", CubeListBuilder.m_171558_()
                .m_171514_(76, 79)
                .m_171488_(-10.0F, -3.0F, -8.0F, 4.0F, 3.0F, 4.0F, new CubeDeformation(0.0F))
                .m_171514_(18, 98)
                .m_171488_(-9.5F, -7.0F, -7.5F, 3.0F, 4.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(31, 98)
                .m_171488_(-9.5F, -7.0F, 4.5F, 3.0F, 4.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(57, 98)
                .m_171488_(6.5F, -7.0F, 4.5F, 3.0F, 4.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(44, 98)
                .m_171488_(6.5F, -7.0F, -7.5F, 3.0F, 4.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(83, 98)
                .m_171488_(-6.0F, -2.0F, -7.5F, 12.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(1, 106)
                .m_171488_(-6.0F, -2.0F, 6.5F, 12.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(93, 79)
                .m_171488_(6.0F, -3.0F, -8.0F, 4.0F, 3.0F, 4.0F, new CubeDeformation(0.0F))
                .m_171514_(1, 22)
                .m_171488_(-10.0F, -9.0F, -8.0F, 20.0F, 2.0F, 16.0F, new CubeDeformation(0.0F))
                .m_171514_(1, 98)
                .m_171488_(6.0F, -3.0F, 4.0F, 4.0F, 3.0F, 4.0F, new CubeDeformation(0.0F))
                .m_171514_(38, 79)
                .m_171488_(8.5F, -2.0F, -4.0F, 1.0F, 2.0F, 8.0F, new CubeDeformation(0.0F))
                .m_171514_(57, 79)
                .m_171488_(-9.5F, -2.0F, -4.0F, 1.0F, 2.0F, 8.0F, new CubeDeformation(0.0F))
                .m_171514_(110, 79)
                .m_171488_(-10.0F, -3.0F, 4.0F, 4.0F, 3.0F, 4.0F, new CubeDeformation(0.0F))
                .m_171514_(1, 1)
                .m_171488_(-9.0F, -7.0F, -7.0F, 18.0F, 6.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 24.0F, 0.0F));
        // The lid has five m_171488_ calls and its own PartPose of (0, -9.1, 8), set apart from
        // the chest's.
        chest.m_171599_("lid", CubeListBuilder.m_171558_()
                .m_171514_(66, 60)
                .m_171488_(-9.5F, -4.9F, -15.5F, 3.0F, 3.0F, 15.0F, new CubeDeformation(0.0F))
                .m_171514_(1, 79)
                .m_171488_(6.5F, -4.9F, -15.5F, 3.0F, 3.0F, 15.0F, new CubeDeformation(0.0F))
                .m_171514_(1, 41)
                .m_171488_(-10.0F, -1.9F, -16.0F, 20.0F, 2.0F, 16.0F, new CubeDeformation(0.0F))
                .m_171514_(1, 60)
                .m_171488_(-9.0F, -4.4F, -15.0F, 18.0F, 4.0F, 14.0F, new CubeDeformation(0.0F))
                .m_171514_(70, 98)
                .m_171488_(-2.0F, -2.4F, -16.5F, 4.0F, 5.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -9.1F, 8.0F));
        // tag_1 and tag_2 get empty builders, so each carries only a PartPose: (0, -22, 0) and (0,
        // -18, 0), 4 apart on the second value.
        chest.m_171599_("tag_1", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -22.0F, 0.0F));
        chest.m_171599_("tag_2", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -18.0F, 0.0F));
        // The hitbox reuses int pair (0, 0) and has an all-zero PartPose.
        chest.m_171599_("hitbox", CubeListBuilder.m_171558_()
                .m_171514_(0, 0)
                .m_171488_(-9.0F, -14.1F, -9.0F, 18.0F, 14.0F, 18.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // Both 128s exceed every m_171514_ pair above. The largest first value is 110 and the
        // largest second value is 106.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }
}
