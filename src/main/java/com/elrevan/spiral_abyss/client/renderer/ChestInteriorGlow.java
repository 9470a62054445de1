/*
 * Emits stacked, shimmering grids of colored quad corners above the chest opening, spanning 1.08
 * by 0.8 in x and z around the pose origin; each call draws four layers of 10 by 8 cells, with
 * alpha scaled by intensity.
 */
package com.elrevan.spiral_abyss.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.Vec3;

/**
 * An upward glow that fills the copper chest opening.
 */
public final class ChestInteriorGlow {
    private ChestInteriorGlow() { }

    public static void render(
            PoseStack pose,
            VertexConsumer vertices,
            float time,
            int seed,
            int color,
            float intensity) {
        // Stacked grid layers at fixed heights; the upper layers are fainter
        // and every layer fades out toward the edges of the opening.
        int columns = 10;
        int rows = 8;
        for (int layer = 0; layer < 4; layer++) {
            double base = 0.57 + layer * 0.09;
            // Layer multipliers are 0.78, 0.15, 0.075 and 0.05 at heights 0.57, 0.66, 0.75 and
            // 0.84.
            float layerAlpha = intensity * (layer == 0 ? 0.78F : 0.15F / layer);
            for (int x = 0; x < columns; x++)
                for (int z = 0; z < rows; z++)
                    for (int c = 0; c < 4; c++) {
                        // c walks a cell's corners (x,z), (x+1,z), (x+1,z+1), (x,z+1), giving four
                        // vertices per quad.
                        int gx = x + (c == 1 || c == 2 ? 1 : 0);
                        int gz = z + (c >= 2 ? 1 : 0);
                        float u = gx / (float)columns, v = gz / (float)rows;
                        // Rim reaches 1 a tenth of the way in from an edge; at u = 0.05 it is 0.5.
                        float rim = Math.min(1.0F, Math.min(
                                Math.min(u, 1.0F - u),
                                Math.min(v, 1.0F - v)) * 10.0F);
                        // The sine term keeps alpha between 0.7 and 1.0 of the rim-faded value.
                        float alpha = layerAlpha * rim * (0.7F
                                + 0.3F * (float)Math.sin(time * 0.12 + gx * 1.7
                                + gz * 2.3 + seed));
                        vertex(pose, vertices, new Vec3(
                                (u - 0.5) * 1.08, base,
                                (v - 0.5) * 0.8), color, alpha);
                    }
        }
    }

    private static void vertex(PoseStack pose, VertexConsumer vertices, Vec3 point, int rgb, float alpha) {
        vertices.m_252986_(pose.m_85850_().m_252922_(), (float)point.f_82479_, (float)point.f_82480_, (float)point.f_82481_)
                .m_85950_((rgb >> 16 & 255) / 255.0F, (rgb >> 8 & 255) / 255.0F, (rgb & 255) / 255.0F, alpha)
                .m_5752_();
    }
}
