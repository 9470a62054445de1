/*
 * Manages the phases of a managed dragon through a per-dragon instance whose tick is called
 * repeatedly. The static target check accepts the dragon's current target only if that target is a
 * live player in the dragon's level and a combatant of the session stored under the dragon's host
 * key, inside that session's bounds. tick counts calls spent in the current phase. While a valid
 * target exists, it starts one of three attacks in turn after every 200 flight calls, and it
 * forces timed exits from the other phases so the dragon cannot stay in any of them indefinitely.
 */
package com.elrevan.spiral_abyss.encounter;

import com.elrevan.spiral_abyss.world.AbyssParties;
import com.elrevan.spiral_abyss.world.ArenaSession;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhaseManager;

public final class DragonCombat {
    /**
     * Last phase seen, compared by reference. A change resets phaseTicks, so every timeout below
     * counts from entry into the current phase.
     */
    private EnderDragonPhase<?> previous;
    private int phaseTicks;
    private int flightTicks;
    private int nextAttack;

    public static ServerPlayer target(EnderDragon dragon) {
        if (!DragonArena.managed(dragon) || dragon.m_9236_().f_46443_
                || !(dragon.m_5448_() instanceof ServerPlayer player)
                || !player.m_6084_() || player.m_7500_() || player.m_5833_() || player.m_9236_() != dragon.m_9236_())
            return null;
        CompoundTag data = dragon.getPersistentData();
        // Without a stored host value the dragon belongs to no session, so nothing can be
        // targeted.
        if (!data.m_128403_("spiral_abyss_host")) return null;
        ArenaSession session = AbyssParties.get(player.f_8924_).hostedBy(data.m_128342_("spiral_abyss_host"));
        // A combatant who has left the session bounds is rejected here, which makes tick treat the
        // dragon as having no target.
        return session != null && session.isCombatant(player) && !session.bounds().outsidePlayer(player) ? player : null;
    }

    public void tick(EnderDragon dragon) {
        if (!DragonArena.managed(dragon) || dragon.m_9236_().f_46443_ || dragon.m_21525_()
                || DragonArena.defeated(dragon)) return;
        EnderDragonPhaseManager manager = dragon.m_31157_();
        EnderDragonPhase<?> phase = manager.m_31415_().m_7309_();
        if (phase != previous) { previous = phase; phaseTicks = 0; }
        phaseTicks++;
        ServerPlayer player = target(dragon);
        // In the flight phases f_31377_ and f_31378_ the dragon needs 200 consecutive calls with a
        // valid target before attacking. Losing the target restarts that wait and drops f_31378_
        // back to f_31377_.
        if (phase == EnderDragonPhase.f_31377_ || phase == EnderDragonPhase.f_31378_) {
            if (player == null) {
                flightTicks = 0;
                if (phase == EnderDragonPhase.f_31378_) manager.m_31416_(EnderDragonPhase.f_31377_);
                return;
            }
            if (++flightTicks < 200) return;
            flightTicks = 0;
            // nextAttack values 0, 1, 2, 3 pick f_31385_, f_31379_, f_31378_, then f_31385_ again.
            // Two of the new phase instances are given the player right after being set.
            switch (nextAttack++ % 3) {
                case 0 -> {
                    manager.m_31416_(EnderDragonPhase.f_31385_);
                    manager.m_31418_(EnderDragonPhase.f_31385_)
                            .m_31207_(player.m_20182_());
                }
                case 1 -> manager.m_31416_(EnderDragonPhase.f_31379_);
                default -> {
                    manager.m_31416_(EnderDragonPhase.f_31378_);
                    manager.m_31418_(EnderDragonPhase.f_31378_).m_31358_(player);
                }
            }
        } else {
            // Any non-flight phase clears the flight count, so each return to flight waits the
            // full 200 calls.
            flightTicks = 0;
            if (phase == EnderDragonPhase.f_31383_) {
                if (player != null) {
                    double dx = player.m_20185_() - dragon.m_20185_(), dz = player.m_20189_() - dragon.m_20189_();
                    // The heading is stepped toward a yaw derived from the x and z offsets to the
                    // player, with step size 6f per call. After 30 calls with a target the dragon
                    // moves on to f_31384_; without one it falls back to f_31381_ after 100.
                    float yaw = (float) (180.0 - Mth.m_14136_(dx, dz) * 180.0 / Math.PI);
                    dragon.m_146922_(Mth.m_14148_(dragon.m_146908_(), yaw, 6f));
                    if (phaseTicks >= 30) manager.m_31416_(EnderDragonPhase.f_31384_);
                } else if (phaseTicks >= 100) manager.m_31416_(EnderDragonPhase.f_31381_);
            } else if (phase == EnderDragonPhase.f_31382_ && phaseTicks >= 160) {
                manager.m_31416_(EnderDragonPhase.f_31381_);
            } else if ((phase == EnderDragonPhase.f_31385_ && (player == null || phaseTicks >= 100))
                    || (phase == EnderDragonPhase.f_31381_ && phaseTicks >= 100)
                    || (phase == EnderDragonPhase.f_31380_ && phaseTicks >= 240)) {
                // f_31385_ ends after 100 calls or at once when the target is lost, f_31381_ ends
                // after 100 and f_31380_ after 240; each returns to flight.
                manager.m_31416_(EnderDragonPhase.f_31377_);
            } else if (phase == EnderDragonPhase.f_31379_ && phaseTicks >= 200) {
                // An f_31379_ phase still running after 200 calls is pushed on to f_31380_.
                manager.m_31416_(EnderDragonPhase.f_31380_);
            }
        }
    }
}
