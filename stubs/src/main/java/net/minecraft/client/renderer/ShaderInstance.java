// Stand-in for Minecraft's ShaderInstance (host API): only what spiral_abyss calls.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
