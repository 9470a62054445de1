package com.elrevan.spiral_abyss.block;

import com.elrevan.spiral_abyss.block.entity.AbyssPortalBlockEntity;
import com.elrevan.spiral_abyss.init.BlockEntityInit;
import com.elrevan.spiral_abyss.world.AbyssPortalFrame;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 深渊门激活方块。
 *
 * 放置时尝试激活所在的传送门框架；被移除或朝向改变时清理传送门开口。
 */
public final class AbyssGateActivationBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * Defaults to false, and the placement state below never sets it, so a newly placed block
     * always starts with ACTIVE false.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");
    /**
     * One shape per horizontal facing, indexed by the facing's m_122416_ value, so the four
     * horizontal directions must map to 0 to 3.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[4];

    static {
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            SHAPES[facing.m_122416_()] = GateShapes.turn(GateShapes.ACTIVATION, facing);
        }
    }

    public AbyssGateActivationBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_54117_, Direction.NORTH).m_61124_(ACTIVE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, ACTIVE);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The facing is the context direction passed through m_122424_, the same rule the vertical
        // frame block uses, so both pieces turn alike for one placement.
        return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new AbyssPortalBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker when level.f_46443_ is set or the type is not ABYSS_PORTAL. The lambda ignores
        // its block entity argument and calls the static tick with the world, position and current
        // state.
        return level.f_46443_ || type != BlockEntityInit.ABYSS_PORTAL.get()
                ? null
                : (world, pos, current, blockEntity) -> AbyssPortalBlockEntity.tick(world, pos, current);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Activation is tried only on a ServerLevel. The sound and message come only when activate
        // returns true, so a frame that fails to activate gives no feedback.
        if (level instanceof ServerLevel serverLevel
                && AbyssPortalFrame.fromActivation(pos, state).activate(serverLevel)) {
            level.m_5594_(null, pos, SoundEvents.f_11860_, SoundSource.BLOCKS, 0.7F, 1.0F);
            // Only a ServerPlayer placer gets the message; any other placer, or none, gets just
            // the sound.
            if (placer instanceof ServerPlayer serverPlayer) {
                serverPlayer.m_213846_(Component.m_237115_("message.spiral_abyss.portal_activated"));
            }
        }
    }

    @Override
    public void m_6810_(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // The opening is cleared when the block turns into a different block or its facing
        // changes. A change of ACTIVE alone keeps it. The frame is rebuilt from the old state so
        // it finds the opening that was made for the old facing.
        if (!level.f_46443_ && (!oldState.m_60713_(newState.m_60734_()) || oldState.m_61143_(f_54117_) != newState.m_61143_(f_54117_))) {
            AbyssPortalFrame.fromActivation(pos, oldState).clearOpening(level);
        }
        super.m_6810_(oldState, level, pos, newState, isMoving);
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
        return SHAPES[state.m_61143_(f_54117_).m_122416_()];
    }

    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        // These four overrides return an empty shape, 0, true and 1.0F for every state, whatever
        // the shape table above holds.
        return Shapes.m_83040_();
    }

    @Override
    public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
        return 0;
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0F;
    }
}
