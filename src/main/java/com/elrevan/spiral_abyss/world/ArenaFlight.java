package com.elrevan.spiral_abyss.world;

import com.elrevan.spiral_abyss.encounter.DragonArena;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps airborne mobs over their arena. A mob counts as flying while it is off the ground. The
 * dragon is left to its own flight, whose node rings around its origin reach past the structure.
 */
public final class ArenaFlight {
    /**
     * Speed of the push back, in blocks per tick.
     */
    private static final double PULL = 0.3D;

    private ArenaFlight() {}

    /**
     * Acts only past the structure's edge on x or z, or above the ceiling. The mob's motion is
     * then replaced by a push toward the centre, level, or downward when above the ceiling.
     */
    public static void steer(Mob mob, ArenaBounds bounds) {
        if (mob instanceof EnderDragon || mob.m_20096_()) {
            return;
        }
        double dx = bounds.center().f_82479_ - mob.m_20185_();
        double dz = bounds.center().f_82481_ - mob.m_20189_();
        boolean wide = Math.abs(dx) > ArenaBounds.STRUCTURE_RADIUS || Math.abs(dz) > ArenaBounds.STRUCTURE_RADIUS;
        boolean high = mob.m_20186_() > ArenaBounds.CEILING;
        if (!wide && !high) {
            return;
        }
        Vec3 back = wide ? new Vec3(dx, 0.0D, dz).m_82541_().m_82490_(PULL) : Vec3.f_82478_;
        mob.m_20256_(new Vec3(back.f_82479_, high ? -PULL : 0.0D, back.f_82481_));
    }

    /**
     * Clears what carried the mob away: its motion, path and fall distance. A dragon that is not
     * dying also restarts circling (f_31377_) from where it was put.
     */
    public static void stop(Mob mob) {
        mob.m_20256_(Vec3.f_82478_);
        mob.m_21573_().m_26573_();
        mob.f_19789_ = 0.0F;
        if (mob instanceof EnderDragon dragon && !DragonArena.defeated(dragon)) {
            dragon.m_31157_().m_31416_(EnderDragonPhase.f_31377_);
        }
    }
}
