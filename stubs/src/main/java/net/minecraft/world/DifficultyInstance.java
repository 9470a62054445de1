// Stand-in for Minecraft's DifficultyInstance (host API): only what spiral_abyss calls.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final long levelTime;

    public DifficultyInstance(Difficulty base, long levelTime) {
        this.base = base;
        this.levelTime = levelTime;
    }
}
