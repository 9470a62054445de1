package com.elrevan.spiral_abyss.world;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The space of one arena. The centre sits on a block middle at y 65, the top of the floor. The
 * abyss_base structure covers 65 x 65 blocks around it, players are held within 30 blocks of it on
 * x and z between y 64 and 120, and mobs within 128 blocks between y 0 and 240.
 */
public record ArenaBounds(Vec3 center) {
    /**
     * Half of the 65-block structure. The centre is a block middle, so the structure spans ±32.5
     * and its blocks run from centre - 32 to centre + 32.
     */
    public static final double STRUCTURE_RADIUS = 32.5D;
    /**
     * The play space the protection code uses: hazards within 30 of the centre, y 65 to 119.
     */
    private static final double PLAY_RADIUS = 30.0D;
    /**
     * The floor layer is y 64, one below the centre. The ceiling matches the surface search, which
     * keeps boxes at or below 120.
     */
    private static final double FLOOR = 64.0D;
    public static final double CEILING = 120.0D;
    /**
     * The envelope projectiles and placed entities are kept in.
     */
    private static final double MOB_RADIUS = 128.0D;
    private static final double MOB_BOTTOM = 0.0D;
    private static final double MOB_TOP = 240.0D;
    /**
     * Players arrive this far south of the centre, facing north (yaw 180) toward the key and the
     * chests.
     */
    private static final double ENTRANCE = 24.0D;

    public Vec3 entrance() {
        return center.m_82520_(0.0D, 0.0D, ENTRANCE);
    }

    /**
     * The structure's 65 x 65 footprint from the floor layer up to the ceiling, so hazards placed
     * anywhere in the play space, and the furniture at the centre, fall inside it.
     */
    public AABB structureArea() {
        return new AABB(center.f_82479_ - STRUCTURE_RADIUS, FLOOR, center.f_82481_ - STRUCTURE_RADIUS,
                center.f_82479_ + STRUCTURE_RADIUS, CEILING, center.f_82481_ + STRUCTURE_RADIUS);
    }

    /**
     * Judged by the feet: more than 30 from the centre on x or z, below the floor layer or above
     * the ceiling.
     */
    public boolean outsidePlayer(ServerPlayer player) {
        return Math.abs(player.m_20185_() - center.f_82479_) > PLAY_RADIUS
                || Math.abs(player.m_20189_() - center.f_82481_) > PLAY_RADIUS
                || player.m_20186_() < FLOOR || player.m_20186_() > CEILING;
    }

    /**
     * True when the mob has to be put back at the centre: it left the mob envelope, or, unless it
     * is a ghost, it dropped below the floor layer, where only the void is. Ghost mobs pass
     * through blocks, so dipping under the floor is part of their flight.
     */
    public boolean rescueMob(Mob mob, boolean ghost) {
        return Math.abs(mob.m_20185_() - center.f_82479_) > MOB_RADIUS
                || Math.abs(mob.m_20189_() - center.f_82481_) > MOB_RADIUS
                || mob.m_20186_() > MOB_TOP || mob.m_20186_() < (ghost ? MOB_BOTTOM : FLOOR);
    }
}
