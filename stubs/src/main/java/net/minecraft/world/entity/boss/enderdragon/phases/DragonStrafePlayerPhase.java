// Stand-in for Minecraft's DragonStrafePlayerPhase (host API): only what spiral_abyss calls.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class DragonStrafePlayerPhase extends AbstractDragonPhaseInstance {
    private LivingEntity target;

    /**
     * Only stores the target; Minecraft also plans a new path toward it.
     */
    public void m_31358_(LivingEntity target) {
        this.target = target;
    }

    public DragonStrafePlayerPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public EnderDragonPhase<DragonStrafePlayerPhase> m_7309_() {
        return EnderDragonPhase.f_31378_;
    }
}
