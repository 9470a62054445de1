/*
 * Stores a horizontal facing set opposite the placer's direction, keeps that facing consistent
 * under structure rotation and mirroring, and refuses piston pushes.
 */
package com.elrevan.spiral_abyss.block;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.PushReaction;

import org.jetbrains.annotations.Nullable;

/** Rune block that faces the player placing it and cannot be pushed by pistons. */
public final class AbyssRuneBlock extends HorizontalDirectionalBlock {

    public AbyssRuneBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is the default facing for states not created through placement.
        m_49959_(this.f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Takes the opposite of context.m_8125_() so the front turns toward the placing player.
        return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(f_54117_, rotation.m_55954_(state.m_61143_(f_54117_)));
    }

    @SuppressWarnings("deprecation")
    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // The mirror is turned into the rotation that fits the current facing, and the state then
        // applies that rotation.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(f_54117_)));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // The facing property must be registered here, or every m_61124_ call on f_54117_ above
        // would throw.
        builder.m_61104_(f_54117_);
    }

    @SuppressWarnings("deprecation")
    public PushReaction getPistonPushReaction(BlockState state) {
        // BLOCK makes pistons fail against this block rather than moving or breaking it.
        return PushReaction.BLOCK;
    }
}
