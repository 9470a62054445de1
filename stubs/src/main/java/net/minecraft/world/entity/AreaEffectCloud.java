// Stand-in for Minecraft's AreaEffectCloud (host API): only what spiral_abyss calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class AreaEffectCloud extends Entity {
    private LivingEntity owner;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
    }

    public LivingEntity m_19749_() {
        return owner;
    }
}
