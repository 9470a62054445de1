// Stand-in for Minecraft's ThrownTrident (host API): only what spiral_abyss calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ThrownTrident extends AbstractArrow {
    private boolean dealtDamage;

    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
        super(type, level);
    }

    public boolean m_36797_() {
        return dealtDamage;
    }
}
