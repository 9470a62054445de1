package com.elrevan.spiral_abyss.block;

import com.elrevan.spiral_abyss.init.BlockInit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 传送门门框半砖。
 *
 * 下半砖沿自身轴向紧邻激活方块时，extension 记录该方向，碰撞形状随之向那一侧延伸。
 */
public final class AbyssGateSlabBlock extends SlabBlock {
    /**
     * With AXIS Z the plain shapes span 2 to 14 on x and the full 0 to 16 on z, so the slab runs
     * along z. AXIS X uses the same shapes turned east.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.f_61364_;

    /**
     * NONE carries a null direction, so direction may only be read after checking against NONE.
     */
    public enum Extension implements StringRepresentable {
        NONE("none", null),
        NORTH("north", Direction.NORTH),
        EAST("east", Direction.EAST),
        SOUTH("south", Direction.SOUTH),
        WEST("west", Direction.WEST);

        private final String name;
        private final Direction direction;

        Extension(String name, Direction direction) {
            this.name = name;
            this.direction = direction;
        }

        @Override
        public String m_7912_() {
            return name;
        }

        /**
         * Up and down map to NONE.
         */
        static Extension toward(Direction direction) {
            return switch (direction) {
                case NORTH -> NORTH;
                case EAST -> EAST;
                case SOUTH -> SOUTH;
                case WEST -> WEST;
                default -> NONE;
            };
        }
    }

    public static final EnumProperty<Extension> EXTENSION = EnumProperty.m_61587_("extension", Extension.class);
    private static final VoxelShape BOTTOM = GateShapes.box(2, 0, 0, 14, 12, 16);
    /**
     * TOP mirrors BOTTOM: it spans 4 to 16 in height, flush with DOUBLE's top of 16.
     */
    private static final VoxelShape TOP = GateShapes.box(2, 4, 0, 14, 16, 16);
    private static final VoxelShape DOUBLE = GateShapes.box(2, 0, 0, 14, 16, 16);
    /**
     * BOTTOM plus a stepped ramp past the north face, reaching z -10. The ramp tops rise from 1 at
     * z -10 to 10 at z -1 to 0, just under BOTTOM's 12.
     */
    private static final VoxelShape EXTENDED_NORTH = Shapes.m_83124_(
            BOTTOM,
            GateShapes.box(2, 0, -10, 14, 1, -9),
            GateShapes.box(2, 0, -9, 14, 2, 0),
            GateShapes.box(2, 2, -8, 14, 3, 0),
            GateShapes.box(2, 3, -7, 14, 4, -6),
            GateShapes.box(2, 3, -6, 14, 5, -5),
            GateShapes.box(2, 3, -5, 14, 6, -4),
            GateShapes.box(2, 3, -4, 14, 7, -3),
            GateShapes.box(2, 3, -3, 14, 8, -2),
            GateShapes.box(2, 3, -2, 14, 9, -1),
            GateShapes.box(2, 3, -1, 14, 10, 0)
    );
    /**
     * The other three are turns of the north shape, so edits to EXTENDED_NORTH carry over to all
     * of them.
     */
    private static final VoxelShape EXTENDED_EAST = GateShapes.turn(EXTENDED_NORTH, Direction.EAST);
    private static final VoxelShape EXTENDED_SOUTH = GateShapes.turn(EXTENDED_NORTH, Direction.SOUTH);
    private static final VoxelShape EXTENDED_WEST = GateShapes.turn(EXTENDED_NORTH, Direction.WEST);

    /**
     * Order must match the index used in the shape method: bottom 0, top 1, double 2.
     */
    private static final VoxelShape[] X_SHAPES = {
            GateShapes.turn(BOTTOM, Direction.EAST),
            GateShapes.turn(TOP, Direction.EAST),
            GateShapes.turn(DOUBLE, Direction.EAST)
    };

