// Stand-in for blaze3d's BufferUploader (host API): only what spiral_abyss calls.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
    }
}
