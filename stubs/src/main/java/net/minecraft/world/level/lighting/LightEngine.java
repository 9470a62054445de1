// Stand-in for Minecraft's LightEngine (host API): only what spiral_abyss calls.
package net.minecraft.world.level.lighting;

import net.minecraft.world.level.chunk.LightChunkGetter;

public abstract class LightEngine {
    protected final LightChunkGetter f_283884_;

    protected LightEngine(LightChunkGetter chunkSource) {
        this.f_283884_ = chunkSource;
    }
}
