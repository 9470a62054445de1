/*
 * Draws the key entity with KeyEntityModel and its texture, then adds a small textured cube that
 * bobs and spins above it. m_7392_ lets the parent renderer draw the model first. It then pushes
 * the pose, moves and rotates it by the level's game time, and calls renderCube. renderCube writes
 * the cube's 24 vertices from the static face tables, and m_7392_ then pops the pose.
 */
package com.elrevan.spiral_abyss.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.elrevan.spiral_abyss.entity.KeyEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class KeyEntityRenderer extends MobRenderer<KeyEntity, KeyEntityModel<KeyEntity>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("spiral_abyss", "textures/entity/key_entity.png");
    private static final ResourceLocation CUBE_TEXTURE = ResourceLocation.fromNamespaceAndPath("spiral_abyss", "textures/block/spinning_block.png");
    /**
     * Half the cube's edge, so the cube is 0.5 across and centred on the origin; the rotations in
     * m_7392_ therefore spin it about its own centre.
     */
    private static final float HALF_CUBE = 0.25F;
    /**
     * Six faces of four corners each. For every face, (v1 − v0) × (v2 − v1) points along the
     * FACE_NORMALS entry with the same index, so the two arrays must stay in the same order and
     * length.
     */
    private static final float[][][] CUBE_FACES = {
            {{-HALF_CUBE, -HALF_CUBE, HALF_CUBE}, {HALF_CUBE, -HALF_CUBE, HALF_CUBE}, {HALF_CUBE, HALF_CUBE, HALF_CUBE}, {-HALF_CUBE, HALF_CUBE, HALF_CUBE}},
            {{HALF_CUBE, -HALF_CUBE, -HALF_CUBE}, {-HALF_CUBE, -HALF_CUBE, -HALF_CUBE}, {-HALF_CUBE, HALF_CUBE, -HALF_CUBE}, {HALF_CUBE, HALF_CUBE, -HALF_CUBE}},
            {{-HALF_CUBE, -HALF_CUBE, -HALF_CUBE}, {-HALF_CUBE, -HALF_CUBE, HALF_CUBE}, {-HALF_CUBE, HALF_CUBE, HALF_CUBE}, {-HALF_CUBE, HALF_CUBE, -HALF_CUBE}},
            {{HALF_CUBE, -HALF_CUBE, HALF_CUBE}, {HALF_CUBE, -HALF_CUBE, -HALF_CUBE}, {HALF_CUBE, HALF_CUBE, -HALF_CUBE}, {HALF_CUBE, HALF_CUBE, HALF_CUBE}},
            {{-HALF_CUBE, HALF_CUBE, HALF_CUBE}, {HALF_CUBE, HALF_CUBE, HALF_CUBE}, {HALF_CUBE, HALF_CUBE, -HALF_CUBE}, {-HALF_CUBE, HALF_CUBE, -HALF_CUBE}},
            {{-HALF_CUBE, -HALF_CUBE, -HALF_CUBE}, {HALF_CUBE, -HALF_CUBE, -HALF_CUBE}, {HALF_CUBE, -HALF_CUBE, HALF_CUBE}, {-HALF_CUBE, -HALF_CUBE, HALF_CUBE}}
    };
    private static final float[][] FACE_NORMALS = {{0, 0, 1}, {0, 0, -1}, {-1, 0, 0}, {1, 0, 0}, {0, 1, 0}, {0, -1, 0}};
    /**
     * Corner k gets the texture coordinate (FACE_U[k], FACE_V[k]), so every face shows the whole
     * texture: corner 0 gets (0, 1) and corner 2 gets (1, 0).
     */
    private static final float[] FACE_U = {0, 1, 1, 0};
    private static final float[] FACE_V = {1, 1, 0, 0};


    public KeyEntityRenderer(EntityRendererProvider.Context context) {
        super(context, new KeyEntityModel<>(context.m_174023_(ModModelLayers.KEY_ENTITY_LAYER)), 0f);
    }

    @Override
    public ResourceLocation m_5478_(KeyEntity entity) {
        return TEXTURE;
    }

    @Override
    protected int m_6086_(KeyEntity entity, BlockPos pos) {
        // Returns 15 for every position, so this value never depends on the key's surroundings.
        return 15;
    }

    @Override
    public void m_7392_(KeyEntity entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.m_7392_(entity, yaw, partialTicks, poseStack, bufferSource, packedLight);
        // Game time plus the partial tick gives a smooth clock. At time 100, the cube sits 3.5 +
        // sin(10)/20 ≈ 3.47 up and has turned 400 % 360 = 40 degrees. That is 4 degrees per tick,
        // or a full turn every 90 ticks, with a bob of at most 0.05.
        double time = entity.m_9236_().m_46467_() + partialTicks;
        poseStack.m_85836_();
        poseStack.m_85837_(0, 3.5 + Math.sin(time / 10) / 20, 0);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(45));
        poseStack.m_252781_(Axis.f_252529_.m_252977_((float) ((time * 4) % 360)));
        renderCube(poseStack, bufferSource);
        poseStack.m_85849_();
    }

    private static void renderCube(PoseStack poseStack, MultiBufferSource bufferSource) {
        VertexConsumer buffer = bufferSource.m_6299_(RenderType.m_110458_(CUBE_TEXTURE));
        PoseStack.Pose pose = poseStack.m_85850_();
        for (int face = 0; face < CUBE_FACES.length; face++) {
            float[] normal = FACE_NORMALS[face];
            for (int vertex = 0; vertex < 4; vertex++) {
                float[] position = CUBE_FACES[face][vertex];
                buffer.m_252986_(pose.m_252922_(), position[0], position[1], position[2]).m_6122_(255, 255, 255, 255)
                        .m_7421_(FACE_U[vertex], FACE_V[vertex]).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                        .m_252939_(pose.m_252943_(), normal[0], normal[1], normal[2]).m_5752_();
            }
        }
    }

}
