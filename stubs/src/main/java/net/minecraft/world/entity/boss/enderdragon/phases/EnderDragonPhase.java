// Stand-in for Minecraft's EnderDragonPhase (host API): only what spiral_abyss calls.
package net.minecraft.world.entity.boss.enderdragon.phases;

import java.util.function.Function;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonPhase<T extends DragonPhaseInstance> {
    /**
     * Phases made by plain get a bare instance with no behaviour, whereas Minecraft gives each
     * phase its own class.
     */
    public static final EnderDragonPhase<DragonPhaseInstance> f_31377_ = plain("HoldingPattern");
    public static final EnderDragonPhase<DragonStrafePlayerPhase> f_31378_ = new EnderDragonPhase<>("StrafePlayer", DragonStrafePlayerPhase::new);
    public static final EnderDragonPhase<DragonLandingApproachPhase> f_31379_ = new EnderDragonPhase<>("LandingApproach", DragonLandingApproachPhase::new);
    public static final EnderDragonPhase<DragonLandingPhase> f_31380_ = new EnderDragonPhase<>("Landing", DragonLandingPhase::new);
    public static final EnderDragonPhase<DragonTakeoffPhase> f_31381_ = new EnderDragonPhase<>("Takeoff", DragonTakeoffPhase::new);
    public static final EnderDragonPhase<DragonPhaseInstance> f_31382_ = plain("SittingFlaming");
    public static final EnderDragonPhase<DragonPhaseInstance> f_31383_ = plain("SittingScanning");
    public static final EnderDragonPhase<DragonPhaseInstance> f_31384_ = plain("SittingAttacking");
    public static final EnderDragonPhase<DragonChargePlayerPhase> f_31385_ = new EnderDragonPhase<>("ChargingPlayer", DragonChargePlayerPhase::new);
    public static final EnderDragonPhase<DragonPhaseInstance> f_31386_ = plain("Dying");
    private final String name;
    private final Function<EnderDragon, T> factory;

    private EnderDragonPhase(String name, Function<EnderDragon, T> factory) {
        this.name = name;
        this.factory = factory;
    }

    private static EnderDragonPhase<DragonPhaseInstance> plain(String name) {
        EnderDragonPhase<DragonPhaseInstance>[] self = new EnderDragonPhase[1];
        self[0] = new EnderDragonPhase<>(name, dragon -> new AbstractDragonPhaseInstance(dragon) {
            @Override
            public EnderDragonPhase<? extends DragonPhaseInstance> m_7309_() {
                return self[0];
            }
        });
        return self[0];
    }

    public T create(EnderDragon dragon) {
        return factory.apply(dragon);
    }

    /**
     * Only the name; Minecraft appends the phase id.
     */
    @Override
    public String toString() {
        return name;
    }
}
