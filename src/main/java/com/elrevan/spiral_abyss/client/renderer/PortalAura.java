/*
 * Draws a drifting aura of small glowing squares and thin light rays around a portal, as flat
 * coloured quads with no texture. Each particle or ray loops upward by taking the fractional part
 * of a scaled time, and fades in and out with a sine of that height. Level 1 draws 12 particles
 * and 4 rays, and any higher level draws 28 and 8. `quad` sends four corners through `point`,
 * which also chooses which horizontal axis the layout faces.
 */
package com.elrevan.spiral_abyss.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

final class PortalAura {
    private PortalAura() {
    }

    /**
     * Returns at once when level is zero or less, or alpha is zero or less. The seed shifts the
     * clock so portals with different seeds are out of step.
     */
    static void render(PoseStack pose, VertexConsumer consumer, boolean xAxis, float progress, int seed, int level, float alpha) {
        if (level <= 0 || alpha <= 0.0f) {
            return;
        }
        int particles = level == 1 ? 12 : 28;
        int rays = level == 1 ? 4 : 8;
        // floorMod keeps the seed offset in 0..718 even for negative seeds, so seed -1 adds 718.
        float time = progress + Math.floorMod(seed, 719);

        for (int i = 0; i < particles; i++) {
            // lift wraps from just under 1 back to 0, so each particle climbs and restarts. i % 3
            // picks one of three climb speeds, and the i * 0.618034 term staggers the start
            // heights.
            float lift = fraction(time * (0.0035f + i % 3 * 0.0006f) + i * 0.618034f);
            float side = (i & 1) == 0 ? -1.0f : 1.0f;
            // Even particles sit left of centre and odd ones right, 1.55 to 2.37 units out,
            // swaying by up to 0.10.
            float x = 0.5f + side * (1.55f + fraction(i * 0.371f) * 0.82f) + (float) Math.sin(time * 0.025f + i * 2.1f) * 0.10f;
            // Every fourth particle is instead scattered across the middle: (fraction - 0.5) *
            // 3.80 spans -1.9 to 1.9, so x falls between -1.4 and 2.4.
            if (i % 4 == 0) {
                x = 0.5f + (fraction(i * 0.419f + 0.15f) - 0.5f) * 3.80f;
            }
            float y = 0.30f + lift * 5.25f;
            // Bit 1 of i picks the side in depth. Every fourth particle is placed at the fixed
            // depth 0.5 ± 1.05, with the side chosen by bit 2.
            float depth = 0.5f + ((i & 2) == 0 ? -1 : 1) * (0.22f + fraction(i * 0.271f) * 0.65f);
            if (i % 4 == 0) {
                depth = 0.5f + ((i & 4) == 0 ? -1 : 1) * 1.05f;
            }
            // sin(lift * PI) is 0 at the bottom and top and 1 halfway, so lift 0.5 with alpha 1
            // gives 0.68.
            float life = (float) Math.sin(lift * Math.PI) * alpha * 0.68f;
            // Half-sizes cycle through 0.018, 0.027 and 0.036.
            float size = 0.018f + i % 3 * 0.009f;
            quad(pose, consumer, xAxis, x - size, y - size, x + size, y + size, depth, 0x77EFFF, life, life);
            // Every fifth particle gets a dimmer hook: one quad to its right and one rising from
            // that point, both at 60% of its alpha.
            if (i % 5 == 0) {
                quad(pose, consumer, xAxis, x + size, y - size, x + size * 3.0f, y, depth, 0x39B9EC, life * 0.60f, life * 0.60f);
                quad(pose, consumer, xAxis, x + size * 2.0f, y, x + size * 3.0f, y + size * 3.0f, depth, 0x39B9EC, life * 0.60f, life * 0.60f);
            }
        }

        for (int i = 0; i < rays; i++) {
            float lift = fraction(time * 0.0028f + i * 0.618034f);
            float x = 0.5f + ((i & 1) == 0 ? -1 : 1) * (1.85f + fraction(i * 0.419f) * 0.62f);
            if (i % 4 == 0) {
                // Ray 0 sits at x = -0.35, and ray 4, drawn only when there are 8 rays, sits at
                // 1.35.
                x = 0.5f + (i == 0 ? -0.85f : 0.85f);
            }
            float y = 0.25f + lift * 4.70f;
            float depth = 0.5f + ((i & 2) == 0 ? -1 : 1) * (0.18f + fraction(i * 0.317f) * 0.65f);
            float height = 0.45f + fraction(i * 0.713f) * 0.90f;
            float life = (float) Math.sin(lift * Math.PI) * alpha * 0.50f;
            // Each ray is a wide faint quad at quarter alpha under a thin bright core. Top alpha
            // is 0 on both, so every ray fades out toward its tip.
            quad(pose, consumer, xAxis, x - 0.025f, y, x + 0.025f, y + height, depth, 0x258FD3, life * 0.25f, 0);
            quad(pose, consumer, xAxis, x - 0.006f, y, x + 0.006f, y + height, depth, 0x69E3FF, life, 0);
        }
    }

    /**
     * Stays in [0, 1) for negative input too: -0.25 gives 0.75.
     */
    private static float fraction(float value) {
        return value - (float) Math.floor(value);
    }

    /**
     * Corners run left-bottom, right-bottom, right-top, left-top. The bottom pair takes
     * bottomAlpha and the top pair topAlpha, so the colour fades vertically.
     */
    private static void quad(PoseStack pose, VertexConsumer consumer, boolean xAxis, float left, float bottom, float right, float top, float depth, int color, float bottomAlpha, float topAlpha) {
        point(pose, consumer, xAxis, left, bottom, depth, color, bottomAlpha);
        point(pose, consumer, xAxis, right, bottom, depth, color, bottomAlpha);
        point(pose, consumer, xAxis, right, top, depth, color, topAlpha);
        point(pose, consumer, xAxis, left, top, depth, color, topAlpha);
    }

    /**
     * color is unpacked as 0xRRGGBB into 0..1 channels, so 0x77EFFF gives about 0.467, 0.937 and
     * 1.0.
     */
    private static void point(PoseStack pose, VertexConsumer consumer, boolean xAxis, float width, float height, float depth, int color, float alpha) {
        // Unless xAxis is set, the first and third coordinates swap. This lets the same layout
        // face either horizontal axis.
        consumer.m_252986_(pose.m_85850_().m_252922_(), xAxis ? width : depth, height, xAxis ? depth : width)
                .m_85950_((color >> 16 & 255) / 255.0f, (color >> 8 & 255) / 255.0f, (color & 255) / 255.0f, alpha)
                .m_5752_();
    }
}
