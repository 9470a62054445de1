// Stand-in for Minecraft's DragonLandingApproachPhase (host API): only what spiral_abyss calls.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.pathfinder.Path;

public class DragonLandingApproachPhase extends AbstractDragonPhaseInstance {
    /**
     * Nothing sets this path, as no tick logic is stubbed.
     */
    private Path f_31254_;

    public DragonLandingApproachPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public EnderDragonPhase<DragonLandingApproachPhase> m_7309_() {
        return EnderDragonPhase.f_31379_;
    }
}
