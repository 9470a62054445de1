/*
 * A bundle is stored by begin, which also starts the tick counter at 0. tickOpening then counts
 * ticks while the bundle is active, and takeNextReward hands out its items in order. complete
 * clears everything back to the inactive state. Every change runs the dirty callback so the owner
 * knows to persist, and save/load round-trip the state through NBT.
 */
package com.elrevan.spiral_abyss.encounter;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side state of a pending reward chest, handing out its items one at
 * a time so no more than the bundle holds can be taken.
 */
public final class ChestPayout {
    private final Runnable dirty;
    private FloorRewards.Bundle pending;
    /**
     * -1 means no chest is active; begin sets it to 0.
     */
    private int chestTicks = -1;
    /**
     * Index of the next item to release; it never exceeds the bundle size.
     */
    private int releasedItems;

    public ChestPayout(Runnable dirty) {
        this.dirty = Objects.requireNonNull(dirty);
    }

    public FloorRewards.Bundle pending() { return pending; }
    public int chestTicks() { return chestTicks; }
    public int releasedItems() { return releasedItems; }
    public boolean active() { return pending != null; }

    public boolean begin(FloorRewards.Bundle rewards) {
        Objects.requireNonNull(rewards);
        // A second begin while a bundle is pending returns false and leaves the first bundle
        // untouched.
        if (active()) return false;
        pending = rewards; chestTicks = 0; releasedItems = 0;
        dirty.run(); return true;
    }

    /**
     * Saturates at Integer.MAX_VALUE instead of wrapping. The dirty callback runs on every active
     * tick.
     */
    public void tickOpening() { if (active()) { if (chestTicks < Integer.MAX_VALUE) chestTicks++; dirty.run(); } }

    public ItemStack takeNextReward() {
        // Returns null when nothing is pending or every item is out. A 3-item bundle yields three
        // stacks, then null until complete and a new begin.
        if (pending == null || releasedItems >= pending.items().size()) return null;
        // Returns the m_41777_ result of the stored stack rather than the stored stack itself.
        ItemStack stack = pending.items().get(releasedItems++).m_41777_();
        dirty.run();
        return stack;
    }

    public void complete() {
        pending = null; chestTicks = -1; releasedItems = 0; dirty.run();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // An inactive payout saves an empty tag, which loads back as inactive.
        if (pending != null) {
            tag.m_128365_("Pending", pending.save());
            tag.m_128405_("ChestTicks", chestTicks);
            tag.m_128405_("ReleasedItems", releasedItems);
        }
        return tag;
    }

    public static ChestPayout load(CompoundTag tag, Runnable dirty) {
        ChestPayout payout = new ChestPayout(dirty);
        if (tag.m_128441_("Pending")) {
            payout.pending = FloorRewards.Bundle.load(tag.m_128469_("Pending"));
            // Negative saved values clamp to 0, and the released count clamps to the bundle size.
            // For example, a saved 7 with 5 items becomes 5, so takeNextReward returns null.
            payout.chestTicks = Math.max(0, tag.m_128451_("ChestTicks"));
            payout.releasedItems = Math.max(0, Math.min(tag.m_128451_("ReleasedItems"),
                    payout.pending.items().size()));
        }
        return payout;
    }
}
