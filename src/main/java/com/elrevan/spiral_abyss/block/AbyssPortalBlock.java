/*
 * Holds the opening of an abyss gate as an invisible block whose thin collision plane follows its
 * AXIS state. Once the blocks around it are loaded, it asks AbyssPortalFrame for a frame built
 * from this opening and clears itself to air when none is found. A living server player in
 * Level.f_46428_ whose box overlaps the plane is passed to the party portal registry, but only
 * when that frame is active.
 */
package com.elrevan.spiral_abyss.block;

import com.elrevan.spiral_abyss.world.AbyssParties;
import com.elrevan.spiral_abyss.world.AbyssPortalFrame;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Invisible opening inside an abyss gate frame; removes itself once the frame is gone. */
public final class AbyssPortalBlock extends Block {

    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.f_61364_;

    /**
     * Both planes are 2px slabs spanning the full block: X_PLANE runs along x at z 7..9, and
     * Z_PLANE runs along z at x 7..9.
     */
    private static final VoxelShape X_PLANE = m_49796_(0, 0, 7, 16, 16, 9);
    private static final VoxelShape Z_PLANE = m_49796_(7, 0, 0, 9, 16, 16);

    public AbyssPortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is axis X, so an opening placed without setting AXIS uses X_PLANE.
        m_49959_(m_49966_().m_61124_(AXIS, Direction.Axis.X));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(AXIS);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.m_61143_(AXIS) == Direction.Axis.X ? X_PLANE : Z_PLANE;
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The check is skipped unless chunks within 3 blocks horizontally and 5 vertically are
        // loaded, so the frame lookup never reads unloaded blocks.
        if (!level.m_46832_(pos.m_7918_(-3, -5, -3), pos.m_7918_(3, 5, 3))) {
            return;
        }
        if (AbyssPortalFrame.fromOpening(level, pos, state.m_61143_(AXIS)).isEmpty()) {
            // Flag 2 swaps in Blocks.f_50016_ without neighbour updates.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Rejects anything that is not a ServerPlayer, players failing the m_5833_ or m_6084_
        // checks, and any dimension other than Level.f_46428_.
        if (!(entity instanceof ServerPlayer player) || player.m_5833_()
                || !player.m_6084_() || !level.m_46472_().equals(Level.f_46428_)) {
            return;
        }
        VoxelShape shape = m_5940_(state, level, pos, CollisionContext.m_82749_());
        // Only overlap with the thin slab counts, not with the whole block space; the plane's
        // bounds are offset to pos before the test.
        if (!player.m_20191_().m_82381_(shape.m_83215_().m_82338_(pos))) {
            return;
        }
        // If m_20092_ is true, the player only gets m_20091_ again and touch is skipped. Because
        // m_20091_ also runs before touch, both paths leave it set.
        if (player.m_20092_()) {
            player.m_20091_();
            return;
        }
        player.m_20091_();
        AbyssPortalFrame.fromOpening(level, pos, state.m_61143_(AXIS))
                .filter(frame -> frame.active(level))
                .ifPresent(frame -> AbyssParties.get(player.f_8924_).portals().touch(player, frame));
    }
}
