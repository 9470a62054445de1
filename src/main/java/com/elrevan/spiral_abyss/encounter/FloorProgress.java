/*
 * Tracks a party's Abyss progress on floors 1 to 6: the best stars per wave, a bitmask of claimed
 * reward tiers per floor, one ChestPayout per floor and tier, and the selected floor. Arrays have
 * seven rows so that floor numbers index them directly, and row 0 stays unused. commitClaim is the
 * step that first marks a floor claimed, and it stores the attempt's stars together with the
 * claim; recordStars only works once a claim exists. A floor unlocks when every lower floor is
 * claimed. State changes run the shared dirty callback, which each ChestPayout also receives, and
 * save/load round-trip the state through NBT, including an older single-state format.
 */
package com.elrevan.spiral_abyss.encounter;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;

/** Independent star, tier-claim, and loot state for every Abyss floor. */
public final class FloorProgress {
    /**
     * Selected floor, kept within 1..6: advance needs floor+1 to be unlocked, skipThrough caps at
     * 6 and load clamps.
     */
    private int floor = 1;
    /**
     * stars[floor][wave] holds the best star count (0..3) for each of the three waves.
     */
    private final int[][] stars = new int[7][3];
    /**
     * Bit tier-1 marks a claimed tier, so tier 1 is 1, tier 2 is 2, tier 3 is 4, and 7 means all
     * three.
     */
    private final int[] tiers = new int[7];
    /**
     * Row 0 stays null; only rows 1..6 are filled by the constructor.
     */
    private final ChestPayout[][] payouts = new ChestPayout[7][3];
    private final Runnable dirty;

    /**
     * Any floor access must pass validFloor or requireFloor first, because payouts row 0 is null.
     */
    public FloorProgress(Runnable dirty) {
        this.dirty = Objects.requireNonNull(dirty);
        for (int floor = 1; floor <= 6; floor++)
            for (int tier = 0; tier < 3; tier++)
                payouts[floor][tier] = new ChestPayout(dirty);
    }

    public int floor() { return floor; }
    public boolean completed() { return claimed(); }
    public boolean claimed() { return claimed(floor); }
    /**
     * An out-of-range floor gives false instead of throwing, so unlocked and claimedMask can probe
     * safely.
     */
    public boolean claimed(int floor) { return validFloor(floor) && tiers[floor] != 0; }

    /**
     * Floor 1 is always unlocked because the loop is empty. Floor 3 unlocks only once floors 1 and
     * 2 are both claimed, or when floor 3 is claimed itself.
     */
    public boolean unlocked(int floor) {
        if (!validFloor(floor)) return false;
        if (claimed(floor)) return true;
        for (int previous = 1; previous < floor; previous++) if (!claimed(previous)) return false;
        return true;
    }

    public int claimedMask() {
        int mask = 0;
        // The bit index is the floor number itself, so bit 0 is never set; floors 1 and 3 claimed
        // give 0b1010 = 10.
        for (int floor = 1; floor <= 6; floor++) if (claimed(floor)) mask |= 1 << floor;
        return mask;
    }

    public int masteredMask() {
        int mask = 0;
        // Mastered means 3 stars on all three waves, using the same bit layout as claimedMask.
        for (int floor = 1; floor <= 6; floor++) if (totalStars(floor) == 9) mask |= 1 << floor;
        return mask;
    }

    /**
     * Hands out a clone so callers cannot change the stored stars.
     */
    public int[] waveStars(int floor) { requireFloor(floor); return stars[floor].clone(); }
    public int totalStars(int floor) { return java.util.Arrays.stream(waveStars(floor)).sum(); }

    public int[] projectedStars(int floor, int[] attempt) {
        requireStars(attempt);
        int[] projected = waveStars(floor);
        // Keeps the maximum per wave: stored {3,1,0} with attempt {2,2,0} gives {3,2,0}.
        for (int index = 0; index < 3; index++) projected[index] = Math.max(projected[index], attempt[index]);
        return projected;
    }

    public boolean tierClaimed(int floor, int tier) {
        requireFloor(floor); requireTier(tier);
        // Parsed as 1 << (tier - 1) because subtraction binds tighter than shift; tier 3 tests the
        // bit with value 4.
        return (tiers[floor] & 1 << tier - 1) != 0;
    }

