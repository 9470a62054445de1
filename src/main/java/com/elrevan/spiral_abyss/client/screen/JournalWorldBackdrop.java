/*
 * Draws the journal's background: with a world loaded it runs a blur post-processing chain over
 * the main render target and lays a faint tint on top, and with no world it fills an opaque dark
 * colour. The chain is built lazily, rebuilt when the main target object changes and resized when
 * its pixel size does. The first failure closes the chain and sets unavailable, so later frames
 * use the tint alone.
 */
package com.elrevan.spiral_abyss.client.screen;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;

final class JournalWorldBackdrop implements AutoCloseable {
    private static final ResourceLocation EFFECT = ResourceLocation.fromNamespaceAndPath("spiral_abyss", "shaders/post/journal_blur.json");
    private PostChain blur;
    private RenderTarget source;
    /**
     * Zero until the first frame, which forces a resize on the chain's first use; close resets
     * them for the same reason.
     */
    private int pixelWidth, pixelHeight;
    private boolean unavailable;

    void render(GuiGraphics graphics, int width, int height, float partialTick) {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91073_ != null && !unavailable) {
            graphics.m_280262_();
            BannerPortrait.RenderState previous = new BannerPortrait.RenderState();
            try {
                RenderTarget main = client.m_91385_();
                if (source != main) close();
                if (blur == null) {
                    blur = new PostChain(client.m_91097_(), client.m_91098_(), main, EFFECT);
                    source = main;
                }
                if (pixelWidth != main.f_83915_ || pixelHeight != main.f_83916_) {
                    blur.m_110025_(main.f_83915_, main.f_83916_);
                    pixelWidth = main.f_83915_;
                    pixelHeight = main.f_83916_;
                }
                RenderSystem.disableScissor();
                RenderSystem.depthMask(true);
                RenderSystem.disableBlend();
                blur.m_110023_(partialTick);
                main.m_83947_(false);
                RenderSystem.depthMask(true);
                // Depth is cleared after the blur so later GUI drawing does not depth-test against
                // values left in the main target.
                RenderSystem.clearDepth(1);
                RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
            } catch (IOException | RuntimeException exception) {
                close();
                unavailable = true;
                LogUtils.getLogger().warn("Cannot apply Abyss journal background blur", exception);
            } finally {
                // Runs on success or failure, so the render state captured before the blur is
                // restored either way.
                previous.restore();
            }
        }
        graphics.m_280509_(0, 0, width, height, client.f_91073_ == null ? 0xFF101A2A : 0x3010192B);
    }

    @Override
    public void close() {
        BannerPortrait.RenderState previous = new BannerPortrait.RenderState();
        try {
            if (blur != null) blur.close();
        } finally {
            blur = null;
            source = null;
            pixelWidth = 0;
            pixelHeight = 0;
            previous.restore();
        }
    }
}
