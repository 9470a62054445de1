/*
 * Turns an offscreen render into an outlined, cropped portrait and draws it back onto the screen.
 * finish reads the target's pixels into memory and runs a two-pass distance sweep to paint a
 * two-tone band around every visible pixel. It then returns the bounding box of what is now
 * visible, padded by a margin. draw maps that box onto a screen rectangle as one textured quad,
 * scaled to fit and centred. RenderState snapshots GL and RenderSystem state so draw, and the code
 * that renders into a target, can put everything back in a finally block even when a step throws.
 */
package com.elrevan.spiral_abyss.client.screen;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

final class BannerPortrait {
    /**
     * Pixel rectangle inside a target, counted from its left column and top row; x + width and y +
     * height are exclusive bounds.
     */
    record Crop(int x, int y, int width, int height) {
    }

    /**
     * Fits the crop into the box with one scale factor for both axes, so the aspect ratio holds
     * and the spare space is split evenly on both sides; for a 100x200 crop in a 50x50 box at 0,0,
     * scale is min(0.5, 0.25) = 0.25, the quad is 25x50 and its left edge sits at 12.5.
     */
    static void draw(GuiGraphics graphics, TextureTarget portrait, Crop crop, int x, int y, int width, int height) {
        graphics.m_280262_();
        // Taken before any state changes below, so restore in the finally block returns shader,
        // texture slot 0, shader colour, blend and depth test to their prior values even if
        // drawing throws.
        RenderState previous = new RenderState();
        try {
            float scale = Math.min((float) width / crop.width, (float) height / crop.height);
            float drawWidth = crop.width * scale, drawHeight = crop.height * scale;
            float left = x + (width - drawWidth) / 2, top = y + (height - drawHeight) / 2;
            RenderSystem.setShader(GameRenderer::m_172817_);
            RenderSystem.setShaderTexture(0, portrait.m_83975_());
            RenderSystem.setShaderColor(1, 1, 1, 1);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // With the depth test off, the quad at z 0 is not rejected by anything already in the
            // depth buffer.
            RenderSystem.disableDepthTest();
            Matrix4f pose = graphics.m_280168_().m_85850_().m_252922_();
            BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
            buffer.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
            // u is the crop's column span as a fraction of the target width; for a 512-wide target
            // and a crop at x 90, width 121, u runs from about 0.176 to 0.412.
            float u0 = (float) crop.x / portrait.f_83915_, u1 = (float) (crop.x + crop.width) / portrait.f_83915_;
            // Rows are flipped: each v is 1 minus the row fraction, so the crop's bottom row maps
            // to v0 and its top row to v1; for a 512-high target and a crop at y 90, height 121,
            // v0 = 1 - 211/512 ≈ 0.588 and v1 = 1 - 90/512 ≈ 0.824.
            float v0 = 1 - (float) (crop.y + crop.height) / portrait.f_83916_, v1 = 1 - (float) crop.y / portrait.f_83916_;
            // Vertices run bottom-left, bottom-right, top-right, top-left; the two bottom corners
            // carry v0, the crop's bottom edge.
            buffer.m_252986_(pose, left, top + drawHeight, 0).m_7421_(u0, v0).m_5752_();
            buffer.m_252986_(pose, left + drawWidth, top + drawHeight, 0).m_7421_(u1, v0).m_5752_();
            buffer.m_252986_(pose, left + drawWidth, top, 0).m_7421_(u1, v1).m_5752_();
            buffer.m_252986_(pose, left, top, 0).m_7421_(u0, v1).m_5752_();
            BufferUploader.m_231202_(buffer.m_231175_());
        } finally {
            previous.restore();
        }
    }

