/*
 * Keeps up to four dynamic textures, one for each mode from -1 to 2. Each is created and
 * registered on its first request as spiral_abyss:dynamic/portal_<mode>. A texture is refilled
 * from `PortalPixels` only when the requested frame differs from the one it last held. All callers
 * with the same mode share one image, so asking for two different frames in turn redraws it each
 * time.
 */
package com.elrevan.spiral_abyss.client.renderer;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

final class PortalTextures {
    /**
     * Indexed by mode + 1, so mode -1 uses slot 0 and mode 2 uses slot 3.
     */
    private static final Slot[] SLOTS = new Slot[4];

    private PortalTextures() {
    }

    static ResourceLocation texture(int state, int frame) {
        // Negative states share mode -1 (rim and sparks, in slot 0) and states above 2 use mode 2.
        int mode = Math.max(-1, Math.min(2, state));
        if (SLOTS[mode + 1] == null) {
            SLOTS[mode + 1] = new Slot(mode);
        }
        Slot slot = SLOTS[mode + 1];
        // Frames 0 and 64 give the same image, so the second request doesn't redraw.
        int animationFrame = Math.floorMod(frame, PortalPixels.FRAMES);
        if (slot.frame != animationFrame) {
            NativeImage pixels = slot.texture.m_117991_();
            // With no pixel buffer nothing is drawn, yet the frame is still recorded, so that
            // frame is not retried.
            if (pixels != null) {
                for (int y = 0; y < PortalPixels.HEIGHT; y++) {
                    for (int x = 0; x < PortalPixels.WIDTH; x++) {
                        pixels.m_84988_(x, y, PortalPixels.pixel(x, y, mode, animationFrame));
                    }
                }
                slot.texture.m_117985_();
                slot.texture.m_117960_(false, false);
            }
            slot.frame = animationFrame;
        }
        return slot.location;
    }

    private static final class Slot {
        private final ResourceLocation location;
        private final DynamicTexture texture;
        /**
         * -1 matches no animation frame (0..63), so the first request always draws.
         */
        private int frame = -1;

        private Slot(int mode) {
            this.location = ResourceLocation.fromNamespaceAndPath("spiral_abyss", "dynamic/portal_" + mode);
            this.texture = new DynamicTexture(new NativeImage(PortalPixels.WIDTH, PortalPixels.HEIGHT, false));
            this.texture.m_117960_(false, false);
            Minecraft.m_91087_().m_91097_().m_118495_(this.location, this.texture);
        }
    }
}
