// Stand-in for Minecraft's Piglin (host API): only what spiral_abyss calls.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Piglin extends AbstractPiglin {
    private boolean baby;

    public Piglin(EntityType<? extends Piglin> type, Level level) {
        super(type, level);
    }

    public void m_6863_(boolean baby) {
        this.baby = baby;
    }
}