    /**
     * Called on a target that has just been rendered into; the outline is painted into a pixel
     * copy of it, and the returned crop covers the model, its band and a margin.
     */
    @SuppressWarnings("resource")
    static Crop finish(TextureTarget target) {
        // Surround the visible model with a dark inner and a light outer band,
        // then trim the image to its visible pixels plus a small margin.
        int unit = org.lwjgl.opengl.GL11.glGetInteger(org.lwjgl.opengl.GL13.GL_ACTIVE_TEXTURE);
        // The active unit and the unit-0 2D binding are saved here so the finally block can put
        // both back once the target's texture has been bound.
        RenderSystem.activeTexture(org.lwjgl.opengl.GL13.GL_TEXTURE0);
        int texture = org.lwjgl.opengl.GL11.glGetInteger(org.lwjgl.opengl.GL11.GL_TEXTURE_BINDING_2D);
        // The image has the target's exact size, so every index below is in range, and
        // try-with-resources closes it on every path, including the early whole-target return.
        try (NativeImage pixels = new NativeImage(target.f_83915_, target.f_83916_, false)) {
            RenderSystem.bindTexture(target.m_83975_());
            pixels.m_85045_(0, false);
            pixels.m_85122_();
            // Each entry ends up as the number of 4-neighbour steps to the nearest visible pixel:
            // 0 for visible pixels, 10000 as a far value until a neighbour lowers it. The forward
            // pass carries values right and down from the left and upper neighbours; the backward
            // pass carries them left and up, which together give the exact step count.
            int[] distance = new int[target.f_83915_ * target.f_83916_];
            for (int y = 0; y < target.f_83916_; y++) {
                for (int x = 0; x < target.f_83915_; x++) {
                    int index = y * target.f_83915_ + x;
                    // A pixel counts as visible when its top byte, the alpha in this ABGR layout,
                    // is 24 or more.
                    distance[index] = pixels.m_84985_(x, y) >>> 24 >= 24 ? 0 : 10000;
                    if (x > 0) distance[index] = Math.min(distance[index], distance[index - 1] + 1);
                    if (y > 0) distance[index] = Math.min(distance[index], distance[index - target.f_83915_] + 1);
                }
            }
            // A pixel's distance is final once the backward pass has taken its right and lower
            // neighbours, so the colour is written right here; writing into pixels never changes
            // distance. Distances 1 to 3 get the dark colour, 4 to 6 the light one, and visible
            // pixels or anything beyond 6 are left as they were.
            for (int y = target.f_83916_ - 1; y >= 0; y--) {
                for (int x = target.f_83915_ - 1; x >= 0; x--) {
                    int index = y * target.f_83915_ + x;
                    if (x + 1 < target.f_83915_) distance[index] = Math.min(distance[index], distance[index + 1] + 1);
                    if (y + 1 < target.f_83916_) distance[index] = Math.min(distance[index], distance[index + target.f_83915_] + 1);
                    // Pixels up to six steps from the model form the outline; colours are in ABGR order.
                    if (distance[index] > 0 && distance[index] <= 6) pixels.m_84988_(x, y, distance[index] <= 3 ? 0xFF604735 : 0xFFF5EAD5);
                }
            }
            // The box is measured after the band is painted, and both band colours have a top byte
            // of 0xFF, so it covers model plus band; the start values leave right below left when
            // nothing is visible.
            int left = target.f_83915_, top = target.f_83916_, right = -1, bottom = -1;
            for (int y = 0; y < target.f_83916_; y++) for (int x = 0; x < target.f_83915_; x++) if (pixels.m_84985_(x, y) >>> 24 >= 24) {
                left = Math.min(left, x); top = Math.min(top, y); right = Math.max(right, x); bottom = Math.max(bottom, y);
            }
            pixels.m_85122_(); pixels.m_85040_(0, 0, 0, false);
            // A render with no visible pixel yields the whole target rather than an empty crop, so
            // later divisions by crop width and height never see zero.
            if (right < left) return new Crop(0, 0, target.f_83915_, target.f_83916_);
            // Four pixels of margin, clamped to the target, with right and bottom turned into
            // exclusive bounds; a model spanning columns 100 to 200 has its band out to 94 to 206,
            // giving left 90, right 211 and width 121.
            int margin = 4; left = Math.max(0, left - margin); top = Math.max(0, top - margin);
            right = Math.min(target.f_83915_, right + margin + 1); bottom = Math.min(target.f_83916_, bottom + margin + 1);
            return new Crop(left, top, right - left, bottom - top);
        } finally {
            // Rebinding comes first while unit 0 is still active, so the old texture returns to
            // unit 0; switching units first would bind it on the caller's unit instead.
            RenderSystem.bindTexture(texture);
            RenderSystem.activeTexture(unit);
        }
    }

