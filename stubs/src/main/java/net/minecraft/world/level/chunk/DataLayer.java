// Stand-in for Minecraft's DataLayer (host API): only what spiral_abyss calls.
package net.minecraft.world.level.chunk;

public class DataLayer {
    private final int defaultValue;

    public DataLayer(int defaultValue) {
        this.defaultValue = defaultValue;
    }
}
