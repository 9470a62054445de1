/*
 * Builds, once at class load, a list of solid rectangles on an 800 by 400 design grid, then draws
 * that list scaled into any box the caller asks for. The shapes (disks, rings, diamonds and stars)
 * are cut by helper methods into horizontal strips. Each strip goes through add, which clips it to
 * the grid and drops it if it is empty. List order is paint order, so later shapes cover earlier
 * ones. render draws an offset shadow in screen coordinates first, then draws the whole list in a
 * transformed space.
 */
package com.elrevan.spiral_abyss.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

final class BannerArtwork {
    /**
     * One axis-aligned rectangle in design units, already clipped to the 0..800 by 0..400 grid by
     * add.
     */
    private record Pixel(int x, int y, int width, int height, int color) {
    }

    /**
     * Built once and shared by every render call; List.copyOf makes it unmodifiable.
     */
    private static final List<Pixel> ART = build();

    private BannerArtwork() {
    }

    static void render(GuiGraphics graphics, int x, int y, int width, int height) {
        // The shadow is drawn before the pose transform, so its offsets of 4 and 6 are screen
        // pixels rather than design units.
        graphics.m_280509_(x + 4, y + 6, x + width + 4, y + height + 6, 0x66071628);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0);
        // Scales each axis on its own: a 200x100 box gives 0.25 on both axes, while a 300x100 box
        // gives 0.375 and 0.25, stretching the art.
        graphics.m_280168_().m_85841_(width / 800.0F, height / 400.0F, 1);
        for (Pixel pixel : ART) {
            graphics.m_280509_(pixel.x, pixel.y, pixel.x + pixel.width, pixel.y + pixel.height, pixel.color);
        }
        graphics.m_280168_().m_85849_();
    }

    private static List<Pixel> build() {
        List<Pixel> art = new ArrayList<>();
        add(art, 0, 0, 800, 400, 0xFFE5EDF3);
        // The panel from column 442 to the right edge holds the emblem; the tiled pattern below
        // fills only the area to its left.
        add(art, 442, 0, 358, 400, 0xFF303665);

        for (int y = 20; y < 400; y += 48) {
            for (int x = 18; x < 442; x += 48) {
                diamond(art, x, y, 19, 0xFFDDE7EF);
                // The smaller diamond is painted over the larger one, so only a 4-unit outline of
                // the first colour shows.
                diamond(art, x, y, 15, 0xFFE5EDF3);
                add(art, x - 1, y - 7, 2, 14, 0xFFDFE9F0);
            }
        }

        ring(art, 546, 195, 228, 1, 0xFF485380);
        ring(art, 546, 195, 244, 1, 0xFF3E4977);
        for (int i = 0; i < 15; i++) {
            // Spreads the stars with products taken modulo the panel size: i=1 gives (548, 84),
            // and i=4 gives x = 465 + 332 % 309 = 488.
            int x = 465 + i * 83 % 309;
            int y = 25 + i * 59 % 350;
            star(art, x, y, i % 3 == 0 ? 5 : 2, 0xFF889FC0);
        }

        // The emblem is centred at (534, 200). Each second diamond repeats the disk colour, so it
        // cuts the diamond before it into an outline.
        disk(art, 534, 200, 184, 0XFFC4D5E2);
        ring(art, 534, 200, 184, 7, 0XFFF1F5F8);
        ring(art, 534, 200, 171, 3, 0XFF91ADCA);
        ring(art, 534, 200, 164, 2, 0XFFE6F0F5);
        ring(art, 534, 200, 136, 2, 0XFFB4CADC);
        diamond(art, 534, 200, 115, 0XFFB3CADB);
        diamond(art, 534, 200, 110, 0XFFC4D5E2);
        diamond(art, 534, 200, 76, 0XFFB9CFDF);
        diamond(art, 534, 200, 69, 0XFFC4D5E2);
        star(art, 534, 200, 40, 0xFFB1CADC);
        // The four markers sit 175 units from the centre along each axis, just inside the outer
        // disk radius of 184.
        for (int[] point : new int[][] {
                { 534, 25 }, { 534, 375 }, { 359, 200 },
                { 709, 200 } }) {
            diamond(art, point[0], point[1], 10, 0XFFF1F5F8);
            diamond(art, point[0], point[1], 5, 0XFF789BBB);
        }

        for (int inset : List.of(4, 9)) {
            int color = inset == 4 ? 0xFF9AB2CB : 0xFFB8CBDD;
            // Frame lines run only from 18 to 782, leaving the corners free for the stars placed
            // below.
            add(art, 18, inset, 764, 1, color);
            add(art, 18, 399 - inset, 764, 1, color);
            add(art, inset, 18, 1, 364, color);
            add(art, 799 - inset, 18, 1, 364, color);
        }
        for (int x : new int[] { 13, 786 }) {
            for (int y : new int[] { 13, 386 })
                star(art, x, y, 5, 0xFF95AEC6);
        }
        return List.copyOf(art);
    }

    /**
     * Clips to the grid. For example, x=-5 with width 10 gives a 5-wide strip at x=0. Strips that
     * fall fully outside the grid, such as parts of the radius-244 ring, are dropped.
     */
    private static void add(List<Pixel> art, int x, int y, int width, int height, int color) {
        int right = Math.min(800, x + width);
        int bottom = Math.min(400, y + height);
        x = Math.max(0, x);
        y = Math.max(0, y);
        if (right > x && bottom > y)
            art.add(new Pixel(x, y, right - x, bottom - y, color));
    }

    private static void disk(List<Pixel> art, int cx, int cy, int radius, int color) {
        for (int y = -radius; y < radius; y += 4) {
            // Uses the circle's half-width at the middle of each 4-unit strip, rounded down to a
            // multiple of 4. For radius 184 and y=-184: sqrt(33856-33124) ≈ 27, which becomes 24.
            int half = (int) Math.sqrt(Math.max(0, radius * radius - (y + 2) * (y + 2))) / 4 * 4;
            add(art, cx - half, cy + y, half * 2, 4, color);
        }
    }

    private static void ring(List<Pixel> art, int cx, int cy, int radius, int thickness, int color) {
        for (int y = -radius; y < radius; y += 4) {
            int half = (int) Math.sqrt(Math.max(0, radius * radius - (y + 2) * (y + 2))) / 4 * 4;
            int inner = (int) Math.sqrt(Math.max(0, (radius - thickness) * (radius - thickness) - (y + 2) * (y + 2))) / 4 * 4;
            // Every ring row gets at least 2 units of width, so a thickness-1 ring still shows
            // where the outer and inner chords round to the same value.
            int line = Math.max(2, half - inner);
            add(art, cx - half, cy + y, line, 4, color);
            add(art, cx + half - line, cy + y, line, 4, color);
        }
    }

    private static void diamond(List<Pixel> art, int cx, int cy, int radius, int color) {
        for (int y = -radius; y < radius; y += 3) {
            // The top row (y = -radius) has half = 0, so add discards it; the diamond is built
            // from 3-unit strips that narrow linearly.
            int half = radius - Math.abs(y);
            add(art, cx - half, cy + y, half * 2, 3, color);
        }
    }

    private static void star(List<Pixel> art, int cx, int cy, int radius, int color) {
        // A star is a 2-wide vertical bar and a 2-wide horizontal bar, each 2*radius+1 long,
        // crossed over a diamond whose radius is at least 2.
        add(art, cx - 1, cy - radius, 2, radius * 2 + 1, color);
        add(art, cx - radius, cy - 1, radius * 2 + 1, 2, color);
        diamond(art, cx, cy, Math.max(2, radius / 2), color);
    }
}
