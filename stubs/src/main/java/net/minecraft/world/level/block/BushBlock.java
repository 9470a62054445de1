// Stand-in for Minecraft's BushBlock (host API): only what spiral_abyss calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class BushBlock extends Block {
    public BushBlock(Properties properties) {
        super(properties);
    }

    /**
     * Only grass and dirt pass here; Minecraft also allows farmland and other dirt-tagged blocks.
     */
    protected boolean mayPlaceOn(BlockState ground) {
        return ground.m_60713_(Blocks.f_50440_) || ground.m_60713_(Blocks.f_50493_);
    }

    @Override
    public boolean canSurvive(BlockState state, LevelAccessor level, BlockPos pos) {
        return mayPlaceOn(level.m_8055_(pos.m_7495_()));
    }
}
