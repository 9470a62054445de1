/*
 * Draws an active abyss portal from its block entity: six stacked textured quads form the opening,
 * a particle aura fades with camera distance, the displayed floor is printed on both faces, and
 * PortalFrameGlow adds the frame light. The opening's texture state comes from the
 * PortalEntryAnimation intensity and the displayed floor, and its animation frame comes from game
 * time. Every part is drawn between the opening and closing pose calls of the render method, so
 * all of them share the frame-base offset set up at the start.
 */
package com.elrevan.spiral_abyss.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.elrevan.spiral_abyss.block.AbyssGateActivationBlock;
import com.elrevan.spiral_abyss.block.entity.AbyssPortalBlockEntity;
import com.elrevan.spiral_abyss.client.portal.PortalEntryAnimation;
import com.elrevan.spiral_abyss.world.AbyssParties;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class AbyssPortalRenderer implements BlockEntityRenderer<AbyssPortalBlockEntity> {
    private final Font font;

    public AbyssPortalRenderer(BlockEntityRendererProvider.Context context) {
        font = context.m_173586_();
    }

    @Override
    public void m_6922_(AbyssPortalBlockEntity entity,
                        float partialTick,
                        PoseStack pose,
                        MultiBufferSource buffers,
                        int light,
                        int overlay) {
        // Nothing is drawn while the block state's ACTIVE property is false.
        if (!entity.m_58900_().m_61143_(AbyssGateActivationBlock.ACTIVE)) return;

        pose.m_85836_();
        // relative is built from the frame base and this entity's position and fed to the pose, so
        // the strip coordinates below are measured from the frame base rather than from this
        // block.
        BlockPos relative = entity.frame().base().m_121996_(entity.m_58899_());
        pose.m_252880_(relative.m_123341_(), relative.m_123342_(), relative.m_123343_());
        boolean xAxis = entity.frame().axis() == Direction.Axis.X;
        // Without a level the game time is 0, which pins the texture to frame 0 and the aura time
        // to partialTick alone.
        long gameTime = entity.m_58904_() == null ? 0L : entity.m_58904_().m_46467_();
        float entry = PortalEntryAnimation.intensity(entity, partialTick);
        // State 2 once entry intensity passes 0.55, state 1 while the entry animation has started
        // or a floor is shown, otherwise 0; e.g. entry 0.3 with floor 0 gives 1, and entry 0 with
        // floor 0 gives 0.
        int textureState = entry > 0.55F ? 2 : entry > 0.0F || entity.displayedFloor() > 0 ? 1 : 0;
        // Each animation frame lasts two game ticks: at game time 37 the index is 18 modulo
        // PortalPixels.FRAMES.
        ResourceLocation texture = PortalTextures.texture(textureState, (int)((gameTime / 2L) % PortalPixels.FRAMES));
        VertexConsumer vertices = buffers.m_6299_(RenderType.m_234335_(texture, false));
        // Six strips stacked from height 0.5 to 5 outline a rounded opening, narrowest (0 to 1) at
        // the bottom and widest (-1.5 to 2.5) between heights 1.5 and 4.5; texturedVertex spreads
        // one texture over that whole extent, so each strip shows its matching slice.
        texturedStrip(vertices, pose, xAxis, 0.0F, 1.0F, 0.5F, 1.0F);
        texturedStrip(vertices, pose, xAxis, -1.0F, 2.0F, 1.0F, 1.5F);
        texturedStrip(vertices, pose, xAxis, -1.5F, 2.5F, 1.5F, 2.0F);
        texturedStrip(vertices, pose, xAxis, -1.5F, 2.5F, 2.0F, 4.0F);
        texturedStrip(vertices, pose, xAxis, -1.5F, 2.5F, 4.0F, 4.5F);
        texturedStrip(vertices, pose, xAxis, -1.0F, 2.0F, 4.5F, 5.0F);

        Minecraft minecraft = Minecraft.m_91087_();
        // Distance from the camera to a point 2.3 blocks above the frame base drives the aura fade
        // below.
        double distanceToEye = minecraft.f_91063_.m_109153_().m_90583_()
                .m_82554_(Vec3.m_82512_(entity.frame().base()).m_82520_(0.0, 2.3, 0.0));
        // The client's particle setting picks the maxParticles passed to PortalAura: 2, 1 or 0.
        int maxParticles = switch (minecraft.f_91066_.m_231929_().m_231551_()) {
            case ALL -> 2;
            case DECREASED -> 1;
            case MINIMAL -> 0;
        };
        // Fade is 1 within 32 blocks and falls linearly to 0 at 48; at 40 blocks it is (48 - 40) /
        // 16 = 0.5.
        float particleFade = (float)Math.max(0.0, Math.min(1.0, (48.0 - distanceToEye) / 16.0));
        if (maxParticles > 0 && particleFade > 0.0F) {
            // Time is wrapped at 120000 ticks before becoming a float, so partialTick's fraction
            // is not lost on large game times; the position hash gives portals at different
            // positions different values.
            PortalAura.render(
                    pose,
                    buffers.m_6299_(LootGlow.TYPE),
                    xAxis,
                    gameTime % 120_000L + partialTick,
                    entity.m_58899_().hashCode(),
                    maxParticles,
                    particleFade
            );
        }

        // Label and frame glow are drawn before the closing pose call, so they use the same
        // frame-base offset as the strips.
        renderFloor(entity, pose, buffers, xAxis);
        PortalFrameGlow.render(entity, pose, buffers);
        pose.m_85849_();
    }

    private void renderFloor(AbyssPortalBlockEntity entity,
                             PoseStack pose,
                             MultiBufferSource buffers,
                             boolean xAxis) {
        // A displayed floor of 0 means no label.
        if (entity.displayedFloor() == 0) return;

        // The endless floor shows ∞; every other floor goes through the enchantment.level.N
        // translation key.
        Component floor = entity.displayedFloor() == AbyssParties.ENDLESS_FLOOR
                ? Component.m_237113_("∞")
                : Component.m_237115_("enchantment.level." + entity.displayedFloor());
        // Gray while the host run is in progress, white otherwise.
        int color = entity.hostRunning() ? 0xFF555555 : 0xFFFFFFFF;
        // Two passes, the second turned a further 180 degrees, so the label reads from both faces
        // of the portal.
        for (int side : new int[]{0, 1}) {
            pose.m_85836_();
            pose.m_85837_(0.5, 3.0, 0.5);
            pose.m_252781_(Axis.f_252436_.m_252977_((xAxis ? 0 : 90) + side * 180));
            // The small forward offset lifts the text off the portal's plane so it is not drawn in
            // the same plane as the strips.
            pose.m_85837_(0.0, 0.0, 0.015);
            // The negative y scale turns the font's downward y axis upward, and 0.12 shrinks the
            // glyphs to world size.
            pose.m_85841_(0.12F, -0.12F, 0.12F);
            // Offsets of half the text width and half the line height center the label on the
            // anchor; 0xF000F0 draws it at full brightness.
            font.m_272077_(
                    floor,
                    -font.m_92852_(floor) / 2.0F,
                    -font.f_92710_ / 2.0F,
                    color,
                    false,
                    pose.m_85850_().m_252922_(),
                    buffers,
                    Font.DisplayMode.NORMAL,
                    0,
                    0xF000F0
            );
            pose.m_85849_();
        }
    }

    @Override
    public int m_142163_() {
        return 128;
    }

    private static void texturedStrip(VertexConsumer vertices,
                                      PoseStack pose,
                                      boolean xAxis,
                                      float left,
                                      float right,
                                      float bottom,
                                      float top) {
        // The normal's sign depends on the axis: +1 along z for X-axis frames, -1 along x
        // otherwise.
        float normal = xAxis ? 1.0F : -1.0F;
        // Corners go bottom-left, bottom-right, top-right, top-left, forming one quad.
        texturedVertex(vertices, pose, xAxis, left, bottom, normal);
        texturedVertex(vertices, pose, xAxis, right, bottom, normal);
        texturedVertex(vertices, pose, xAxis, right, top, normal);
        texturedVertex(vertices, pose, xAxis, left, top, normal);
    }

    private static void texturedVertex(VertexConsumer vertices,
                                       PoseStack pose,
                                       boolean xAxis,
                                       float across,
                                       float y,
                                       float normal) {
        // across runs along the frame's axis while the plane sits at 0.5 on the other axis. For
        // UV, across -1.5 maps to u 0 and 2.5 to u 1, and height 5 maps to v 0 and 0.5 to v 1;
        // e.g. across 0.5 at height 2.75 gives (0.5, 0.5).
        vertices.m_252986_(pose.m_85850_().m_252922_(), xAxis ? across : 0.5F, y, xAxis ? 0.5F : across)
                .m_6122_(255, 255, 255, 255)
                .m_7421_((across + 1.5F) / 4.0F, (5.0F - y) / 4.5F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_252939_(pose.m_85850_().m_252943_(), xAxis ? 0.0F : normal, 0.0F, xAxis ? normal : 0.0F)
                .m_5752_();
    }
}
