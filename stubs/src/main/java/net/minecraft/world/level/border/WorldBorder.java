// Stand-in for Minecraft's WorldBorder (host API): only what spiral_abyss calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    public double m_6347_() {
        return centerX;
    }

    public double m_6345_() {
        return centerZ;
    }

    public double m_61959_() {
        return size;
    }

    public double m_61961_() {
        return size;
    }

    public void m_61949_(double x, double z) {
        this.centerX = x;
        this.centerZ = z;
    }

    /**
     * Resizes at once and tells no listeners; Minecraft's border notifies its listeners of each
     * size change.
     */
    public void m_61917_(double size) {
        this.size = size;
    }

    public boolean m_61937_(BlockPos pos) {
        return pos.m_123341_() + 1 > centerX - size / 2 && pos.m_123341_() < centerX + size / 2
                && pos.m_123343_() + 1 > centerZ - size / 2 && pos.m_123343_() < centerZ + size / 2;
    }

    public boolean m_61935_(AABB box) {
        return box.f_82291_ > centerX - size / 2 && box.f_82288_ < centerX + size / 2
                && box.f_82293_ > centerZ - size / 2 && box.f_82290_ < centerZ + size / 2;
    }
}
