// Stand-in for Minecraft's BakedQuad (host API): only what spiral_abyss calls.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class BakedQuad {
    private final int[] vertices;
    private final TextureAtlasSprite sprite;

    public BakedQuad(int[] vertices, TextureAtlasSprite sprite) {
        this.vertices = vertices;
        this.sprite = sprite;
    }

    public int[] m_111303_() {
        return vertices;
    }

    public TextureAtlasSprite m_173410_() {
        return sprite;
    }
}
