// Stand-in for Minecraft's Direction (host API): only what spiral_abyss calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(Axis.Y, 0, -1, 0, -1), UP(Axis.Y, 0, 1, 0, -1), NORTH(Axis.Z, 0, 0, -1, 2), SOUTH(Axis.Z, 0, 0, 1, 0),
    WEST(Axis.X, -1, 0, 0, 1), EAST(Axis.X, 1, 0, 0, 3);

    private final Axis axis;
    private final Vec3i normal;
    private final int data2d;

    Direction(Axis axis, int x, int y, int z, int data2d) {
        this.axis = axis; this.normal = new Vec3i(x, y, z); this.data2d = data2d;
    }

    public Axis m_122434_() { return axis; }
    public Vec3i m_122436_() { return normal; }
    public int m_122416_() { return data2d; }
    public Direction m_122424_() { return values()[ordinal() ^ 1]; }
    @Override public String m_7912_() { return name().toLowerCase(java.util.Locale.ROOT); }

    public enum Axis implements StringRepresentable {
        X, Y, Z;

        public boolean m_122479_() { return this != Y; }
        @Override public String m_7912_() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL;

        /**
         * Yields south, west, north, east; Minecraft's horizontal plane iterates north, east,
         * south, west.
         */
        @Override public Iterator<Direction> iterator() { return List.of(SOUTH, WEST, NORTH, EAST).iterator(); }
    }
}
