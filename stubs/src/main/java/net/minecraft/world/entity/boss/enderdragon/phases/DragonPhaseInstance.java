// Stand-in for Minecraft's DragonPhaseInstance (host API): only what spiral_abyss calls.
package net.minecraft.world.entity.boss.enderdragon.phases;

public interface DragonPhaseInstance {
    EnderDragonPhase<? extends DragonPhaseInstance> m_7309_();
}
