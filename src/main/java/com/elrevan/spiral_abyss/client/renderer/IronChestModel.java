/*
 * Builds the iron chest's layered model under the layer path "iron_chest", with mesh numbers
 * identical to GoldenChestModel, and ties it to IronChestAnimations. createBodyLayer takes no
 * input and makes a new MeshDefinition on every call. The constructor forwards a ModelPart and the
 * spawn, idle and open definitions to LootChestModel.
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

public final class IronChestModel extends LootChestModel {
    /**
     * Keeping this key, "spiral_abyss:iron_chest" with layer "main", distinct from
     * GoldenChestModel's is what lets the two identical meshes be told apart.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("spiral_abyss", "iron_chest"), "main");

    public IronChestModel(ModelPart root) {
        // The order is positional: spawn, idle, open.
        super(root, IronChestAnimations.spawn, IronChestAnimations.idle, IronChestAnimations.open);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The chest part, with 14 boxes and PartPose (0, 24, 0), is the object all four later
        // parts are made on. IronChestAnimations targets the strings "chest" and "lid", so
        // renaming either part here needs the matching change there.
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
        // IronChestAnimations drives this part's first f_232251_ value between 0 and -107.5, and
        // this PartPose of (0, -9.1, 8) is the pose those values apply to.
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
        // tag_1 and tag_2 have empty builders and carry only poses, at -22 and -18 on the second
        // value. No channel in IronChestAnimations names either of them.
        chest.m_171599_("tag_1", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -22.0F, 0.0F));
        chest.m_171599_("tag_2", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -18.0F, 0.0F));
        // The hitbox uses int pair (0, 0) and an all-zero PartPose, and no channel in
        // IronChestAnimations targets it.
        chest.m_171599_("hitbox", CubeListBuilder.m_171558_()
                .m_171514_(0, 0)
                .m_171488_(-9.0F, -14.1F, -9.0F, 18.0F, 14.0F, 18.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // Both 128s exceed every int pair above, the largest values being 110 and 106.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }
}
