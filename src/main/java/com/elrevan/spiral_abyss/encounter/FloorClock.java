/*
 * Counts down a floor time limit one tick at a time, advancing only while fighting is reported,
 * and reports expiry once nothing remains.
 */
package com.elrevan.spiral_abyss.encounter;

public final class FloorClock {
    private int remainingTicks;
    private int durationTicks;

    public void start(int ticks) {
        durationTicks = remainingTicks = Math.max(0, ticks);
    }

    public int remainingTicks() { return remainingTicks; }

    public int elapsedTicks() { return durationTicks - remainingTicks; }

    /**
     * Rounds up, so 21 ticks show as 2 seconds and only zero shows 0.
     */
    public int remainingSeconds() { return (remainingTicks + 19) / 20; }

    public boolean tick(boolean fighting) {
        if (fighting && remainingTicks > 0) remainingTicks--;
        // Stays true on later calls; start(0) expires on the first tick.
        return remainingTicks == 0;
    }

    public void clear() { remainingTicks = 0; durationTicks = 0; }
}
