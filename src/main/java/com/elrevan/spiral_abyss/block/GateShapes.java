package com.elrevan.spiral_abyss.block;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Shapes for the gate's blocks, authored facing north and rotated to a facing by turning the
 * voxels themselves.
 */
final class GateShapes {

    // Upright segment: 12px wide, 12px deep, reaching 2px past the north edge.
    static final VoxelShape VERTICAL = box(2, 0, -2, 14, 16, 10);

    /** Corner piece for the lower bend of the arch. */
    static final VoxelShape CURVE_BOTTOM = Shapes.m_83124_(
            box(2, 0, 6, 14, 10, 18),
            box(2, 10, 10, 14, 14, 14),
            box(2, 6, 0, 14, 16, 6),
            box(2, 10, 6, 14, 16, 10));

    /** Corner piece for the upper bend of the arch. */
    static final VoxelShape CURVE_TOP = Shapes.m_83124_(
            box(2, 2, 10, 14, 6, 14),
            box(2, 0, 0, 14, 10, 6),
            box(2, 0, 6, 14, 6, 10),
            box(2, 6, 6, 14, 16, 18));

    /** Diamond-shaped hit zone used for activation, built from horizontal slices. */
    static final VoxelShape ACTIVATION = diamond();

    private GateShapes() {
    }

    /**
     * Arguments are in pixels, with 0..16 per block. Values outside that range, such as -2 or 18,
     * reach into the neighbouring cell.
     */
    static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(
                x1 / 16.0, y1 / 16.0, z1 / 16.0,
                x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /** Turns a shape authored at {@code NORTH} to match {@code facing}. */
    static VoxelShape turn(VoxelShape shape, Direction facing) {
        // NORTH, UP and DOWN get no turn.
        int quarterTurns = switch (facing) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
        for (int i = 0; i < quarterTurns; ++i) {
            // This is a one-element array so the lambda can build up the union.
            VoxelShape[] rotated = {Shapes.m_83040_()};
            // Each quarter turn maps (x, z) to (1 - z, x). A box at z 0..0.125 on the north edge
            // lands at x 0.875..1 on the east edge.
            shape.m_83286_((x1, y1, z1, x2, y2, z2) ->
                    rotated[0] = Shapes.m_83110_(rotated[0],
                            Shapes.m_83048_(1 - z2, y1, x1, 1 - z1, y2, x2)));
            shape = rotated[0];
        }
        return shape;
    }

    private static VoxelShape diamond() {
        // This is half the diagonal of a 16px square, about 11.31px. The diamond is that square
        // stood on a corner, about 22.6px tall and wide, so it overhangs the block top and sides
        // by about 3.3px.
        double size = 8.0 * Math.sqrt(2);
        int slices = 32;
        VoxelShape shape = Shapes.m_83040_();
        for (int slice = 0; slice < slices; ++slice) {
            double y1 = 2.0 * size * slice / slices;
            double y2 = 2.0 * size * (slice + 1) / slices;
            // The slice edge nearer the centre height sets the width. The middle slices are
            // widest, and the bottom slice is about 1.4px wide (half about 0.707).
            double distance = Math.min(Math.abs(y1 - size), Math.abs(y2 - size));
            double half = size - distance;
            shape = Shapes.m_83110_(shape, box(8 - half, y1, 0, 8 + half, y2, 16));
        }
        return shape;
    }
}