    /**
     * Field initialisers read most values at construction and the constructor fills the three
     * arrays that need glGet*v. Matrices and the shader colour are copied, so later changes to the
     * live ones leave the snapshot alone. Only shader texture slots 0 to 2 are kept.
     */
    static final class RenderState {
        private final int framebuffer = org.lwjgl.opengl.GL11.glGetInteger(org.lwjgl.opengl.GL30.GL_FRAMEBUFFER_BINDING);
        private final int readFramebuffer = org.lwjgl.opengl.GL11.glGetInteger(org.lwjgl.opengl.GL30.GL_READ_FRAMEBUFFER_BINDING);
        private final int[] viewport = new int[4], scissor = new int[4];
        private final boolean scissorEnabled = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_SCISSOR_TEST);
        private final boolean depth = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_DEPTH_TEST),
                depthWrite = org.lwjgl.opengl.GL11.glGetBoolean(org.lwjgl.opengl.GL11.GL_DEPTH_WRITEMASK),
                blend = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_BLEND),
                cull = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_CULL_FACE);
        private final int blendSource = org.lwjgl.opengl.GL11.glGetInteger(org.lwjgl.opengl.GL14.GL_BLEND_SRC_RGB),
                blendDestination = org.lwjgl.opengl.GL11.glGetInteger(org.lwjgl.opengl.GL14.GL_BLEND_DST_RGB),
                alphaSource = org.lwjgl.opengl.GL11.glGetInteger(org.lwjgl.opengl.GL14.GL_BLEND_SRC_ALPHA),
                alphaDestination = org.lwjgl.opengl.GL11.glGetInteger(org.lwjgl.opengl.GL14.GL_BLEND_DST_ALPHA),
                depthFunction = org.lwjgl.opengl.GL11.glGetInteger(org.lwjgl.opengl.GL11.GL_DEPTH_FUNC);
        private final Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        private final Matrix4f textureMatrix = new Matrix4f(RenderSystem.getTextureMatrix());
        private final com.mojang.blaze3d.vertex.VertexSorting sorting = RenderSystem.getVertexSorting();
        private final net.minecraft.client.renderer.ShaderInstance shader = RenderSystem.getShader();
        private final float[] color = RenderSystem.getShaderColor().clone(), clearColor = new float[4];
        private final double clearDepth = org.lwjgl.opengl.GL11.glGetDouble(org.lwjgl.opengl.GL11.GL_DEPTH_CLEAR_VALUE);
        private final int[] textures = { RenderSystem.getShaderTexture(0), RenderSystem.getShaderTexture(1), RenderSystem.getShaderTexture(2) };

        RenderState() {
            org.lwjgl.opengl.GL11.glGetIntegerv(org.lwjgl.opengl.GL11.GL_VIEWPORT, viewport);
            org.lwjgl.opengl.GL11.glGetIntegerv(org.lwjgl.opengl.GL11.GL_SCISSOR_BOX, scissor);
            org.lwjgl.opengl.GL11.glGetFloatv(org.lwjgl.opengl.GL11.GL_COLOR_CLEAR_VALUE, clearColor);
        }

        /**
         * Every saved value is set back, whether or not the caller changed it; blend functions are
         * set before blending is switched, and a scissor that was on is re-enabled with the saved
         * box values.
         */
        void restore() {
            GlStateManager._glBindFramebuffer(org.lwjgl.opengl.GL30.GL_FRAMEBUFFER, framebuffer);
            GlStateManager._glBindFramebuffer(org.lwjgl.opengl.GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
            RenderSystem.viewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            RenderSystem.setProjectionMatrix(projection, sorting);
            RenderSystem.setTextureMatrix(textureMatrix);
            RenderSystem.clearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
            RenderSystem.clearDepth(clearDepth);
            RenderSystem.setShader(() -> shader);
            for (int i = 0; i < textures.length; i++) RenderSystem.setShaderTexture(i, textures[i]);
            RenderSystem.setShaderColor(color[0], color[1], color[2], color[3]);
            if (scissorEnabled) RenderSystem.enableScissor(scissor[0], scissor[1], scissor[2], scissor[3]);
            else RenderSystem.disableScissor();
            if (depth) RenderSystem.enableDepthTest();
            else RenderSystem.disableDepthTest();
            RenderSystem.depthMask(depthWrite);
            RenderSystem.depthFunc(depthFunction);
            RenderSystem.blendFuncSeparate(blendSource, blendDestination, alphaSource, alphaDestination);
            if (blend) RenderSystem.enableBlend();
            else RenderSystem.disableBlend();
            if (cull) RenderSystem.enableCull();
            else RenderSystem.disableCull();
        }
    }
}
