/*
 * Supplies the quad render type for the loot glow and writes tapered, camera-facing ribbons into
 * it. ribbon builds each ribbon as three quads across its width. vertex places each point with the
 * current pose matrix and a colour unpacked from an RGB int.
 */
package com.elrevan.spiral_abyss.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

/** Camera-facing ribbon geometry and the render type used for the loot glow. */
public final class LootGlow extends RenderType {
    public static final int SILVER = 0x00CCDFFF;
    public static final int CYAN = 0x0036EDFF;
    public static final int GOLD = 0x00FFCD42;

    /**
     * QUADS mode takes vertices in fours, so each strip that ribbon writes forms exactly one quad.
     */
    public static final RenderType TYPE = m_173215_(
            "spiral_abyss_loot_glow", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 1536,
            false, true, CompositeState.m_110628_()
                    .m_173292_(LootGlow.f_173091_)
                    .m_110685_(LootGlow.f_110136_)
                    .m_110661_(LootGlow.f_110110_)
                    .m_110687_(LootGlow.f_110115_)
                    .m_110691_(false));

    private LootGlow(String name, VertexFormat format, VertexFormat.Mode mode, int buffer, boolean crumbling, boolean sorted, Runnable pre, Runnable post) {
        super(name, format, mode, buffer, crumbling, sorted, pre, post);
    }

    /** Adds a tapered ribbon from {@code from} to {@code to} that faces the supplied camera position. */
    public static void ribbon(
            PoseStack pose, VertexConsumer out, Vec3 from, Vec3 to, Vec3 camera,
            float lowerWidth, float upperWidth, int color, float lowerAlpha, float upperAlpha
    ) {
        Vec3 axis = to.m_82546_(from);
        // A ribbon shorter than 1e-4 (squared length below 1e-8) writes no vertices.
        if (axis.m_82556_() < 1.0E-8D) return;
        // Perpendicular to both the ribbon and the direction to the camera, so the ribbon's flat
        // side faces the viewer. If the ribbon points straight at the camera, this vector is
        // degenerate and +x is used instead.
        Vec3 side = axis.m_82537_(camera.m_82546_(from)).m_82541_();
        if (side.m_82556_() < 1.0E-8D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }

        // Three strips across the width; the outer ones fade out towards the edges.
        float[] factors = {-1.0F, -0.3F, 0.3F, 1.0F};
        float[] fade = {0.0F, 1.0F, 1.0F, 0.0F};
        // With lowerWidth 0.15, the base offsets are -0.15, -0.045, 0.045 and 0.15; an upperWidth
        // of 0 collapses the top edge to one point.
        for (int plane = 0; plane < 3; plane++) {
            vertex(pose, out, from.m_82549_(side.m_82490_(lowerWidth * factors[plane])), color, lowerAlpha * fade[plane]);
            vertex(pose, out, from.m_82549_(side.m_82490_(lowerWidth * factors[plane + 1])),
                    color, lowerAlpha * fade[plane + 1]);
            vertex(pose, out, to.m_82549_(side.m_82490_(upperWidth * factors[plane + 1])),
                    color, upperAlpha * fade[plane + 1]);
            vertex(pose, out, to.m_82549_(side.m_82490_(upperWidth * factors[plane])),
                    color, upperAlpha * fade[plane]);
        }
    }

    private static void vertex(PoseStack pose, VertexConsumer out, Vec3 point, int color, float alpha) {
        // The top byte of color is ignored. For example, GOLD gives red 1.0, green ≈ 0.80 and blue
        // ≈ 0.26.
        out.m_252986_(pose.m_85850_().m_252922_(), (float)point.f_82479_, (float)point.f_82480_, (float)point.f_82481_)
                .m_85950_((color >> 16 & 0xFF) / 255.0F, (color >> 8 & 0xFF) / 255.0F,
                        (color & 0xFF) / 255.0F, alpha)
                .m_5752_();
    }
}
