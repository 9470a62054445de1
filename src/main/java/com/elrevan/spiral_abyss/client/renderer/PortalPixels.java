/*
 * Computes the ARGB pixels of a 64 by 72 portal image whose animation loops every 64 frames. A
 * static pass stores, for every pixel, its distance to the stepped outline and its position along
 * the perimeter as an angle from 0 to 2π. `pixel` clips to the shape and then picks a look by
 * state. State 0 gives a translucent swirling band, positive states a spiral interior inside a
 * flame rim, and negative states only the rim with sparks. Shades index a nine-colour palette, and
 * the red and blue bytes are swapped on output.
 */
package com.elrevan.spiral_abyss.client.renderer;

final class PortalPixels {
    static final int WIDTH = 64;
    static final int HEIGHT = 72;
    static final int FRAMES = 64;
    private static final double TAU = Math.PI * 2.0D;
    /**
     * Ordered dark to bright, and a shade value is an index into this array (0..8).
     */
    private static final int[] PALETTE = {0x030B22, 0x071A3D, 0x0C2E63, 0x124C8D, 0x176DB5,
            0x258FD3, 0x39B9EC, 0x69E3FF, 0xA6F3FF};
    /**
     * Corners of a closed polygon, read as pairs (OUTLINE_X[i], OUTLINE_Y[i]). The shape is a
     * 48-wide top band, the full 64 width from y 8 to 56, a 48-wide band to y 64 and a 16-wide tab
     * to y 72, the same shape that `inside` tests.
     */
    private static final int[] OUTLINE_X = {8, 56, 56, 64, 64, 56, 56, 40, 40, 24, 24, 8, 8, 0, 0, 8};
    private static final int[] OUTLINE_Y = {0, 0, 8, 8, 56, 56, 64, 64, 72, 72, 64, 64, 56, 56, 8, 8};
    /**
     * Both arrays are indexed y * WIDTH + x.
     */
    private static final double[] BORDER_DISTANCE = new double[WIDTH * HEIGHT];
    private static final double[] BORDER_PHASE = new double[WIDTH * HEIGHT];

