/*
 * Builds the journal's top bar: two icon tabs centred on the screen width and a close button at
 * the top right, each handed to the caller's add consumer. icon draws its own background, border
 * and texture, highlighting the selected tab and the hovered one.
 */
package com.elrevan.spiral_abyss.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class JournalNavigation {
    public static final ResourceLocation LOGO = ResourceLocation.fromNamespaceAndPath("spiral_abyss", "textures/item/creative_tab_icon.png");
    private static final ResourceLocation HELP = texture("help");
    public static final ResourceLocation MENU_ICON = texture("menu_icon");

    private JournalNavigation() {}

    public static ResourceLocation texture(String name) { return ResourceLocation.fromNamespaceAndPath("spiral_abyss", "textures/gui/journal/" + name + ".png"); }

    /**
     * selected is 0 for the banner tab and 1 for help; any other value highlights neither. With
     * width 320 the tabs span 44 + 8 + 44 = 96 pixels, so left = (320 - 96) / 2 = 112 and the
     * second tab starts at 164.
     */
    public static void add(Consumer<Button> add, int width, int selected, Runnable banner, Runnable help, Runnable close) {
        int count = 2, size = 44, gap = 8, left = (width - count * size - (count - 1) * gap) / 2;
        add.accept(icon(left, 6, size, 28, LOGO, 32, "screen.spiral_abyss.journal.banner", selected == 0, banner));
        add.accept(icon(left + size + gap, 6, size, 28, HELP, 513, "screen.spiral_abyss.journal.help", selected == 1, help));
        // Drawn by hand: a 20 by 20 square, inset 8 from the right, whose colour changes on hover,
        // with the label centred at x + 10.
        Button exit = new Button(width - 28, 8, 20, 20, Component.m_237113_("×"), button -> close.run(), Supplier::get) {
            @Override
            protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                g.m_280509_(m_252754_(), m_252907_(), m_252754_() + 20, m_252907_() + 20, m_198029_() ? 0xDD746178 : 0xAA182036);
                g.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_() + 10, m_252907_() + 6, 0xFFF3E5C9);
            }
        };
        exit.m_257544_(Tooltip.m_257550_(Component.m_237115_("screen.spiral_abyss.close")));
        add.accept(exit);
    }

    /**
     * sourceSize is the pixel size of the square source texture; the whole image is scaled into a
     * square of height minus 4, so a 28-high tab draws a 24 by 24 icon centred horizontally, 2
     * pixels from the top.
     */
    public static Button icon(int x, int y, int w, int h, ResourceLocation texture, int sourceSize, String label, boolean selected, Runnable action) {
        Button result = new Button(x, y, w, h, Component.m_237115_(label), button -> action.run(), Supplier::get) {
            @Override
            protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                g.m_280509_(m_252754_(), m_252907_(), m_252754_() + m_5711_(), m_252907_() + m_93694_(), selected ? 0xDD695C85 : m_198029_() ? 0xDD414466 : 0xC021273C);
                g.m_280637_(m_252754_(), m_252907_(), m_5711_(), m_93694_(), selected || m_198029_() ? 0xFFE5C98D : 0xFF6C718C);
                int size = m_93694_() - 4;
                // Blending is on only for the icon so its transparent pixels show the tab colour,
                // then switched off again.
                RenderSystem.enableBlend();
                g.m_280411_(texture, m_252754_() + (m_5711_() - size) / 2, m_252907_() + 2, size, size, 0, 0, sourceSize, sourceSize, sourceSize, sourceSize);
                RenderSystem.disableBlend();
            }
        };
        // The tooltip repeats the translated label.
        result.m_257544_(Tooltip.m_257550_(result.m_6035_()));
        return result;
    }
}
