// Stand-in for Minecraft's ServerLevelAccessor (host API): only what spiral_abyss calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel m_6018_();

    DifficultyInstance m_6436_(BlockPos pos);
}
