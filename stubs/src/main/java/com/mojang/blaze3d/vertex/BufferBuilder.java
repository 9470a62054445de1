// Stand-in for blaze3d's BufferBuilder (host API): only what spiral_abyss calls.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private VertexFormat.Mode mode;
    private VertexFormat format;

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    /**
     * Keeps only the mode and format; no vertices are stored.
     */
    public RenderedBuffer m_231175_() {
        return new RenderedBuffer(mode, format);
    }

    public record RenderedBuffer(VertexFormat.Mode mode, VertexFormat format) {
    }
}