    /** Commits a reward bundle and every star earned by the same completed attempt. */
    public boolean commitClaim(int floor, int tier, int[] attempt) {
        requireTier(tier);
        int[] projected = projectedStars(floor, attempt);
        // Tier N needs a projected total of at least 3N stars. With {3,2,0} (5 stars), tier 1
        // passes and tier 2 (6 stars) fails. A refused claim keeps neither the tier nor the stars.
        if (tierClaimed(floor, tier) || java.util.Arrays.stream(projected).sum() < tier * 3) return false;
        stars[floor] = projected;
        tiers[floor] |= 1 << tier - 1;
        dirty.run();
        return true;
    }

    /** Keeps the best stars per wave for a floor that already has a claim. */
    public void recordStars(int floor, int[] attempt) {
        // The projection validates its input before the claim check, so bad star arrays throw
        // IllegalArgumentException even on unclaimed floors.
        int[] projected = projectedStars(floor, attempt);
        if (!claimed(floor)) throw new IllegalStateException("Claim a reward before recording stars");
        // Dirty runs only if some wave actually improved.
        if (!java.util.Arrays.equals(stars[floor], projected)) {
            stars[floor] = projected;
            dirty.run();
        }
    }

    public ChestPayout payout(int tier) { return payout(floor, tier); }

    public ChestPayout payout(int floor, int tier) {
        requireFloor(floor); requireTier(tier);
        // Tier 1..3 maps to columns 0..2.
        return payouts[floor][tier - 1];
    }

    public boolean hasPayouts() { return hasPayouts(floor); }

    public boolean hasPayouts(int floor) {
        requireFloor(floor);
        return java.util.Arrays.stream(payouts[floor]).anyMatch(ChestPayout::active);
    }

    /** Returns the first floor with an active payout, or 0 if there is none. */
    public int pendingFloor() {
        // Scans in ascending order, so the lowest floor with an active payout is returned whatever
        // floor is selected.
        for (int floor = 1; floor <= 6; floor++)
            for (ChestPayout payout : payouts[floor]) if (payout.active()) return floor;
        return 0;
    }

    public FloorRewards.Bundle pending() {
        // Looks only at the current floor and checks tiers 1..3 in order.
        for (ChestPayout payout : payouts[floor]) if (payout.pending() != null) return payout.pending();
        return null;
    }

    public int chestTicks() {
        return java.util.Arrays.stream(payouts[floor]).mapToInt(ChestPayout::chestTicks).max().orElse(-1);
    }

    /** Another floor may only be chosen once the current floor's payouts are done or acknowledged. */
    public boolean canSelectFloor(int floor) { return canSelectFloor(floor, false); }

    public boolean canSelectFloor(int floor, boolean acknowledgedCurrentFloor) {
        // The floor must be unlocked and also meet one of these: it is already current, it has its
        // own active payouts, the current floor has none, or the caller acknowledged and the
        // current floor is claimed.
        return unlocked(floor) && (floor == this.floor || hasPayouts(floor)
                || !hasPayouts() || acknowledgedCurrentFloor && claimed(this.floor));
    }

    public void selectFloor(int floor) { selectFloor(floor, false); }

    public void selectFloor(int floor, boolean acknowledgedCurrentFloor) {
        if (!canSelectFloor(floor, acknowledgedCurrentFloor))
            throw new IllegalStateException("Floor is locked or another chest is pending");
        // Reselecting the current floor changes nothing and does not mark dirty.
        if (floor != this.floor) { this.floor = floor; dirty.run(); }
    }

    public void advance() {
        // At floor 6, floor 7 fails validFloor, so unlocked is false and this throws.
        if (!claimed() || hasPayouts() || !unlocked(floor + 1))
            throw new IllegalStateException("Claim the current floor first");
        floor++;
        dirty.run();
    }

    /** Marks every floor up to the given one as fully mastered and moves past it. */
    public void skipThrough(int floor) {
        requireFloor(floor);
        for (int lower = 1; lower <= floor; lower++) {
            java.util.Arrays.fill(stars[lower], 3);
            // 7 sets all three tier bits, and active payouts are completed so they no longer block
            // floor selection.
            tiers[lower] = 7;
            for (ChestPayout payout : payouts[lower]) if (payout.active()) payout.complete();
        }
        // Never moves backward: with current floor 4, skipThrough(2) keeps 4, and skipThrough(6)
        // lands on 6.
        this.floor = Math.max(this.floor, Math.min(floor + 1, 6));
        dirty.run();
    }

