// Stand-in for Minecraft's VoxelShape (host API): only what spiral_abyss calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    final List<double[]> boxes;

    VoxelShape(List<double[]> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /**
     * Passes each stored box exactly as given, overlaps included, whereas Minecraft reports the
     * boxes of its merged voxel grid.
     */
    public void m_83286_(Shapes.DoubleLineConsumer consumer) {
        for (double[] b : boxes) {
            consumer.consume(b[0], b[1], b[2], b[3], b[4], b[5]);
        }
    }

    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    public double min(Direction.Axis axis) {
        double min = Double.POSITIVE_INFINITY;
        for (double[] b : boxes) {
            min = Math.min(min, b[axis.ordinal()]);
        }
        return min;
    }

    public double m_83297_(Direction.Axis axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (double[] b : boxes) {
            max = Math.max(max, b[axis.ordinal() + 3]);
        }
        return max;
    }

    public AABB m_83215_() {
        if (boxes.isEmpty()) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        return new AABB(min(Direction.Axis.X), min(Direction.Axis.Y), min(Direction.Axis.Z),
                m_83297_(Direction.Axis.X), m_83297_(Direction.Axis.Y), m_83297_(Direction.Axis.Z));
    }

    public boolean isFullBlock() {
        for (double[] b : boxes) {
            if (b[0] <= 0 && b[1] <= 0 && b[2] <= 0 && b[3] >= 1 && b[4] >= 1 && b[5] >= 1) {
                return true;
            }
        }
        return false;
    }
}
