package com.elrevan.spiral_abyss.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.elrevan.spiral_abyss.entity.ChestLootEntity;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the actual item (using the item renderer's bobbing and
 * tumbling) at full brightness, with a fading trail while it flies and
 * a vertical light-beam with a bright core once it has landed.
 */
public final class ChestLootRenderer extends ItemEntityRenderer {
    public ChestLootRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(ItemEntity item,
                        float entityYaw,
                        float partialTick,
                        PoseStack pose,
                        MultiBufferSource buffers,
                        int light) {
        // Loot is always drawn at full brightness, ignoring the light level.
        super.m_7392_(item, entityYaw, partialTick, pose, buffers, 0xF000F0);

        // Plain item entities get only the item itself.
        if (!(item instanceof ChestLootEntity loot)) return;
        Vec3 position = item.m_20318_(partialTick);
        // Camera position relative to the item, the same origin the ribbon points use.
        Vec3 camera = Minecraft.m_91087_().f_91063_.m_109153_()
                .m_90583_().m_82546_(position);
        VertexConsumer glow = buffers.m_6299_(LootGlow.TYPE);
        // Gold tint for rare loot, light blue otherwise.
        int tint = loot.rare() ? LootGlow.GOLD : LootGlow.CYAN;
        if (!item.m_20096_()) {
            // In flight: a tapering motion trail that fades out toward
            // its oldest points.
            ArrayList<Vec3> pts = new ArrayList<>(loot.trail());
            // The trail must be ordered oldest first. The current point, 0.15 up, goes last and
            // gets the widest, most opaque end.
            pts.add(position.m_82520_(0.0, 0.15, 0.0));
            for (int i = 1; i < pts.size(); i++) {
                Vec3 a = pts.get(i - 1).m_82546_(position);
                Vec3 b = pts.get(i).m_82546_(position);
                // Weights stay below 1: with 5 points the last segment runs from 3/5 to 4/5. An
                // empty trail leaves one point and draws no segments.
                float ta = (float)(i - 1) / pts.size();
                float tb = (float)i / pts.size();
                LootGlow.ribbon(pose, glow, a, b, camera,
                        0.16F * ta, 0.16F * tb, tint, 0.6F * ta, 0.6F * tb);
                LootGlow.ribbon(pose, glow, a, b, camera,
                        0.035F * ta, 0.035F * tb, 0xFFFFFF, 0.9F * ta, 0.9F * tb);
            }
        } else {
            // Offsets from the item's own position, so the beam spans 0.16 to 1.91 above it.
            Vec3 bottom = new Vec3(0.0, 0.16, 0.0);
            Vec3 top = bottom.m_82520_(0.0, 1.75, 0.0);
            // Beam anchored at the pickup's base and reaching upward: a
            // slim white core inside wider tinted layers, fading toward
            // the top.
            LootGlow.ribbon(pose, glow, bottom, top, camera, 0.18F, 0.10F, tint, 0.38F, 0.0F);
            LootGlow.ribbon(pose, glow, bottom, top, camera, 0.065F, 0.035F, tint, 0.85F, 0.0F);
            LootGlow.ribbon(pose, glow, bottom, top, camera, 0.018F, 0.010F, 0xFFFFFF, 0.85F, 0.0F);
        }
    }
}
