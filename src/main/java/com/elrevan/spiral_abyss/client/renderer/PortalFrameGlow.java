/*
 * Draws glowing overlays on the blocks of an active portal frame. For each frame slot that expects
 * a block, it reads the block state actually there and takes that state's model. It keeps only the
 * quads whose sprite has a `Skin`, storing each as a `Face` with position, sprite-local UV and
 * unit normal. These face lists are cached per model and state. Each face is then drawn twice,
 * with the core texture and then the halo texture, pushed slightly out along its normal at full
 * brightness.
 */
package com.elrevan.spiral_abyss.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.elrevan.spiral_abyss.block.entity.AbyssPortalBlockEntity;
import com.elrevan.spiral_abyss.world.AbyssPortalFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

final class PortalFrameGlow {
    /**
     * Outer keys are held weakly, so a model's entry can be collected once nothing else references
     * that model. The inner map keeps one baked face list per block state.
     */
    private static final Map<BakedModel, Map<BlockState, List<Face>>> CACHE = new WeakHashMap<>();
    /**
     * Holds only the block/abyss_gate_1 sprite, so quads with any other sprite get no glow.
     */
    private static final Map<ResourceLocation, Skin> SKINS = Map.of(id("block/abyss_gate_1"), skin("abyss_gate_1"));

    private record Skin(ResourceLocation core, ResourceLocation halo) {
    }

    // Four vertices with position and sprite-local UV, plus the face normal for the emissive/halo passes.
    private record Face(float[] vertices, Vector3f normal, Skin skin) {
    }

    private PortalFrameGlow() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("spiral_abyss", path);
    }

    /**
     * "abyss_gate_1" gives textures/block/glow/abyss_gate_1_emissive.png as core and ..._halo.png
     * as halo.
     */
    private static Skin skin(String name) {
        return new Skin(id("textures/block/glow/" + name + "_emissive.png"),
                id("textures/block/glow/" + name + "_halo.png"));
    }

    /**
     * Draws nothing when the level is null or the frame is inactive. It scans 6 rows by 5 columns
     * (y 0..5, across -2..2) and skips slots whose expected frame state is null.
     */
    static void render(AbyssPortalBlockEntity portal, PoseStack pose, MultiBufferSource buffers) {
        Level level = portal.m_58904_();
        AbyssPortalFrame frame = portal.frame();
        if (level == null || !frame.active(level)) {
            return;
        }
        for (int y = 0; y <= 5; y++) {
            for (int across = -2; across <= 2; across++) {
                if (frame.expectedFrameState(across, y) == null) {
                    continue;
                }
                BlockPos pos = frame.at(across, y);
                // The state actually in the world is used, not the expected one, so the glow
                // follows whatever model is there now.
                BlockState state = level.m_8055_(pos);
                BakedModel model = Minecraft.m_91087_().m_91289_().m_110910_(state);
                // bake runs once per model and state pair, and later frames reuse the cached list.
                List<Face> faces = CACHE.computeIfAbsent(model, ignored -> new HashMap<>())
                        .computeIfAbsent(state, ignored -> bake(model, state));
                // The push and pop bracket this block's translation, so offsets don't pile up from
                // one block to the next.
                pose.m_85836_();
                BlockPos offset = pos.m_121996_(frame.base());
                pose.m_252880_(offset.m_123341_(), offset.m_123342_(), offset.m_123343_());
                for (Face face : faces) {
                    // The halo sits 0.003 out and the core 0.002, so the two layers and the block
                    // surface never share a depth.
                    draw(pose, buffers.m_6299_(RenderType.m_234335_(face.skin.core, false)), face, 0.002f);
                    draw(pose, buffers.m_6299_(RenderType.m_234335_(face.skin.halo, false)), face, 0.003f);
                }
                pose.m_85849_();
            }
        }
    }

    /**
     * Collects quads with no side plus those for each of the six directions. The random source is
     * reseeded with 0 every time, so bake picks the same model variant each time, and the copied
     * list can't be changed.
     */
    private static List<Face> bake(BakedModel model, BlockState state) {
        List<Face> result = new ArrayList<>();
        append(result, model.m_213637_(state, null, RandomSource.m_216335_(0L)));
        for (Direction side : Direction.values()) {
            append(result, model.m_213637_(state, side, RandomSource.m_216335_(0L)));
        }
        return List.copyOf(result);
    }

    private static void append(List<Face> result, List<BakedQuad> quads) {
        for (BakedQuad quad : quads) {
            TextureAtlasSprite sprite = quad.m_173410_();
            Skin skin = SKINS.get(sprite.m_245424_().m_246162_());
            if (skin == null) {
                continue;
            }
            int[] data = quad.m_111303_();
            // Vertex data holds four vertices, so stride is the number of ints per vertex. Ints
            // 0-2 of each are read as position and ints 4-5 as atlas UV.
            int stride = data.length / 4;
            float[] vertices = new float[20];
            for (int v = 0; v < 4; v++) {
                int source = v * stride;
                int target = v * 5;
                vertices[target] = Float.intBitsToFloat(data[source]);
                vertices[target + 1] = Float.intBitsToFloat(data[source + 1]);
                vertices[target + 2] = Float.intBitsToFloat(data[source + 2]);
                // Atlas UV is remapped into 0..1 within the sprite so the separate glow textures
                // line up with it. With u0 0.25 and u1 0.5, u 0.375 becomes 0.5.
                vertices[target + 3] = (Float.intBitsToFloat(data[source + 4]) - sprite.m_118409_())
                        / (sprite.m_118410_() - sprite.m_118409_());
                vertices[target + 4] = (Float.intBitsToFloat(data[source + 5]) - sprite.m_118411_())
                        / (sprite.m_118412_() - sprite.m_118411_());
            }
            // The normal is the cross product of the edges from vertex 0 to vertex 1 and from
            // vertex 0 to vertex 2.
            Vector3f edgeA = new Vector3f(vertices[5] - vertices[0], vertices[6] - vertices[1], vertices[7] - vertices[2]);
            Vector3f edgeB = new Vector3f(vertices[10] - vertices[0], vertices[11] - vertices[1], vertices[12] - vertices[2]);
            Vector3f normal = edgeA.cross(edgeB);
            // Zero-area quads give a near-zero normal that can't be normalised, so they are
            // dropped.
            if (normal.lengthSquared() < 1.0e-8f) {
                continue;
            }
            result.add(new Face(vertices, normal.normalize(), skin));
        }
    }

    /**
     * Each vertex is pushed offset units along the face normal and drawn white and opaque, with
     * the sprite-local UV, no overlay and packed light 0xF000F0.
     */
    private static void draw(PoseStack pose, VertexConsumer consumer, Face face, float offset) {
        for (int v = 0; v < 4; v++) {
            int i = v * 5;
            consumer.m_252986_(pose.m_85850_().m_252922_(),
                            face.vertices[i] + face.normal.x * offset,
                            face.vertices[i + 1] + face.normal.y * offset,
                            face.vertices[i + 2] + face.normal.z * offset)
                    .m_6122_(255, 255, 255, 255)
                    .m_7421_(face.vertices[i + 3], face.vertices[i + 4])
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(0xF000F0)
                    .m_252939_(pose.m_85850_().m_252943_(), face.normal.x, face.normal.y, face.normal.z)
                    .m_5752_();
        }
    }
}
