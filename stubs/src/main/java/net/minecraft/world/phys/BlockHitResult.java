// Stand-in for Minecraft's BlockHitResult (host API): only what spiral_abyss calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/**
 * Carries no hit face or inside flag, unlike Minecraft's BlockHitResult.
 */
public class BlockHitResult extends HitResult {
    private final BlockPos blockPos;
    private final boolean miss;

    public BlockHitResult(Vec3 location, BlockPos blockPos, boolean miss) { super(location); this.blockPos = blockPos; this.miss = miss; }

    public BlockHitResult(Vec3 location, boolean miss) { this(location, BlockPos.m_274446_(location), miss); }

    public BlockPos m_82425_() { return blockPos; }
    @Override public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; }
}
