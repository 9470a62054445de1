/*
 * Builds, caches and draws item portraits for the reward banner. portrait looks up a Key of item
 * id, tag text and tilt. On a miss, capture renders the stack into a fresh 512x512 target, lets
 * BannerPortrait.finish outline and crop it, and the result stays cached until clear. A capture
 * that throws marks its key unavailable, so that stack is not retried, and fittedWidth and render
 * fall back. clear releases every cached target and forgets past failures.
 */
package com.elrevan.spiral_abyss.client.screen;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Offscreen 3D portraits of reward items.  Each portrait is cropped to the
 * model's visible alpha pixels after it has been rendered.
 */
final class BannerRewardRenderer {
    /**
     * Tag text comes from String.valueOf, so stacks without a tag share the text "null"; tilt is
     * compared exactly, so each distinct tilt value gets its own 512x512 target.
     */
    private record Key(String item, String tag, float tilt) {
    }

    private record Portrait(TextureTarget target, BannerPortrait.Crop crop) {
    }

    private final Map<Key, Portrait> portraits = new HashMap<>();
    private final Set<Key> unavailable = new HashSet<>();

    /**
     * Uses the same fit as BannerPortrait.draw: a 121x200 crop in a 100x100 box scales by 0.5 to
     * 60.5, which rounds to 61. With no portrait the full width is reported.
     */
    int fittedWidth(GuiGraphics graphics, ItemStack stack, int width, int height, float tilt) {
        Portrait portrait = portrait(graphics, stack, tilt);
        if (portrait == null) return width;
        BannerPortrait.Crop crop = portrait.crop();
        float scale = Math.min((float) width / crop.width(), (float) height / crop.height());
        return Math.max(1, Math.round(crop.width() * scale));
    }

    void render(GuiGraphics graphics, ItemStack stack, int x, int y, int width, int height, float tilt) {
        Portrait portrait = portrait(graphics, stack, tilt);
        if (portrait != null) BannerPortrait.draw(graphics, portrait.target(), portrait.crop(), x, y, width, height);
    }

    private Portrait portrait(GuiGraphics graphics, ItemStack stack, float tilt) {
        Key key = new Key(String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_())), String.valueOf(stack.m_41783_()), tilt);
        if (unavailable.contains(key)) return null;
        try {
            Portrait portrait = portraits.get(key);
            if (portrait == null) {
                graphics.m_280262_();
                // The map is filled only after capture returns, so a failed capture leaves no
                // entry and its key lands in unavailable instead.
                portrait = capture(graphics, stack, tilt);
                portraits.put(key, portrait);
            }
            return portrait;
        } catch (RuntimeException | LinkageError exception) {
            unavailable.add(key);
            LogUtils.getLogger().warn("Cannot render Abyss reward model {}", key.item(), exception);
            return null;
        }
    }

    private Portrait capture(GuiGraphics graphics, ItemStack stack, float tilt) {
        Minecraft client = Minecraft.m_91087_();
        // Snapshot first, so the projection, scissor, depth and shader changes below are undone by
        // restore in the outer finally.
        BannerPortrait.RenderState previous = new BannerPortrait.RenderState();
        TextureTarget target = null;
        boolean success = false;
        try {
            target = new TextureTarget(512, 512, true, Minecraft.f_91002_);
            target.m_83936_(GL11.GL_LINEAR);
            target.m_83931_(0, 0, 0, 0);
            RenderSystem.disableScissor();
            // Orthographic view over the 512x512 target with y growing downward; the model is
            // placed at z -11000, midway between near 1000 and far 21000, leaving depth room on
            // both sides.
            RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0, 512, 512, 0, 1000, 21000), VertexSorting.f_276633_);
            RenderSystem.getModelViewStack().m_85836_();
            try {
                RenderSystem.getModelViewStack().m_166856_();
                RenderSystem.applyModelViewMatrix();
                BannerPortrait.Crop crop = null;
                // Halve the model size until its visible pixels no longer touch the target's edges.
                for (int attempt = 0; attempt < 4; attempt++) {
                    // Depth writes are switched on before the clear, since a GL depth clear
                    // honours the depth mask; a stale depth buffer from a larger attempt would
                    // otherwise hide parts of the next one.
                    RenderSystem.depthMask(true);
                    target.m_83954_(Minecraft.f_91002_);
                    target.m_83947_(true);
                    RenderSystem.enableDepthTest();
                    RenderSystem.setShaderColor(1, 1, 1, 1);
                    Lighting.m_84930_();
                    PoseStack pose = new PoseStack();
                    pose.m_252880_(256, 256, -11000);
                    float size = 230F * (float) Math.pow(0.5, attempt);
                    // The negative y scale turns the model's upward y into the target's downward
                    // rows.
                    pose.m_85841_(size, -size, size);
                    pose.m_252781_(Axis.f_252403_.m_252977_(tilt));
                    pose.m_252781_(Axis.f_252436_.m_252977_(-18));
                    client.m_91291_().m_269128_(stack, ItemDisplayContext.FIXED, 15728880, OverlayTexture.f_118083_, pose, graphics.m_280091_(), client.f_91073_, 0);
                    graphics.m_280262_();
                    crop = BannerPortrait.finish(target);
                    if (crop.x() > 0 && crop.y() > 0 && crop.x() + crop.width() < 512 && crop.y() + crop.height() < 512) break;
                }
                // success is set just before returning, so the finally blocks below release the
                // target only after a capture that threw.
                success = true;
                return new Portrait(target, crop);
            } finally {
                try {
                    if (!success) graphics.m_280262_();
                } finally {
                    RenderSystem.getModelViewStack().m_85849_();
                    RenderSystem.applyModelViewMatrix();
                }
            }
        } finally {
            // The nested finally blocks make each cleanup step run even when the step before it
            // throws.
            try {
                if (!success && target != null) target.m_83930_();
            } finally {
                Lighting.m_84931_();
                previous.restore();
            }
        }
    }

    /**
     * Framebuffer bindings are read first and rebound afterwards, so releasing the cached targets
     * leaves the caller's bindings in place. The collections are emptied only after the release
     * loop, which a throw inside it skips.
     */
    void clear() {
        int framebuffer = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        int readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        try {
            portraits.values().forEach(p -> p.target().m_83930_());
        } finally {
            GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
        }
        portraits.clear();
        unavailable.clear();
    }
}
