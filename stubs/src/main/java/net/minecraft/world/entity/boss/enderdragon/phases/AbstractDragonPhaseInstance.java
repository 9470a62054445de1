// Stand-in for Minecraft's AbstractDragonPhaseInstance (host API): only what spiral_abyss calls.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public abstract class AbstractDragonPhaseInstance implements DragonPhaseInstance {
    protected final EnderDragon f_31176_;

    public AbstractDragonPhaseInstance(EnderDragon dragon) {
        this.f_31176_ = dragon;
    }
}
