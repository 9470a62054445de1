// Stand-in for Minecraft's PostChain (host API): only what spiral_abyss calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.IOException;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class PostChain implements AutoCloseable {
    private final RenderTarget screenTarget;
    private int width;
    private int height;

    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget screenTarget, ResourceLocation name)
            throws IOException {
        this.screenTarget = screenTarget;
        this.width = screenTarget.f_83915_;
        this.height = screenTarget.f_83916_;
    }

    public void m_110025_(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * This body is empty, so no passes run; Minecraft's PostChain draws each shader pass to its
     * targets.
     */
    public void m_110023_(float partialTick) {
    }

    @Override
    public void close() {
    }
}
