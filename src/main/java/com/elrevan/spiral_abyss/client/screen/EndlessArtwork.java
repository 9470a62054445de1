/*
 * Picks one animation cell from the clock and draws it scaled into the given box.
 */
package com.elrevan.spiral_abyss.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.stream.IntStream;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Animates the endless artwork from 128x228 cells.  The five sheets are
 * 1280x1368 and hold 10 columns by 6 rows on each page.
 */
final class EndlessArtwork {
    private static final ResourceLocation[] PAGES = IntStream.range(0, 5)
            .mapToObj(page -> ResourceLocation.fromNamespaceAndPath("spiral_abyss",
                    "textures/gui/floors/endless_" + page + ".png"))
            .toArray(ResourceLocation[]::new);

    static void render(GuiGraphics graphics, int x, int y, int width, int height) {
        long clock = Util.m_137550_() % 10_000L;
        int phase = (int) (clock % 100L);
        int direction = (int) (clock / 100L);
        // The clock wraps every 10000 units into 100 steps of 100, and each step shows three cells
        // held for 30, 40 and 30 units. At clock 6543, phase 43 gives cell 1 of step 65, row 196:
        // page 3, index 16, column 6, cell row 1, so u 768 and v 228.
        int row = direction * 3 + (phase < 30 ? 0 : phase < 70 ? 1 : 2);
        int index = row % 60;
        RenderSystem.enableBlend();
        graphics.m_280411_(PAGES[row / 60], x, y, width, height,
                (index % 10) * 128, (index / 10) * 228, 128, 228, 1280, 1368);
        RenderSystem.disableBlend();
    }
}
