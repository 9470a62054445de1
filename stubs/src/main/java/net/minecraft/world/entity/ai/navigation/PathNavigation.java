// Stand-in for Minecraft's PathNavigation (host API): only what spiral_abyss calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

public class PathNavigation {
    private final Mob mob;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public void m_26573_() {
    }
}
