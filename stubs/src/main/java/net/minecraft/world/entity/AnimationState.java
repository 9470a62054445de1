// Stand-in for Minecraft's AnimationState (host API): only what spiral_abyss calls.
package net.minecraft.world.entity;

public class AnimationState {
    private long startTick = Long.MAX_VALUE;

    public void m_216977_(int tick) {
        this.startTick = tick;
    }
}
