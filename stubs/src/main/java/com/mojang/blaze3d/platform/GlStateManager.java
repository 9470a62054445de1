// Stand-in for blaze3d's GlStateManager (host API): only what spiral_abyss calls.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public static void _glBindFramebuffer(int target, int framebuffer) {
    }
}