    static {
        // The 16 edges sum to 272 pixels.
        double perimeter = 0.0D;
        for (int i = 0; i < OUTLINE_X.length; i++) {
            int next = (i + 1) % OUTLINE_X.length;
            perimeter += Math.hypot(OUTLINE_X[next] - OUTLINE_X[i], OUTLINE_Y[next] - OUTLINE_Y[i]);
        }
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                double best = Double.POSITIVE_INFINITY;
                double traversed = 0.0D;
                double selected = 0.0D;
                for (int i = 0; i < OUTLINE_X.length; i++) {
                    int next = (i + 1) % OUTLINE_X.length;
                    double dx = OUTLINE_X[next] - OUTLINE_X[i];
                    double dy = OUTLINE_Y[next] - OUTLINE_Y[i];
                    double length = Math.hypot(dx, dy);
                    // t projects the pixel centre onto the edge, clamped to [0, 1] so the closest
                    // point stays on the segment.
                    double t = Math.max(0.0D, Math.min(1.0D,
                            ((x + 0.5D - OUTLINE_X[i]) * dx + (y + 0.5D - OUTLINE_Y[i]) * dy) / (length * length)));
                    double distance = Math.hypot(x + 0.5D - OUTLINE_X[i] - t * dx, y + 0.5D - OUTLINE_Y[i] - t * dy);
                    if (distance < best) {
                        best = distance;
                        // The arc length from the first corner to the closest point. The strict <
                        // lets the earlier edge win ties.
                        selected = traversed + t * length;
                    }
                    traversed += length;
                }
                BORDER_DISTANCE[y * WIDTH + x] = best;
                // Pixel (32, 0) is closest to the first edge at t = 24.5/48, giving arc 24.5 and
                // phase 24.5/272 * 2π ≈ 0.566.
                BORDER_PHASE[y * WIDTH + x] = selected / perimeter * TAU;
            }
        }
    }

    private PortalPixels() {
    }

    /**
     * Returns 0, which is fully transparent, outside the shape.
     */
    static int pixel(int x, int y, int state, int frame) {
        if (!inside(x, y)) {
            return 0;
        }
        // Both axes are divided by half the width, so rings stay circular. y is flipped to point
        // up, and the centre is the pixel-centre height 35.2, just above the image middle of 36.
        double centreX = (x + 0.5D - WIDTH / 2.0D) / (WIDTH / 2.0D);
        double centreY = (35.2D - y - 0.5D) / (WIDTH / 2.0D);
        double radius = Math.sqrt(centreX * centreX + centreY * centreY);
        double angle = Math.atan2(centreY, centreX);
        // Frame 16 gives π/2, and floorMod wraps any frame number, negative ones included.
        double progress = Math.floorMod(frame, FRAMES) * TAU / FRAMES;
        double distance = BORDER_DISTANCE[y * WIDTH + x];
        // Subtracting progress moves the rim patterns along the perimeter. Every sine uses
        // whole-number multiples of phase, angle and progress, so patterns join where the
        // perimeter wraps and where the 64-frame loop restarts.
        double phase = BORDER_PHASE[y * WIDTH + x] - progress;
        if (state == 0) {
            return idle(x, y, distance, phase, progress);
        }
        double flame = 0.5D + 0.5D * Math.sin(phase * 4.0D + Math.sin(phase * 3.0D) * 0.7D);
        double crown = Math.sin(phase * 7.0D + progress * 2.0D) * 0.7D;
        boolean generated = state > 0;
        int shade = 0;
        if (generated) {
            // A four-armed spiral that winds outward with radius. State 2 turns it twice as fast
            // and weights it by 4.5 instead of 3.5.
            double spiral = 0.5D + 0.5D * Math.sin(angle * 4.0D + radius * 8.0D
                    - progress * (state == 2 ? 8.0D : 4.0D)
                    + Math.sin(angle * 3.0D - progress * 3.0D) * 0.55D);
            double stars = 0.5D + 0.5D * Math.sin(angle * 9.0D + radius * 15.0D + progress * 2.0D);
            // pupil is 0 inside radius 0.12 and reaches 1 at 0.87, so the centre stays at shade 0.
            double pupil = Math.max(0.0D, Math.min(1.0D, (radius - 0.12D) / 0.75D));
            // With pupil 1, spiral 1, stars 0.5 and state 1, the sum is 1.1 + 3.5 + 0.325 = 4.925,
            // which truncates to shade 4.
            shade = (int) (pupil * (1.1D + Math.pow(spiral, 3.0D)
                    * (state == 2 ? 4.5D : 3.5D) + stars * 0.65D));
        }
        // Rim thickness runs from 3.2 to 9.4 for positive states and from 1.4 to 5.2 otherwise,
        // plus or minus 0.7 from crown.
        double rim = (generated ? 3.2D : 1.4D) + flame * (generated ? 6.2D : 3.8D) + crown;
        if (distance < rim) {
            double depth = distance / rim;
            // Depth bands from the edge inward give shades 4, 7, 5 and 3. Flame adds 1 or takes
            // away 2, and max keeps whichever is brighter, the rim or the spiral.
            int gradient = depth < 0.18D ? 4 : depth < 0.52D ? 7 : depth < 0.78D ? 5 : 3;
            shade = Math.max(shade, gradient + (flame > 0.68D ? 1 : flame < 0.2D ? -2 : 0));
        } else if (!generated) {
            // Outside the rim, negative states light only hashed pixels (value 0 mod 43) within
            // 1.5 of the rim while flame exceeds 0.55. Every other pixel there is transparent.
            int spark = Math.floorMod(x * 73 + y * 151, 43);
            if (!(distance < rim + 1.5D && spark == 0 && flame > 0.55D)) {
                return 0;
            }
            shade = 5;
        }
        // A fixed one-in-eleven pixel pattern darkens mid shades by one step, giving a dither.
        if (shade >= 3 && shade <= 6 && Math.floorMod(x * 13 + y * 7, 11) == 0) {
            shade--;
        }
        int rgb = PALETTE[Math.max(0, Math.min(PALETTE.length - 1, shade))];
        return 0xFF000000 | (rgb & 255) << 16 | (rgb & 0xFF00) | (rgb >> 16);
    }

    /**
     * Draws only a band along the border: reach runs from 3.8 to 11.6, give or take 0.85, and
     * nothing past distance 12 is drawn. Alpha falls by band from 235 down to 55, so this state is
     * translucent.
     */
    private static int idle(int x, int y, double distance, double phase, double progress) {
        double swirl = 0.5D + 0.5D * Math.sin(phase * 3.0D + Math.sin(phase * 2.0D) * 0.8D);
        double foam = 0.5D + 0.5D * Math.sin(phase * 7.0D - distance * 0.48D
                + Math.sin(phase * 3.0D + progress * 2.0D));
        double reach = 3.8D + swirl * 7.8D + Math.sin(phase * 9.0D + progress * 2.0D) * 0.85D;
        if (distance >= reach || distance > 12.0D) {
            return 0;
        }
        double depth = distance / reach;
        double current = 0.5D + 0.5D * Math.sin(phase * 5.0D - distance * 0.72D + progress * 2.0D);
        int alpha;
        int shade;
        if (depth < 0.16D) {
            alpha = 150;
            shade = 5;
        } else if (depth < 0.40D) {
            alpha = swirl > 0.58D ? 235 : 185;
            shade = swirl > 0.55D ? 8 : 6;
        } else if (depth < 0.70D) {
            alpha = 140;
            shade = foam > 0.45D ? 6 : 4;
        } else {
            alpha = current > 0.55D ? 105 : 55;
            shade = foam > 0.62D ? 5 : 3;
        }
        // Low swirl and low foam in the outer part of the band punch holes in it.
        if (swirl < 0.22D && depth > 0.55D && foam < 0.38D) {
            return 0;
        }
        if (Math.floorMod(x * 13 + y * 7, 11) == 0 && shade > 3) {
            shade--;
        }
        // Shades here stay between 3 and 8, so they index the palette without clamping.
        int rgb = PALETTE[shade];
        return alpha << 24 | (rgb & 255) << 16 | (rgb & 0xFF00) | (rgb >> 16);
    }

    /**
     * Rows 0-7 and 56-63 cover x 8..55, rows 8-55 every column, and the rest x 24..39.
     */
    private static boolean inside(int x, int y) {
        if (y < 8) {
            return x >= 8 && x < 56;
        }
        if (y < 56) {
            return true;
        }
        if (y < 64) {
            return x >= 8 && x < 56;
        }
        return x >= 24 && x < 40;
    }
}
