/*
 * Tracks progress for one objective. set and increment clamp to the target, and incrementDistinct
 * counts each UUID once. fail makes complete false for good, whatever the progress.
 */
package com.elrevan.spiral_abyss.encounter.challenge;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** Progress towards a positive target, clamped to it, which can be marked failed. */
public final class ChallengeCounter {
    private final int target;
    private int progress;
    private boolean failed;
    private final Set<UUID> distinct = new HashSet<>();

    public ChallengeCounter(int target) {
        if (target <= 0) throw new IllegalArgumentException("Objective target must be positive");
        this.target = target;
    }

    public int progress() { return progress; }
    public int target() { return target; }
    public boolean failed() { return failed; }
    public boolean complete() { return !failed && progress >= target; }

    public void set(int amount) {
        // Example: with target 5, set(7) gives 5 and set(-2) gives 0.
        progress = Math.max(0, Math.min(target, amount));
    }

    public void increment() {
        if (progress < target) progress++;
    }

    public void incrementDistinct(UUID entity) {
        // The UUID is recorded even when progress is already at target, so it never counts again
        // later.
        if (distinct.add(entity)) increment();
    }

    public void fail() {
        failed = true;
    }
}
