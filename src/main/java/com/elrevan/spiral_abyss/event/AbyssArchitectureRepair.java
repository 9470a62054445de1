/*
 * Records abyss-architecture blocks that disappear from the abyss dimension and puts them back at
 * the end of that level's tick. removed is the hook that reports a block change. It stores the old
 * state per position in the level's Pending record, but skips changes made inside edit and
 * positions flagged by creativeBreak. repair is driven by tick; it copies and clears the pending
 * map, then restores each position inside edit so that its own writes are not recorded again.
 * forget drops entries inside a box, and unload discards a level's record.
 */
package com.elrevan.spiral_abyss.event;

import com.elrevan.spiral_abyss.init.BlockInit;
import com.elrevan.spiral_abyss.world.AbyssDimension;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "spiral_abyss")
public final class AbyssArchitectureRepair {
    /**
     * Per-level state: positions waiting to be restored with their old states, positions whose
     * next removal must not be restored, and how many edit calls are currently running.
     */
    private static final class Pending {
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        final Set<BlockPos> creativeBreaks = new HashSet<>();
        int editDepth;
    }

    /**
     * Weak keys let a level's record go away once the level itself is no longer referenced, in
     * addition to the explicit removal in unload.
     */
    private static final Map<ServerLevel, Pending> LEVELS = new WeakHashMap<>();

    private AbyssArchitectureRepair() {}

    public static void removed(Level accessor, BlockPos position, BlockState oldState, BlockState newState) {
        if (!(accessor instanceof ServerLevel level)
                || !level.m_46472_().equals(AbyssDimension.LEVEL)) {
            return;
        }
        Pending pending = LEVELS.get(level);
        // A change made inside edit, including repair's own writes, cancels any queued restoration
        // for that spot, so a stale entry cannot overwrite the mod's deliberate change.
        if (pending != null && pending.editDepth > 0) {
            pending.blocks.remove(position);
            return;
        }
        // State-only changes, where the new block is the same block as the old one, and blocks
        // that are not abyss architecture are ignored.
        if (oldState == null || oldState.m_60713_(newState.m_60734_())
                || !BlockInit.isAbyssArchitecture(oldState.m_60734_())) {
            return;
        }
        pending = LEVELS.computeIfAbsent(level, ignored -> new Pending());
        // Each flag is consumed by the first removal it matches, so a flagged break is not
        // restored.
        if (pending.creativeBreaks.remove(position)) {
            return;
        }
        // putIfAbsent keeps the first recorded state when a position changes several times before
        // the next repair.
        pending.blocks.putIfAbsent(position.m_7949_(), oldState);
    }

    /**
     * A depth counter rather than a boolean lets edits nest, and the finally block keeps the count
     * correct even if the operation throws.
     */
    public static void edit(ServerLevel level, Runnable operation) {
        Pending pending = LEVELS.computeIfAbsent(level, ignored -> new Pending());
        pending.editDepth++;
        try {
            operation.run();
        } finally {
            pending.editDepth--;
        }
    }

    /**
     * Positions inside the inclusive box built from min and max are neither restored nor treated
     * as flagged afterwards.
     */
    public static void forget(ServerLevel level, BlockPos min, BlockPos max) {
        Pending pending = LEVELS.get(level);
        if (pending == null) return;
        var box = BoundingBox.m_162375_(min, max);
        pending.blocks.keySet().removeIf(box::m_71051_);
        pending.creativeBreaks.removeIf(box::m_71051_);
    }

    /**
     * Because this handler runs last and does not receive canceled events, only breaks that no
     * other handler canceled are flagged; breaks by players who fail the m_7500_ check are
     * ignored.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void creativeBreak(BlockEvent.BreakEvent event) {
        if (!event.getPlayer().m_7500_()
                || !(event.getLevel() instanceof ServerLevel level)
                || !level.m_46472_().equals(AbyssDimension.LEVEL)) {
            return;
        }
        Pending pending = LEVELS.computeIfAbsent(level, ignored -> new Pending());
        pending.creativeBreaks.add(event.getPos().m_7949_());
        pending.blocks.remove(event.getPos());
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase == TickEvent.Phase.END
                && event.level instanceof ServerLevel level) {
            repair(level);
        }
    }

    public static void repair(ServerLevel level) {
        Pending pending = LEVELS.get(level);
        if (pending == null) return;
        // Flags live only until the end of the tick, so a flagged break that never removed a block
        // does not exempt a later removal.
        pending.creativeBreaks.clear();
        if (pending.blocks.isEmpty()) return;
        // The map is copied and cleared before restoring because setting blocks calls back into
        // removed, which edits pending.blocks during the loop.
        Map<BlockPos, BlockState> repairs = new HashMap<>(pending.blocks);
        pending.blocks.clear();
        edit(level, () -> repairs.forEach((position, state) -> {
            // Positions that fail m_46805_ are skipped and their entries dropped; a position that
            // already holds the recorded state is left alone.
            if (level.m_46805_(position) && level.m_8055_(position) != state) {
                level.m_7731_(position, state, 3);
            }
        }));
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            LEVELS.remove(level);
        }
    }
}
