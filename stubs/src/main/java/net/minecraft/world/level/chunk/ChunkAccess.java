// Stand-in for Minecraft's ChunkAccess (host API): only what spiral_abyss calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess implements BlockGetter {
    private final ChunkPos pos;

    protected ChunkAccess(ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos m_7697_() {
        return pos;
    }

    public abstract BlockState m_6978_(BlockPos pos, BlockState state, boolean moved);

    /**
     * Empty here; Minecraft's chunk stores this unsaved flag.
     */
    public void m_8092_(boolean unsaved) {
    }
}
