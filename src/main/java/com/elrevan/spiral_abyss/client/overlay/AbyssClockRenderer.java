/*
 * Draws the clock texture with a formatted time, either as the combat timer beside a wide clock
 * frame or as a small icon with a reset countdown that shrinks to fit. Both draw methods pad time
 * parts through twoDigits and push and pop their own pose, so callers' transforms are left
 * unchanged.
 */
package com.elrevan.spiral_abyss.client.overlay;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class AbyssClockRenderer {
    private static final ResourceLocation CLOCK = ResourceLocation.fromNamespaceAndPath("spiral_abyss", "textures/gui/clock.png");

    private AbyssClockRenderer() {
    }

    /**
     * Pads values below 10 with a leading zero: 7 gives "07", 42 gives "42".
     */
    public static String twoDigits(long value) {
        return value < 10 ? "0" + value : Long.toString(value);
    }

    public static void combat(GuiGraphics graphics, Font font, int centerX, int y, int seconds, float scale) {
        // The 66 pixel wide frame is centred on centerX by starting 33 pixels to its left.
        int left = centerX - 33;
        RenderSystem.enableBlend();
        // Stretches the whole 651 by 215 texture into the 66 by 22 frame.
        graphics.m_280411_(CLOCK, left, y, 66, 22, 0, 0, 651, 215, 651, 215);
        RenderSystem.disableBlend();

        // Negative seconds are clamped so the timer shows 00:00; for example 125 seconds becomes
        // "02" and "05".
        seconds = Math.max(0, seconds);
        Component time = Component.m_237110_("hud.spiral_abyss.time",
                twoDigits(seconds / 60), twoDigits(seconds % 60));
        graphics.m_280168_().m_85836_();
        // Text starts 44 pixels into the frame and is centred vertically using the scaled text
        // height.
        graphics.m_280168_().m_252880_(left + 44, y + (22 - font.f_92710_ * scale) / 2, 0);
        graphics.m_280168_().m_85841_(scale, scale, 1);
        graphics.m_280653_(font, time, 0, 0, 0xFFFFFFFF);
        graphics.m_280168_().m_85849_();
    }

    public static void reset(GuiGraphics graphics, Font font, int centerX, int y, int availableWidth, long millis) {
        // Rounds milliseconds up to whole seconds: 1001 ms gives 2 and 0 ms gives 0. A negative
        // value shows the disabled message instead.
        long seconds = Math.max(0, (millis + 999) / 1000);
        Component text = millis < 0
                ? Component.m_237115_("screen.spiral_abyss.reset_disabled")
                : Component.m_237110_("screen.spiral_abyss.reset_remaining",
                seconds / 86400, twoDigits(seconds / 3600 % 24), twoDigits(seconds / 60 % 60), twoDigits(seconds % 60));
        // Natural width is the 16 pixel icon plus a 4 pixel gap plus the text.
        int naturalWidth = 16 + 4 + font.m_92852_(text);
        // Only shrinks and never enlarges; natural 200 with 150 available gives 0.75. Available
        // width is floored at 1 so the scale stays positive.
        float scale = Math.min(1, (float) Math.max(1, availableWidth) / naturalWidth);
        graphics.m_280168_().m_85836_();
        // Centres the scaled row on centerX.
        graphics.m_280168_().m_252880_(centerX - naturalWidth * scale / 2, y, 0);
        graphics.m_280168_().m_85841_(scale, scale, 1);
        RenderSystem.enableBlend();
        // Draws only the left 215 by 215 square of the clock texture as a 16 by 16 icon.
        graphics.m_280411_(CLOCK, 0, 0, 16, 16, 0, 0, 215, 215, 651, 215);
        RenderSystem.disableBlend();
        graphics.m_280614_(font, text, 20, (16 - font.f_92710_) / 2, 0xFFFFFFFF, true);
        graphics.m_280168_().m_85849_();
    }
}
