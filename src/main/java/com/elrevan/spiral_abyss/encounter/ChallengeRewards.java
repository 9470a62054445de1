/*
 * Decides which present players qualify for a challenge tier reward, from captured authorship,
 * claim state and projected stars. It also turns the eligible count into a reward scale and a roll
 * count.
 */
package com.elrevan.spiral_abyss.encounter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/** Calculations for challenge tier rewards. */
public final class ChallengeRewards {
    private ChallengeRewards() {}

    /**
     * Present players that were captured, have not claimed this tier yet and
     * whose projected stars reach three per tier.
     */
    public static List<UUID> eligible(Set<UUID> authored, Collection<UUID> present,
            Function<UUID, FloorProgress> progress, int floor, int tier, int[] referenceStars) {
        // A tier outside 1–3 yields no one.
        if (tier < 1 || tier > 3) return List.of();
        // distinct prevents a duplicated present ID from counting twice, and the player must also
        // appear in the authored set.
        return present.stream().distinct().filter(authored::contains)
                .filter(id -> {
                    FloorProgress state = progress.apply(id);
                    return !state.tierClaimed(floor, tier)
                            && Arrays.stream(state.projectedStars(floor, referenceStars)).sum() >= tier * 3;
                })
                .toList();
    }

    /**
     * Three eligible players give scale 1.0 and one gives about 0.333. A negative count is treated
     * as 0.
     */
    public static double scale(int eligibleCount) { return Math.max(0, eligibleCount) / 3.0; }

    public static int rollCount(int tier, int eligibleCount) {
        if (tier < 1 || tier > 3 || eligibleCount <= 0) return 0;
        // multiplyExact throws ArithmeticException on overflow. Tier 3 with 4 eligible players
        // gives 12 rolls.
        return Math.multiplyExact(tier, eligibleCount);
    }
}
