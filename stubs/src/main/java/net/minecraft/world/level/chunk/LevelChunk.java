// Stand-in for Minecraft's LevelChunk (host API): only what spiral_abyss calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    public Level m_62953_() {
        return level;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return level.m_8055_(pos);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return level.m_7702_(pos);
    }

    @Override
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean moved) {
        BlockPos key = pos.m_7949_();
        // Blocks are kept through the level here, not in chunk sections, and no heightmap or light
        // update follows, unlike Minecraft's chunk.
        BlockState old = level.storeBlock(key, state);
        if (old == state) {
            return null;
        }
        if (!level.f_46443_) {
            old.m_60734_().m_6810_(old, level, key, state, moved);
        }
        BlockEntity existing = level.m_7702_(key);
        if (existing != null) {
            existing.setCachedState(state);
        } else if (state.m_60734_() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.m_142194_(key, state);
            if (created != null) {
                level.addBlockEntity(created);
            }
        }
        if (!level.f_46443_) {
            state.m_60734_().onPlace(state, level, key, old, moved);
        }
        m_8092_(true);
        return old;
    }
}
