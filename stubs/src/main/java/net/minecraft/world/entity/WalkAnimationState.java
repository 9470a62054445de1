// Stand-in for Minecraft's WalkAnimationState (host API): only what spiral_abyss calls.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;
    private float position;

    public void m_267566_(float speed, float factor) {
        this.speed += (speed - this.speed) * factor;
        this.position += this.speed;
    }
}
