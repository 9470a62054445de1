// Stand-in for Minecraft's BlockPlaceContext (host API): only what spiral_abyss calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BlockPlaceContext {
    private final Level level;
    private final BlockPos pos;
    private final Direction face;
    private final Vec3 clickLocation;
    private final Direction horizontalDirection;

    public BlockPlaceContext(Level level, BlockPos pos, Direction face, Vec3 clickLocation, Direction horizontalDirection) {
        this.level = level;
        this.pos = pos;
        this.face = face;
        this.clickLocation = clickLocation;
        this.horizontalDirection = horizontalDirection;
    }

    public Level m_43725_() {
        return level;
    }

    /**
     * Returns pos as given; Minecraft offsets it by the clicked face unless the clicked block can
     * be replaced.
     */
    public BlockPos m_8083_() {
        return pos;
    }

    public Direction m_43719_() {
        return face;
    }

    public Vec3 m_43720_() {
        return clickLocation;
    }

    public Direction m_8125_() {
        return horizontalDirection;
    }
}
