// Stand-in for Minecraft's LookControl (host API): only what spiral_abyss calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void m_148051_(Entity target) {
        mob.m_7618_(null, target.m_146892_());
    }
}
