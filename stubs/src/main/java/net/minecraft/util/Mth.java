// Stand-in for Minecraft's Mth (host API): only what spiral_abyss calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static int m_14107_(double value) { return (int) Math.floor(value); }
    public static int m_14045_(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
    public static float m_14036_(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    /**
     * This stub uses exact Math.atan2, but Minecraft's Mth.atan2 uses a lookup-table
     * approximation, so results can differ slightly.
     */
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
    public static float m_14179_(float delta, float start, float end) { return start + delta * (end - start); }
    public static double m_14139_(double delta, double start, double end) { return start + delta * (end - start); }
    public static float m_14177_(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }
    public static float m_14189_(float delta, float start, float end) { return start + delta * m_14177_(end - start); }
    public static float m_14148_(float current, float target, float maxStep) {
        float delta = m_14177_(target - current);
        return current + Math.max(-maxStep, Math.min(maxStep, delta));
    }
}
