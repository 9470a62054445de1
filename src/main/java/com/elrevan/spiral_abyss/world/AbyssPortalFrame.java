/*
 * Describes one portal gate by its bottom-centre block and its horizontal facing; the frame runs
 * along the other horizontal axis. at(across, up) turns frame-local offsets into world positions,
 * and the rest builds on it: expectedFrameState gives the 5-wide, 6-high ring, opening gives the 3
 * × 4 interior, and anchor gives the activation block at the top centre. activate checks the
 * frame, sets the activator ACTIVE and fills the opening, then re-runs active and rolls back
 * through deactivate on failure. fromActivation and fromOpening recover a frame, and
 * returnPosition picks a standing spot beside it.
 */
package com.elrevan.spiral_abyss.world;

import com.elrevan.spiral_abyss.block.AbyssGateActivationBlock;
import com.elrevan.spiral_abyss.block.AbyssGateCurveBlock;
import com.elrevan.spiral_abyss.block.AbyssGateSlabBlock;
import com.elrevan.spiral_abyss.block.AbyssGateVerticalBlock;
import com.elrevan.spiral_abyss.block.AbyssPortalBlock;
import com.elrevan.spiral_abyss.init.BlockInit;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public record AbyssPortalFrame(BlockPos base, Direction front) {

    /**
     * Height of the top row above base; the activation block sits at (0, TOP) and the opening
     * fills rows 1 to TOP - 1.
     */
    public static final int TOP = 5;
    /**
     * Half-width of the frame; the side columns are at across = ±2.
     */
    public static final int RADIUS = 2;

    public AbyssPortalFrame {
        base = base.m_7949_();
        // A non-horizontal front throws, so axis() only ever sees X or Z facings.
        if (!front.m_122434_().m_122479_()) {
            throw new IllegalArgumentException("Horizontal portal facing required");
        }
    }

    /**
     * The frame runs across the facing: a front on the X axis gives a Z-axis frame, and a front on
     * Z gives an X-axis frame.
     */
    public Direction.Axis axis() {
        return front.m_122434_() == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
    }

    public BlockPos anchor() {
        return at(0, TOP);
    }

    public static AbyssPortalFrame fromActivation(BlockPos position, BlockState state) {
        Direction front = state.m_61143_(AbyssGateActivationBlock.f_54117_);
        // Base is TOP blocks below the activation block, so anchor() of the result lands back on
        // that block.
        return new AbyssPortalFrame(position.m_6625_(TOP), front);
    }

    private boolean hasActivator(Level level) {
        BlockState state = level.m_8055_(anchor());
        return state.m_60713_(BlockInit.ABYSS_GATE_ACTIVATE_BLOCK.get())
                && state.m_61143_(AbyssGateActivationBlock.f_54117_) == front;
    }

    /**
     * across moves along axis() only and up moves along y; for an X-axis frame, at(-2, 3) is base
     * offset by (-2, 3, 0).
     */
    public BlockPos at(int across, int up) {
        return base.m_7918_(
                axis() == Direction.Axis.X ? across : 0,
                up,
                axis() == Direction.Axis.Z ? across : 0);
    }

    /**
     * Three columns by four rows make 12 cells, listed bottom row first.
     */
    public List<BlockPos> opening() {
        List<BlockPos> result = new ArrayList<>(12);
        for (int y = 1; y < TOP; ++y) {
            for (int x = -1; x <= 1; ++x) {
                result.add(at(x, y));
            }
        }
        return result;
    }

    public boolean loaded(Level level) {
        return level.m_46832_(at(-RADIUS, 0), at(RADIUS, TOP)) && level.m_46805_(anchor());
    }

    public boolean validFrame(Level level) {
        if (!loaded(level)) {
            return false;
        }
        // Cells with no expected state (the four outer corners, the anchor and the opening) are
        // skipped.
        for (int y = 0; y <= TOP; ++y) {
            for (int x = -RADIUS; x <= RADIUS; ++x) {
                BlockState expected = expectedFrameState(x, y);
                if (expected == null) {
                    continue;
                }
                BlockState actual = level.m_8055_(at(x, y));
                // Ignore the slab extension state for validation
                if (actual.m_60713_(BlockInit.ABYSS_GATE_HORIZONTAL.get())) {
                    actual = actual.m_61124_(AbyssGateSlabBlock.EXTENSION, AbyssGateSlabBlock.Extension.NONE);
                }
                if (!actual.equals(expected)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns null off the ring. The bottom row at x -1 to 1 and the top row at x ±1 are
     * horizontal slabs. Rows 1 and TOP - 1 at x ±2 are curves, and rows 2 and 3 at x ±2 are
     * vertical pieces, 13 cells in all.
     */
    public BlockState expectedFrameState(int x, int y) {
        if ((y == 0 || (y == TOP && x != 0)) && Math.abs(x) <= 1) {
            // A slab is BOTTOM where y = 0 and x = 0 agree: the bottom centre and both top-row
            // pieces are BOTTOM, and the two bottom-row side pieces are TOP.
            boolean bottom = (y == 0) == (x == 0);
            return BlockInit.ABYSS_GATE_HORIZONTAL.get().m_49966_()
                    .m_61124_(AbyssGateSlabBlock.AXIS, axis())
                    .m_61124_(SlabBlock.f_56353_, bottom ? SlabType.BOTTOM : SlabType.TOP);
        }
        if ((y == 1 || y == TOP - 1) && Math.abs(x) == RADIUS) {
            // On an X-axis frame the curve at x = +2 faces WEST and the one at x = -2 the opposite
            // way, so both point toward the middle; Z-axis frames use NORTH.
            Direction inward = axis() == Direction.Axis.X ? Direction.WEST : Direction.NORTH;
            if (x < 0) {
                inward = inward.m_122424_();
            }
            return BlockInit.ABYSS_GATE_CURVE.get().m_49966_()
                    .m_61124_(AbyssGateCurveBlock.f_54117_, inward)
                    .m_61124_(AbyssGateCurveBlock.HALF, y == 1 ? Half.TOP : Half.BOTTOM);
        }
        if (y >= 2 && y < TOP - 1 && Math.abs(x) == RADIUS) {
            Direction outward = axis() == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
            if (x < 0) {
                outward = outward.m_122424_();
            }
            return BlockInit.ABYSS_GATE_VERTICAL.get().m_49966_()
                    .m_61124_(AbyssGateVerticalBlock.f_54117_, outward);
        }
        return null;
    }

    public boolean active(Level level) {
        // loaded runs first so the block reads after it only touch loaded positions. Every opening
        // cell must hold a portal block of this frame's axis.
        return loaded(level) && hasActivator(level)
                && level.m_8055_(anchor()).m_61143_(AbyssGateActivationBlock.ACTIVE)
                && validFrame(level)
                && opening().stream().allMatch(position -> portalCell(level.m_8055_(position)));
    }

    private boolean portalCell(BlockState state) {
        return state.m_60713_(BlockInit.ABYSS_PORTAL.get())
                && state.m_61143_(AbyssPortalBlock.AXIS) == axis();
    }

    public boolean activate(ServerLevel level) {
        // Refuses outside the Level.f_46428_ dimension, or on a broken frame or missing activator.
        // Also refuses when an opening cell is neither m_60795_ nor a matching portal block, or
        // when m_6857_ rejects the anchor or either frame corner.
        if (!level.m_46472_().equals(Level.f_46428_)
                || !validFrame(level)
                || !hasActivator(level)
                || !opening().stream().allMatch(position -> level.m_8055_(position).m_60795_()
                        || portalCell(level.m_8055_(position)))
                || !level.m_6857_().m_61937_(anchor())
                || !level.m_6857_().m_61937_(at(-RADIUS, 0))
                || !level.m_6857_().m_61937_(at(RADIUS, TOP))) {
            return false;
        }
        level.m_7731_(anchor(), level.m_8055_(anchor()).m_61124_(AbyssGateActivationBlock.ACTIVE, true), 2);
        for (BlockPos position : opening()) {
            level.m_7731_(position, BlockInit.ABYSS_PORTAL.get().m_49966_().m_61124_(AbyssPortalBlock.AXIS, axis()), 2);
        }
        // If the finished gate fails active, the portal cells and the ACTIVE flag are undone and
        // false is returned.
        if (!active(level)) {
            deactivate(level);
            return false;
        }
        return true;
    }

    public void deactivate(Level level) {
        clearOpening(level);
        if (level.m_46805_(anchor()) && hasActivator(level)) {
            level.m_7731_(anchor(), level.m_8055_(anchor()).m_61124_(AbyssGateActivationBlock.ACTIVE, false), 2);
        }
    }

    public void clearOpening(Level level) {
        for (BlockPos position : opening()) {
            // Resets only portal cells matching this frame's axis; other blocks in the opening
            // stay.
            if (level.m_46805_(position) && portalCell(level.m_8055_(position))) {
                level.m_7731_(position, Blocks.f_50016_.m_49966_(), 2);
            }
        }
    }

    /**
     * Tries each of the 12 positions the given cell could hold in an opening, and for each the two
     * fronts that give a frame along axis. It returns the first of these 24 whose activation block
     * is loaded, faces that front and is ACTIVE, without validating the frame. A cell one across
     * and two up on an X-axis frame tests a base at the portal offset by (-1, -2, 0).
     */
    public static Optional<AbyssPortalFrame> fromOpening(Level level, BlockPos portal, Direction.Axis axis) {
        for (int y = 1; y < TOP; ++y) {
            for (int x = -1; x <= 1; ++x) {
                BlockPos base = portal.m_7918_(
                        axis == Direction.Axis.X ? -x : 0,
                        -y,
                        axis == Direction.Axis.Z ? -x : 0);
                for (Direction front : Direction.Plane.HORIZONTAL) {
                    if (front.m_122434_() == axis) {
                        continue;
                    }
                    AbyssPortalFrame frame = new AbyssPortalFrame(base, front);
                    if (level.m_46805_(frame.anchor()) && frame.hasActivator(level)
                            && level.m_8055_(frame.anchor()).m_61143_(AbyssGateActivationBlock.ACTIVE)) {
                        return Optional.of(frame);
                    }
                }
            }
        }
        return Optional.empty();
    }

    public Vec3 returnPosition(ServerPlayer player) {
        Level level = player.m_9236_();
        // The player's offset from the base centre along the facing axis tells which side of the
        // gate they stand on.
        double side = axis() == Direction.Axis.X
                ? player.m_20189_() - base.m_123343_() - 0.5D
                : player.m_20185_() - base.m_123341_() - 0.5D;
        int sign = side < 0.0D ? -1 : 1;
        // Searches the player's own side first, then the far side, at 2 to 4 blocks out from the
        // frame plane.
        for (int facing : new int[]{sign, -sign}) {
            for (int distance = RADIUS; distance <= RADIUS + 2; ++distance) {
                BlockPos column = base.m_7918_(
                        axis() == Direction.Axis.Z ? facing * distance : 0,
                        0,
                        axis() == Direction.Axis.X ? facing * distance : 0);
                // Scans from 2 above to 4 below base level and takes the first loaded block with a
                // non-empty collision shape, placing the candidate on top of that shape.
                for (int y = 2; y >= -4; --y) {
                    BlockPos floor = column.m_6630_(y);
                    if (!level.m_46805_(floor)) {
                        continue;
                    }
                    VoxelShape shape = level.m_8055_(floor).m_60812_(level, floor);
                    if (shape.m_83281_()) {
                        continue;
                    }
                    Vec3 candidate = new Vec3(
                            floor.m_123341_() + 0.5D,
                            floor.m_123342_() + shape.m_83297_(Direction.Axis.Y),
                            floor.m_123343_() + 0.5D);
                    // The candidate must also pass the m_6857_ border check, the fluid check on
                    // the floor, and two tests of the player's box moved onto it.
                    if (level.m_6857_().m_61937_(BlockPos.m_274446_(candidate))
                            && level.m_6425_(floor).m_76178_()
                            && !level.m_46855_(player.m_20191_().m_82383_(candidate.m_82546_(player.m_20182_())))
                            && level.m_45756_(player, player.m_20191_().m_82383_(candidate.m_82546_(player.m_20182_())))) {
                        return candidate;
                    }
                }
            }
        }
        // If none of the 6 searched columns yields a spot, the player's current position is
        // returned unchanged.
        return player.m_20182_();
    }
}
