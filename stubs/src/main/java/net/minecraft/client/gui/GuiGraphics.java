// Stand-in for Minecraft's GuiGraphics (host API): only what spiral_abyss calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Nearly every draw call here is empty, and the string calls only return the end x from the
 * six-pixel-width Font, whereas the game's GuiGraphics renders them.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();

    public PoseStack m_280168_() {
        return pose;
    }

    public MultiBufferSource.BufferSource m_280091_() {
        return buffers;
    }

    public void m_280262_() {
    }

    public void m_280246_(float red, float green, float blue, float alpha) {
        RenderSystem.setShaderColor(red, green, blue, alpha);
    }

    /**
     * Scissor calls keep no stack here, so nothing is clipped as the game would.
     */
    public void m_280588_(int left, int top, int right, int bottom) {
    }

    public void m_280618_() {
    }

    public void m_280509_(int left, int top, int right, int bottom, int color) {
    }

    public void m_280024_(int left, int top, int right, int bottom, int colorFrom, int colorTo) {
    }

    public void m_280637_(int x, int y, int width, int height, int color) {
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return x + font.m_92895_(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return x + font.m_92852_(text);
    }

    public void m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
    }

    public void m_280364_(Font font, FormattedCharSequence text, int centerX, int y, int color) {
    }

    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
    }

    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
    }

    public void m_280245_(Font font, List<FormattedCharSequence> lines, int mouseX, int mouseY) {
    }

    public void m_280480_(ItemStack stack, int x, int y) {
    }

    public void m_280203_(ItemStack stack, int x, int y) {
    }
}
