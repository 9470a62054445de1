// Stand-in for Minecraft's DragonTakeoffPhase (host API): only what spiral_abyss calls.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class DragonTakeoffPhase extends AbstractDragonPhaseInstance {

    public DragonTakeoffPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public EnderDragonPhase<DragonTakeoffPhase> m_7309_() {
        return EnderDragonPhase.f_31381_;
    }
}
