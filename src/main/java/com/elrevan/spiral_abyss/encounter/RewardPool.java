/*
 * Draws rewards for a floor. The constructor splits the given entries into weighted loot-table
 * entries and direct item entries, keeping only those the predicate accepts. The table methods
 * make a weighted pick among the loot tables, either from all of them or only from ids not yet
 * tried. The bonus methods pick direct items, and singleBonus rolls each request once per eligible
 * player at the configured rare chance.
 */
package com.elrevan.spiral_abyss.encounter;

import com.elrevan.spiral_abyss.config.AbyssConfig;
import com.elrevan.spiral_abyss.encounter.data.FloorDefinition;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public final class RewardPool {
    public static final double RARE_CHANCE = .05; public static final int RARE_COUNT = 1;
    private final List<FloorDefinition.RewardEntry> tables, items; private final int tableWeight;

    public static double rareChance() { return AbyssConfig.RARE_REWARD_CHANCE.get(); }
    /**
     * Builds a rare variant of an entry. It keeps the id, weight and enchantments, sets both count
     * bounds to RARE_COUNT and the chance to the RARE_CHANCE constant, not the configured value.
     */
    public static FloorDefinition.RewardEntry rare(FloorDefinition.RewardEntry entry) {
        return new FloorDefinition.RewardEntry(entry.id(), true, RARE_COUNT, RARE_COUNT, entry.weight(), RARE_CHANCE, true, entry.enchantments());
    }

    public RewardPool(List<FloorDefinition.RewardEntry> entries, Predicate<FloorDefinition.RewardEntry> available) {
        // Loot-table entries form the weighted pool; direct items are kept apart for bonus rolls.
        tables = entries.stream().filter(entry -> !entry.item()).filter(available).toList();
        items = entries.stream().filter(FloorDefinition.RewardEntry::item).filter(available).toList();
        // The sum is computed once, because the pool's lists never change after construction.
        tableWeight = tables.stream().mapToInt(FloorDefinition.RewardEntry::weight).sum();
    }

    public FloorDefinition.RewardEntry table(RandomSource random) {
        // Returns null when there are no tables or every weight is zero. Otherwise the choice is
        // walked down by each weight. With weights 3 and 1, a choice of 2 gives -1 on the first
        // entry, and a choice of 3 reaches -1 only on the second.
        if (tableWeight == 0) return null; int choice = random.m_188503_(tableWeight);
        for (var entry : tables) { choice -= entry.weight(); if (choice < 0) return entry; }
        // Reached only if the walk never goes below zero, which the weights summed above should
        // prevent.
        throw new IllegalStateException("Invalid reward weights");
    }

    public FloorDefinition.RewardEntry table(RandomSource random, Set<ResourceLocation> attempted) {
        // Every entry whose id is in attempted is left out of the sum and the walk. Entries that
        // share an id are dropped together, so growing the set between calls draws without
        // replacement.
        int remainingWeight = tables.stream().filter(entry -> !attempted.contains(entry.id())).mapToInt(FloorDefinition.RewardEntry::weight).sum();
        if (remainingWeight == 0) return null; int choice = random.m_188503_(remainingWeight);
        for (var entry : tables) {
            if (attempted.contains(entry.id())) continue;
            choice -= entry.weight();
            if (choice < 0) return entry;
        }
        throw new IllegalStateException("Invalid remaining reward weights");
    }
    /** Returns the requested item if it is available, otherwise a random available item. */
    public FloorDefinition.RewardEntry bonus(FloorDefinition.RewardEntry requested, RandomSource random) {
        // contains compares with equals, so a request is returned as it stands only when an equal
        // entry is in the available items.
        if (items.contains(requested)) return requested;
        return items.isEmpty() ? null : items.get(random.m_188503_(items.size()));
    }

    /** Rolls every request for each eligible player and returns one of the successful rolls, chosen uniformly. */
    public FloorDefinition.RewardEntry singleBonus(List<FloorDefinition.RewardEntry> requested, RandomSource random, int eligiblePlayers) {
        double chance = rareChance(); FloorDefinition.RewardEntry selected = null; int successes = 0;
        for (int player = 0; player < eligiblePlayers; player++) for (var request : requested) {
            var entry = bonus(request, random);
            // An unavailable request, or a roll at or above the chance, counts as a failed roll.
            if (entry == null || random.m_188500_() >= chance) continue;
            successes++;
            // The k-th success replaces the pick with odds 1 in k. With three successes the third
            // wins 1/3 of the time, and each earlier one keeps 1/2 × 2/3 = 1/3.
            if (random.m_188503_(successes) == 0) selected = entry;
        }
        return selected;
    }
}
