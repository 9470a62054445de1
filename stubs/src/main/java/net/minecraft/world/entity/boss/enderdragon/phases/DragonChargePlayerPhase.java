// Stand-in for Minecraft's DragonChargePlayerPhase (host API): only what spiral_abyss calls.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.phys.Vec3;

public class DragonChargePlayerPhase extends AbstractDragonPhaseInstance {
    private Vec3 target;

    /**
     * Only stores the target; no charge logic runs in this stub.
     */
    public void m_31207_(Vec3 target) {
        this.target = target;
    }

    public DragonChargePlayerPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public EnderDragonPhase<DragonChargePlayerPhase> m_7309_() {
        return EnderDragonPhase.f_31385_;
    }
}
