package com.elrevan.spiral_abyss.world;

import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

/**
 * Moves an entity to another level at exactly this position and rotation. No portal is searched
 * for and none is built.
 */
public record AbyssTeleporter(Vec3 position, float yaw, float pitch) implements ITeleporter {

    /**
     * The entity arrives standing still.
     */
    @Override
    public PortalInfo getPortalInfo(Entity entity, ServerLevel destination,
                                    Function<ServerLevel, PortalInfo> defaultPortalInfo) {
        return new PortalInfo(position, Vec3.f_82478_, yaw, pitch);
    }

    /**
     * false tells the game to place the entity without making a portal (or an End platform) there.
     */
    @Override
    public Entity placeEntity(Entity entity, ServerLevel current, ServerLevel destination, float entityYaw,
                              Function<Boolean, Entity> repositionEntity) {
        return repositionEntity.apply(false);
    }
}
