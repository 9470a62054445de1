// Stand-in for Minecraft's EnderDragonPhaseManager (host API): only what spiral_abyss calls.
package net.minecraft.world.entity.boss.enderdragon.phases;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonPhaseManager {
    private final EnderDragon dragon;
    private final Map<EnderDragonPhase<?>, DragonPhaseInstance> phases = new HashMap<>();
    private DragonPhaseInstance current;

    public EnderDragonPhaseManager(EnderDragon dragon) {
        this.dragon = dragon;
        m_31416_(EnderDragonPhase.f_31377_);
    }

    /**
     * Switches with no end or begin calls and no phase id sync, which Minecraft performs.
     */
    public void m_31416_(EnderDragonPhase<?> phase) {
        current = m_31418_(phase);
    }

    public DragonPhaseInstance m_31415_() {
        return current;
    }

    @SuppressWarnings("unchecked")
    public <T extends DragonPhaseInstance> T m_31418_(EnderDragonPhase<T> phase) {
        return (T) phases.computeIfAbsent(phase, p -> p.create(dragon));
    }
}
