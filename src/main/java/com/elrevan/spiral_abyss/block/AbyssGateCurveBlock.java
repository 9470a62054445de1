package com.elrevan.spiral_abyss.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/// 传送门门框的弯角方块。
///
/// 分上下两半放置，可含水。
public final class AbyssGateCurveBlock extends HorizontalDirectionalBlock implements SimpleWaterloggedBlock {
    public static final EnumProperty<Half> HALF = BlockStateProperties.f_61402_;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;
    /**
     * The first index is the half (0 bottom, 1 top), the second the facing's m_122416_ value.
     */
    private static final VoxelShape[][] SHAPES = new VoxelShape[2][4];

    static {
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            SHAPES[0][facing.m_122416_()] = GateShapes.turn(GateShapes.CURVE_BOTTOM, facing);
            SHAPES[1][facing.m_122416_()] = GateShapes.turn(GateShapes.CURVE_TOP, facing);
        }
    }

    public AbyssGateCurveBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_()
                .m_61124_(f_54117_, Direction.NORTH)
                .m_61124_(HALF, Half.BOTTOM)
                .m_61124_(WATERLOGGED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, HALF, WATERLOGGED);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction clickedFace = context.m_43719_();
        // Clicking a block's underside always gives the top half and clicking a top face always
        // gives the bottom half. On a side face the hit height decides: a hit at y 64.7 in block
        // 64 gives 0.7, above 0.5, so top; exactly 0.5 gives bottom.
        boolean top = clickedFace == Direction.DOWN
                || clickedFace != Direction.UP && context.m_43720_().f_82480_ - context.m_8083_().m_123342_() > 0.5D;
        // Unlike the activation and vertical blocks, the facing takes the context direction as is.
        // The block is waterlogged only when the fluid type at the target equals Fluids.f_76193_.
        return m_49966_()
                .m_61124_(f_54117_, context.m_8125_())
                .m_61124_(HALF, top ? Half.TOP : Half.BOTTOM)
                .m_61124_(WATERLOGGED, context.m_43725_().m_6425_(context.m_8083_()).m_76152_() == Fluids.f_76193_);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(f_54117_, rotation.m_55954_(state.m_61143_(f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(f_54117_)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[state.m_61143_(HALF) == Half.TOP ? 1 : 0][state.m_61143_(f_54117_).m_122416_()];
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        // Waterlogged states report f_76193_'s state built with false, so the fluid follows the
        // WATERLOGGED flag alone.
        return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Each neighbour change while waterlogged queues an f_76193_ tick here, delayed by that
        // fluid's m_6718_, so the contained water reacts to the change.
        if (state.m_61143_(WATERLOGGED)) {
            level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
        }
        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }
}
