// Stand-in for blaze3d's NativeImage (host API): only what spiral_abyss calls.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    /**
     * Pixels sit in a Java int array and close does nothing; blaze3d's NativeImage keeps them in
     * native memory that close frees.
     */
    private final int[] pixels;

    public NativeImage(int width, int height, boolean calloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int m_84985_(int x, int y) {
        return pixels[y * width + x];
    }

    public void m_84988_(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    public void m_85045_(int level, boolean opaque) {
    }

    public void m_85122_() {
        for (int y = 0; y < height / 2; y++) {
            int[] row = new int[width];
            System.arraycopy(pixels, y * width, row, 0, width);
            System.arraycopy(pixels, (height - 1 - y) * width, pixels, y * width, width);
            System.arraycopy(row, 0, pixels, (height - 1 - y) * width, width);
        }
    }

    public void m_85040_(int level, int x, int y, boolean close) {
        if (close) close();
    }

    @Override
    public void close() {
    }
}