    public AbyssGateSlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(AXIS, Direction.Axis.Z).m_61124_(EXTENSION, Extension.NONE));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        builder.m_61104_(AXIS, EXTENSION);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockState state = super.m_5573_(context);
        if (state == null) {
            return null;
        }
        // A slab placed into an existing one keeps that block's axis, not the placer's.
        if (!context.m_43725_().m_8055_(context.m_8083_()).m_60713_(this)) {
            state = state.m_61124_(AXIS, context.m_8125_().m_122434_());
        }
        // Recomputed on every placement; only a bottom slab can end up with an extension.
        return state.m_61124_(EXTENSION, extension(state, context.m_43725_(), context.m_8083_()));
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Quarter turns swap X and Z and half turns keep the axis. The extension's direction turns
        // with the same rotation.
        BlockState rotated = (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90)
                ? state.m_61124_(AXIS, state.m_61143_(AXIS) == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X)
                : state;
        Extension extension = state.m_61143_(EXTENSION);
        return extension == Extension.NONE
                ? rotated
                : rotated.m_61124_(EXTENSION, Extension.toward(rotation.m_55954_(extension.direction)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        Extension extension = state.m_61143_(EXTENSION);
        // With no extension the state is returned as is. Otherwise the extension's direction picks
        // the rotation, which is applied through m_6843_ above and can also move AXIS.
        return extension == Extension.NONE ? state : state.m_60717_(mirror.m_54846_(extension.direction));
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // The slab's own update runs first and its result is the base for the extension.
        BlockState updated = super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
        // Only horizontal changes along the slab's own axis can alter the extension; every other
        // change returns the parent's result.
        if (!direction.m_122434_().m_122479_()) {
            return updated;
        }
        Direction.Axis axis = updated.m_61143_(AXIS);
        if (direction.m_122434_() != axis) {
            return updated;
        }
        return updated.m_61124_(EXTENSION, extension(updated, level, pos, direction, neighborState));
    }

    private static Extension extension(BlockState state, BlockGetter level, BlockPos pos) {
        return extension(state, level, pos, null, null);
    }

    private static Extension extension(BlockState state, BlockGetter level, BlockPos pos, Direction changed, BlockState neighborState) {
        // Top and double slabs never extend.
        if (state.m_61143_(f_56353_) != SlabType.BOTTOM) {
            return Extension.NONE;
        }
        // The north or west side is checked first, so with activation blocks at both ends the
        // extension points north or west.
        Direction first = state.m_61143_(AXIS) == Direction.Axis.Z ? Direction.NORTH : Direction.WEST;
        for (Direction direction : new Direction[]{first, first.m_122424_()}) {
            // The changed neighbour is not yet in the level during a shape update, so use the passed state
            BlockState adjacent = direction == changed ? neighborState : level.m_8055_(pos.m_121945_(direction));
            if (adjacent.m_60713_(BlockInit.ABYSS_GATE_ACTIVATE_BLOCK.get())) {
                return Extension.toward(direction);
            }
        }
        return Extension.NONE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        int index = switch (state.m_61143_(f_56353_)) {
            case BOTTOM -> 0;
            case TOP -> 1;
            case DOUBLE -> 2;
        };
        // An extension is used only on a bottom slab and only when its direction lies on AXIS;
        // otherwise the plain shapes apply.
        if (index == 0 && state.m_61143_(EXTENSION).direction != null && state.m_61143_(EXTENSION).direction.m_122434_() == state.m_61143_(AXIS)) {
            return switch (state.m_61143_(EXTENSION)) {
                case NORTH -> EXTENDED_NORTH;
                case EAST -> EXTENDED_EAST;
                case SOUTH -> EXTENDED_SOUTH;
                case WEST -> EXTENDED_WEST;
                default -> BOTTOM;
            };
        }
        if (state.m_61143_(AXIS) == Direction.Axis.X) {
            return X_SHAPES[index];
        }
        return switch (index) {
            case 0 -> BOTTOM;
            case 1 -> TOP;
            default -> DOUBLE;
        };
    }

    @Override
    public boolean m_7923_(BlockState state) {
        return true;
    }
}
