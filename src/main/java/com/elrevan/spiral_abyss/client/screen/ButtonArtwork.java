/*
 * Draws a button image from a set of normal, hover and chosen textures, choosing the image from
 * the button's state and sizing it to the source region's aspect ratio.
 */
package com.elrevan.spiral_abyss.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

record ButtonArtwork(ResourceLocation normal, ResourceLocation hover, ResourceLocation chosen,
        int u, int v, int sourceWidth, int sourceHeight, int textureWidth, int textureHeight) {
    static final ButtonArtwork BACK = new ButtonArtwork(texture("back_button"), texture("back_button_hover"),
            texture("back_button"), 111, 0, 277, 500, 500, 500);
    static final ButtonArtwork FIGHT = new ButtonArtwork(texture("fight_button"), texture("fight_button_hover"),
            texture("fight_button"), 0, 0, 497, 189, 500, 200);
    static final ButtonArtwork WAVE = new ButtonArtwork(texture("wave_button_not_chosen"), texture("wave_button_hover"),
            texture("wave_button_chosen"), 0, 0, 750, 150, 750, 150);

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("spiral_abyss", "textures/gui/buttons/" + name + ".png");
    }

    /**
     * Height-limited width in integer arithmetic: FIGHT at maxHeight 40 gives 40 * 497 / 189 =
     * 105, which is then capped by maxWidth and kept at least 1.
     */
    int fittedWidth(int maxWidth, int maxHeight) {
        return Math.max(1, Math.min(maxWidth, maxHeight * sourceWidth / sourceHeight));
    }

    /**
     * The reverse of fittedWidth with rounding: FIGHT at width 105 gives 39.93, rounded to 40.
     */
    int fittedHeight(int width) {
        return Math.max(1, Math.round(width * (float) sourceHeight / sourceWidth));
    }

    void render(GuiGraphics graphics, int x, int y, int width, int height,
            boolean highlighted, boolean selected, boolean enabled) {
        // Selected wins over hover, and hover shows only on an enabled button.
        ResourceLocation image = selected ? chosen : highlighted && enabled ? hover : normal;
        RenderSystem.enableBlend();
        // A button that is neither enabled nor selected is tinted to 45% brightness; the colour is
        // reset to white afterwards so later draws are not dimmed.
        graphics.m_280246_(enabled || selected ? 1F : 0.45F, enabled || selected ? 1F : 0.45F,
                enabled || selected ? 1F : 0.45F, 1F);
        graphics.m_280411_(image, x, y, width, height, u, v, sourceWidth, sourceHeight, textureWidth, textureHeight);
        graphics.m_280246_(1F, 1F, 1F, 1F);
        RenderSystem.disableBlend();
    }
}
