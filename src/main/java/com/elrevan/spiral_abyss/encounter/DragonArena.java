package com.elrevan.spiral_abyss.encounter;

import com.elrevan.spiral_abyss.world.AbyssDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Geometry and completion predicates for every Ender Dragon summoned in the Abyss. */
public final class DragonArena {
    public static final String ORIGIN = "spiral_abyss_dragon_origin";
    private DragonArena() {}

    public static boolean abyss(EnderDragon dragon) {
        return dragon.m_9236_().m_46472_().equals(AbyssDimension.LEVEL);
    }

    public static boolean managed(EnderDragon dragon) {
        return abyss(dragon)
                && dragon.getPersistentData().m_128441_(ORIGIN);
    }

    /** Top of the highest solid block up to eight blocks above the fight origin. */
    public static Vec3 landingTarget(EnderDragon dragon) {
        // Checks 0..8 blocks up, so y ends at the top of the highest non-empty collision shape. A
        // slab at dy 3 gives base+3.5; if all are empty, the base y is used.
        BlockPos base = dragon.m_287165_();
        double y = base.m_123342_();
        for (int dy = 0; dy <= 8; dy++) {
            BlockPos candidate = base.m_6630_(dy);
            VoxelShape shape = dragon.m_9236_().m_8055_(candidate)
                    .m_60812_(dragon.m_9236_(), candidate);
            if (!shape.m_83281_()) y = candidate.m_123342_() + shape.m_83297_(Direction.Axis.Y);
        }
        return new Vec3(base.m_123341_() + 0.5, y, base.m_123343_() + 0.5);
    }

    /** Anchors an Abyss dragon's fight to the arena centre and resets its phase. */
    public static void prepare(Mob mob, Vec3 center) {
        // Non-dragons and dragons outside the Abyss are left untouched.
        if (!(mob instanceof EnderDragon dragon) || !abyss(dragon)) return;
        BlockPos origin = BlockPos.m_274446_(center);
        // The stored origin is what makes managed() recognise this dragon.
        dragon.getPersistentData().m_128356_(ORIGIN, origin.m_121878_());
        dragon.m_287266_(origin);
        dragon.m_287231_(null);
        dragon.m_31157_().m_31416_(EnderDragonPhase.f_31377_);
    }

    /**
     * A dragon in phase f_31386_ counts as defeated even while still alive.
     */
    public static boolean defeated(Mob mob) {
        return mob.m_21224_() || mob.m_213877_() || !mob.m_6084_()
                || mob instanceof EnderDragon dragon
                && dragon.m_31157_().m_31415_().m_7309_()
                        == EnderDragonPhase.f_31386_;
    }

    public static boolean finished(Mob mob, ServerLevel level) {
        // Finished if removed, moved to another level, or if the level maps its UUID to a
        // different entity.
        if (mob.m_213877_() || mob.m_9236_() != level
                || level.m_8791_(mob.m_20148_()) != mob) return true;
        if (MobDeathLifecycle.waitsForRemoval(mob)) return false;
        return mob.m_21224_() || !mob.m_6084_();
    }

    /**
     * Flight node on one of three rings around the origin: 12 nodes at
     * radius 60, 8 at radius 40 (raised higher) and 4 at radius 20.
     */
    public static BlockPos node(BlockPos origin, int index) {
        // Example: index 14 is ring 1, angle 2·2π/8 = π/2. That gives dx 0, dz 40 and dy 24, with
        // offsets floored.
        if (index < 0 || index >= 24) throw new IllegalArgumentException("Dragon node index must be 0..23");
        int ring = index < 12 ? 0 : index < 20 ? 1 : 2;
        int start = ring == 0 ? 0 : ring == 1 ? 12 : 20;
        int count = ring == 0 ? 12 : ring == 1 ? 8 : 4;
        int radius = ring == 0 ? 60 : ring == 1 ? 40 : 20;
        double angle = (index - start) * Math.PI * 2.0 / count;
        int dx = Mth.m_14107_(radius * Math.cos(angle));
        int dy = ring == 1 ? 24 : 14;
        int dz = Mth.m_14107_(radius * Math.sin(angle));
        return origin.m_7918_(dx, dy, dz);
    }

    /** Point 40 blocks above the origin and 40 blocks out on the side away from the player. */
    public static Vec3 approach(BlockPos origin, Vec3 playerXz) {
        // With no player position, away is -X, so the point lands 40 blocks on +X.
        Vec3 away = playerXz == null ? new Vec3(-1, 0, 0)
                : new Vec3(playerXz.f_82479_ - origin.m_123341_(), 0, playerXz.f_82481_ - origin.m_123343_()).m_82541_();
        return new Vec3(origin.m_123341_() - away.f_82479_ * 40, origin.m_123342_() + 40,
                origin.m_123343_() - away.f_82481_ * 40);
    }
}
