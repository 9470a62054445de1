// Stand-in for Minecraft's AbstractPiglin (host API): only what spiral_abyss calls.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class AbstractPiglin extends Mob {
    private boolean immuneToZombification;

    protected AbstractPiglin(EntityType<? extends AbstractPiglin> type, Level level) {
        super(type, level);
    }

    /**
     * The flag changes nothing here, as no zombification timer runs.
     */
    public void m_34670_(boolean immune) {
        this.immuneToZombification = immune;
    }
}
