/*
 * Converts between ticks and seconds for wave timing, at 20 ticks per second.
 */
package com.elrevan.spiral_abyss.encounter;

/** Small, dependency-free timing rules for wave challenges. */
public final class WaveChallenges {
    public static final int WAVE_COUNT = 3, TIME_LIMIT_TICKS = 5 * 60 * 20, TRANSITION_TICKS = 5 * 20;
    private WaveChallenges() {}
    public static boolean beforeDeadline(int elapsedTicks, int seconds) {
        return elapsedTicks >= 0 && seconds > 0 && elapsedTicks < seconds * 20L;
    }
    /**
     * Rounds up, so 21 ticks gives 2 seconds, and negative input gives 0.
     */
    public static int countdownSeconds(int ticks) { return Math.max(0, (ticks + 19) / 20); }
}
