/*
 * Fills a 65 by 65 box, depth layers tall from the center's height, with water over time and then
 * puts the old blocks back. Each cell has the index y·LAYER + z·WIDTH + x. grow advances cursor
 * through the indices, and placed records the cells actually filled. retract then restores them
 * newest first through cleanupCursor, and clear restores all that remain.
 */
package com.elrevan.spiral_abyss.boss_enviroment;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Fills the arena with water block by block and restores the replaced blocks. */
final class BossWater {
    private static final int WIDTH = 65, LAYER = WIDTH * WIDTH;
    private final ServerLevel level;
    private final BlockPos origin;
    private final int size;
    private final BitSet placed = new BitSet();
    private final Map<Integer, BlockState> unusualAir = new HashMap<>();
    private int cursor, cleanupCursor;

    BossWater(ServerLevel level, BlockPos center, int depth) {
        this.level = level;
        // Shifts by -32 on x and z, so the box spans the center ±32.
        origin = center.m_7918_(-WIDTH / 2, 0, -WIDTH / 2);
        size = LAYER * depth;
    }

    private BlockPos position(int index) {
        // Inverse of index: 4290 is 1·4225 + 1·65 + 0, so it maps to x 0, y 1, z 1 from origin.
        return origin.m_7918_(index % WIDTH, index / LAYER, index % LAYER / WIDTH);
    }

    private int index(BlockPos pos) {
        int x = pos.m_123341_() - origin.m_123341_();
        int y = pos.m_123342_() - origin.m_123342_();
        int z = pos.m_123343_() - origin.m_123343_();
        // Returns -1 for any position outside the box.
        return x < 0 || x >= WIDTH || z < 0 || z >= WIDTH || y < 0 || y >= size / LAYER
                ? -1 : y * LAYER + z * WIDTH + x;
    }

    boolean contains(BlockPos pos) {
        int index = index(pos);
        return index >= 0 && placed.get(index);
    }

    int count() {
        return placed.cardinality();
    }

    void grow(int elapsed, int duration) {
        // The target is the share of size for elapsed over duration, rounded up; with depth 1 and
        // elapsed half the duration, 4225 gives 2113.
        int target = (int) Math.ceil((double) (size * Math.min(elapsed, duration)) / duration);
        while (cursor < target) {
            int index = cursor++;
            BlockPos pos = position(index);
            BlockState old = level.m_8055_(pos);
            // Only air cells without a block entity are filled; any other cell is passed over and
            // stays unmarked.
            if (!old.m_60795_() || level.m_7702_(pos) != null) continue;
            placed.set(index);
            // An air state other than plain air is remembered so it can be put back as it was.
            if (!old.m_60713_(Blocks.f_50016_)) unusualAir.put(index, old);
            level.m_7731_(pos, Blocks.f_49990_.m_49966_(), 18);
        }
    }

    void retract(int elapsed, int duration) {
        // Restores the same share of the filled range, starting from the last index grow reached.
        int target = (int) Math.ceil((double) (cursor * Math.min(elapsed, duration)) / duration);
        while (cleanupCursor < target) restore(cursor - 1 - cleanupCursor++);
    }

    void restore(BlockPos pos) {
        int index = index(pos);
        if (index >= 0) restore(index);
    }

    private void restore(int index) {
        if (placed.get(index)) {
            // Puts back the remembered air state or plain air; the bit stays set.
            level.m_7731_(position(index), unusualAir.getOrDefault(index, Blocks.f_50016_.m_49966_()), 18);
        }
    }

    void clear() {
        for (int index = placed.nextSetBit(0); index >= 0; index = placed.nextSetBit(index + 1))
            restore(index);
        placed.clear();
        unusualAir.clear();
    }
}
