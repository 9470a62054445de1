// Stand-in for Minecraft's Camera (host API): only what spiral_abyss calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private boolean f_90560_;
    private Vec3 position = new Vec3(0, 0, 0);
    private float xRot;
    private float yRot;

    /**
     * Ignores level, mirrored and partialTick: no interpolation, mirroring or detached-camera
     * offset, unlike the game.
     */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        f_90560_ = detached;
        m_90581_(entity.m_146892_());
        m_90572_(entity.m_146908_(), entity.m_146909_());
    }

    public Vec3 m_90583_() {
        return position;
    }

    public float m_90590_() {
        return yRot;
    }

    public float m_90589_() {
        return xRot;
    }

    protected void m_90581_(Vec3 position) {
        this.position = position;
    }

    protected void m_90572_(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }
}