    public void reset() {
        floor = 1;
        for (int[] floorStars : stars) java.util.Arrays.fill(floorStars, 0);
        java.util.Arrays.fill(tiers, 0);
        for (int floor = 1; floor <= 6; floor++) for (ChestPayout payout : payouts[floor]) payout.complete();
        dirty.run();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Floor", floor);
        // The presence of this key is what load uses to choose the current format over the legacy
        // one.
        tag.m_128405_("StarProgressVersion", 1);
        net.minecraft.nbt.ListTag starFloors = new net.minecraft.nbt.ListTag();
        for (int floor = 1; floor <= 6; floor++) {
            CompoundTag floorTag = new CompoundTag();
            floorTag.m_128405_("Floor", floor);
            floorTag.m_128385_("Stars", stars[floor]);
            floorTag.m_128405_("Tiers", tiers[floor]);
            starFloors.add(floorTag);
        }
        tag.m_128365_("StarFloors", starFloors);
        net.minecraft.nbt.ListTag payoutList = new net.minecraft.nbt.ListTag();
        // Only active payouts are written; on load the missing slots keep the fresh payouts from
        // the constructor.
        for (int floor = 1; floor <= 6; floor++) for (int tier = 1; tier <= 3; tier++)
            if (payout(floor, tier).active()) {
                CompoundTag entry = payout(floor, tier).save();
                entry.m_128405_("Floor", floor);
                entry.m_128405_("Tier", tier);
                payoutList.add(entry);
            }
        tag.m_128365_("Payouts", payoutList);
        return tag;
    }

    public static FloorProgress load(CompoundTag tag, Runnable dirty) {
        FloorProgress progress = new FloorProgress(dirty);
        // Clamped into 1..6, so a stored 0 becomes 1 and 9 becomes 6.
        progress.floor = Math.max(1, Math.min(6, tag.m_128451_("Floor")));
        if (tag.m_128441_("StarProgressVersion")) {
            net.minecraft.nbt.ListTag starFloors = tag.m_128437_("StarFloors", 10);
            for (net.minecraft.nbt.Tag value : starFloors) {
                CompoundTag entry = (CompoundTag) value;
                int floor = entry.m_128451_("Floor");
                if (!validFloor(floor)) continue;
                int[] savedStars = entry.m_128465_("Stars");
                // At most three values are copied, each clamped to 0..3; a shorter array leaves
                // the remaining waves at 0.
                for (int index = 0; index < Math.min(3, savedStars.length); index++)
                    progress.stars[floor][index] = Math.max(0, Math.min(3, savedStars[index]));
                // Masks to the three tier bits.
                progress.tiers[floor] = entry.m_128451_("Tiers") & 7;
            }
            net.minecraft.nbt.ListTag payoutList = tag.m_128437_("Payouts", 10);
            for (net.minecraft.nbt.Tag value : payoutList) {
                CompoundTag entry = (CompoundTag) value;
                int tier = entry.m_128451_("Tier");
                // Entries without a Floor key fall back to the already loaded current floor.
                int floor = entry.m_128441_("Floor") ? entry.m_128451_("Floor") : progress.floor;
                // Entries with a bad floor or tier are dropped; a later entry for the same slot
                // overwrites an earlier one.
                if (validFloor(floor) && tier >= 1 && tier <= 3)
                    progress.payouts[floor][tier - 1] = ChestPayout.load(entry, dirty);
            }
        } else {
            // Preserve participation from the older single-state format as the minimum tier-1 reward.
            int legacyMask = tag.m_128451_("Claimed");
            // The legacy mask uses the same floor-numbered bits; each claimed floor becomes 1 star
            // per wave (3 total), exactly the tier-1 threshold.
            for (int floor = 1; floor <= 6; floor++) if ((legacyMask & 1 << floor) != 0) {
                java.util.Arrays.fill(progress.stars[floor], 1);
                progress.tiers[floor] = 1;
            }
            if (tag.m_128441_("Pending") && tag.m_128441_("ChestTicks") && tag.m_128451_("ChestTicks") >= 0)
                progress.payouts[progress.floor][0] = ChestPayout.load(tag, dirty);
        }
        return progress;
    }

    private static boolean validFloor(int floor) { return floor >= 1 && floor <= 6; }
    private static void requireFloor(int floor) {
        if (!validFloor(floor)) throw new IllegalArgumentException("Invalid floor: " + floor);
    }
    private static void requireTier(int tier) {
        if (tier < 1 || tier > 3) throw new IllegalArgumentException("Invalid chest tier: " + tier);
    }

    private static void requireStars(int[] stars) {
        // Rejects null, any length other than three, and any value outside 0..3.
        if (stars == null || stars.length != 3 || java.util.Arrays.stream(stars).anyMatch(value -> value < 0 || value > 3))
            throw new IllegalArgumentException("Expected three wave star counts between zero and three");
    }
}
