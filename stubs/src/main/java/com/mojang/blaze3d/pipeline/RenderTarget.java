// Stand-in for blaze3d's RenderTarget (host API): only what spiral_abyss calls.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    private static int nextTexture = 1;
    public int f_83915_;
    public int f_83916_;
    /**
     * Texture ids here come from a counter starting at 1; blaze3d's RenderTarget gets them from
     * OpenGL.
     */
    private final int colorTexture = nextTexture++;
    private final float[] clearColor = new float[4];
    private int filterMode;

    protected RenderTarget(int width, int height) {
        f_83915_ = width;
        f_83916_ = height;
    }

    public void m_83947_(boolean setViewport) {
    }

    public int m_83975_() {
        return colorTexture;
    }

    public void m_83936_(int mode) {
        filterMode = mode;
    }

    public void m_83931_(float red, float green, float blue, float alpha) {
        clearColor[0] = red;
        clearColor[1] = green;
        clearColor[2] = blue;
        clearColor[3] = alpha;
    }

    public void m_83954_(boolean onOsx) {
    }

    public void m_83930_() {
    }
}
