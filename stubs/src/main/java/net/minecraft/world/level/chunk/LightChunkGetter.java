// Stand-in for Minecraft's LightChunkGetter (host API): only what spiral_abyss calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.BlockGetter;

public interface LightChunkGetter {
    BlockGetter m_7653_();
}
