// Stand-in for Minecraft's GameRenderer (host API): only what spiral_abyss calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera m_109153_() {
        return mainCamera;
    }

    public static ShaderInstance m_172817_() {
        return null;
    }
}
