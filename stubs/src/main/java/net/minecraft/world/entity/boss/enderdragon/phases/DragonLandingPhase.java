// Stand-in for Minecraft's DragonLandingPhase (host API): only what spiral_abyss calls.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.phys.Vec3;

public class DragonLandingPhase extends AbstractDragonPhaseInstance {
    /**
     * Never set, as no landing logic runs here.
     */
    private Vec3 f_31303_;

    public DragonLandingPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public EnderDragonPhase<DragonLandingPhase> m_7309_() {
        return EnderDragonPhase.f_31380_;
    }
}
