// Stand-in for Minecraft's CubeDeformation (host API): only what spiral_abyss calls.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
    final float grow;

    public CubeDeformation(float grow) {
        this.grow = grow;
    }
}
