/*
 * Spawns the entities that a boss environment profile lists, finds each one a clear spot near its
 * configured point, and keeps the survivors inside the arena. spawn tags each entity with the
 * boss, run and host, adds it to the shared list and takes a chunk ticket keyed by its UUID. tick
 * is called repeatedly: it steers or rescues mobs, discards strays, moves tickets to follow live
 * entities and prunes removed ones. clear discards everything and releases every ticket through
 * ticketLevel, the level most recently passed to keepActive.
 */
package com.elrevan.spiral_abyss.boss_enviroment;

import com.mojang.logging.LogUtils;
import com.elrevan.spiral_abyss.encounter.WaveAllies;
import com.elrevan.spiral_abyss.encounter.data.MobCatalog;
import com.elrevan.spiral_abyss.entity.ArenaInteractable;
import com.elrevan.spiral_abyss.world.ArenaBounds;
import com.elrevan.spiral_abyss.world.ArenaFlight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

/** Owns helper entities placed around a boss and keeps their chunks loaded with tickets. */
final class BossPlacedEntities {
    /**
     * Persistent-data key under which each placed entity stores the UUID of the boss that owns it.
     */
    static final String OWNER = "spiral_abyss_environment_owner";
    /**
     * Tickets of this type are keyed by entity UUID, so each placed entity holds its own ticket,
     * independent of the others.
     */
    private static final TicketType<UUID> TICKET = TicketType.m_9465_("spiral_abyss_environment", UUID::compareTo, 40);
    /**
     * Holds every entity created by spawn, including rejected or discarded ones, until tick sees
     * them removed and drops them.
     */
    private final List<Entity> entities = new ArrayList<>();
    /**
     * The chunk currently ticketed for each entity UUID, so the same chunk can be released later.
     */
    private final Map<UUID, ChunkPos> tickets = new HashMap<>();
    private ServerLevel ticketLevel;

    /**
     * Matches by identity, and an entity already removed stops counting even while it is still in
     * the list.
     */
    boolean owns(Entity entity) {
        return entities.stream().anyMatch(owned -> owned == entity && !owned.m_213877_());
    }

    /**
     * put returns the chunk ticketed before; that ticket is released only when the entity has
     * changed chunks, then the current chunk is ticketed again with the same level and UUID.
     */
    private void keepActive(ServerLevel level, Entity entity) {
        ticketLevel = level;
        ChunkPos chunk = entity.m_146902_(), previous = tickets.put(entity.m_20148_(), chunk);
        if (previous != null && !previous.equals(chunk)) level.m_7726_().m_8438_(TICKET, previous, 2, entity.m_20148_());
        level.m_7726_().m_8387_(TICKET, chunk, 2, entity.m_20148_());
    }

    void tick(ServerLevel level, ArenaBounds bounds, boolean halfWater) {
        for (var iterator = entities.iterator(); iterator.hasNext();) {
            Entity entity = iterator.next();
            // An entity found in another level is discarded here, so the removal branch below
            // releases it in the same pass.
            if (entity.m_9236_() != level) entity.m_146870_();
            if (!entity.m_213877_()) {
                // Stray means more than 128 blocks from the center on x or z, or y outside 0 to
                // 240; with the center at x 0, an entity at x 130 is stray. Only non-mobs are
                // discarded for it.
                boolean stray = Math.abs(entity.m_20185_() - bounds.center().f_82479_) > 128 || Math.abs(entity.m_20189_() - bounds.center().f_82481_) > 128 || entity.m_20186_() < 0 || entity.m_20186_() > 240;
                if (entity instanceof Mob mob) {
                    ArenaFlight.steer(mob, bounds);
                    boolean ghost = MobCatalog.isGhostMob(EntityType.m_20613_(mob.m_6095_()));
                    // When rescueMob reports the mob needs rescue, it is moved onto the surface
                    // above the arena center and its flight is stopped.
                    if (bounds.rescueMob(mob, ghost)) {
                        Vec3 spawn = surface(level, bounds.center(), halfWater);
                        mob.m_6021_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
                        ArenaFlight.stop(mob);
                    }
                } else if (stray) entity.m_146870_();
            }
            // Removed entities release their ticket, leave WaveAllies and are dropped through the
            // iterator; live ones are re-ticketed every tick so the ticket follows their chunk.
            if (entity.m_213877_()) {
                ChunkPos chunk = tickets.remove(entity.m_20148_());
                if (chunk != null) level.m_7726_().m_8438_(TICKET, chunk, 2, entity.m_20148_());
                if (entity instanceof Mob mob) WaveAllies.remove(mob);
                iterator.remove();
            } else keepActive(level, entity);
        }
    }

    /**
     * Scans from y 119 down to 64 for the first block with a non-empty collision shape and stands
     * on its top, but never below 65, or 80 with halfWater. A full block at y 70 gives 71, or 80
     * with halfWater; if none is found the floor value is used.
     */
    static Vec3 surface(ServerLevel level, Vec3 origin, boolean halfWater) {
        for (int y = 119; y >= 64; y--) {
            BlockPos pos = BlockPos.m_274561_(origin.f_82479_, y, origin.f_82481_);
            VoxelShape shape = level.m_8055_(pos).m_60812_(level, pos);
            if (!shape.m_83281_()) return new Vec3(origin.f_82479_, Math.max(halfWater ? 80 : 65, y + shape.m_83297_(Direction.Axis.Y)), origin.f_82481_);
        }
        return new Vec3(origin.f_82479_, 65 + (halfWater ? 15 : 0), origin.f_82481_);
    }

    /**
     * Walks square rings around origin: ring r covers indices (2r-1)² to (2r+1)²-1, 8r spots in
     * four edges of 2r. Index 1 gives ring 1 at (-1,-1), index 8 gives (-1,0), index 9 starts ring
     * 2 at (-2,-2); offsets are scaled by spacing.
     */
    static Vec3 candidate(Vec3 origin, int index, double spacing) {
        if (index == 0) return origin;
        int ring = (int) Math.ceil((Math.sqrt(index + 1) - 1) / 2);
        int ringStart = (2 * ring - 1) * (2 * ring - 1), offset = index - ringStart;
        int edge = offset / (2 * ring), position = offset % (2 * ring);
        double x = edge == 0 ? -ring + position : edge == 1 ? ring : edge == 2 ? ring - position : -ring;
        double z = edge == 0 ? -ring : edge == 1 ? -ring + position : edge == 2 ? ring : ring - position;
        return origin.m_82520_(x * spacing, 0, z * spacing);
    }

    /**
     * True only when the whole bounding box lies within 30 blocks of the center on x and z and
     * between heights 65 and 240.
     */
    static boolean fits(Entity entity, ArenaBounds bounds) {
        AABB box = entity.m_20191_();
        Vec3 center = bounds.center();
        return box.f_82288_ >= center.f_82479_ - 30 && box.f_82291_ <= center.f_82479_ + 30
                && box.f_82290_ >= center.f_82481_ - 30 && box.f_82293_ <= center.f_82481_ + 30
                && box.f_82289_ >= 65 && box.f_82292_ <= 240;
    }

    void spawn(ServerLevel level, ArenaBounds bounds, UUID host, Mob boss, BossEnvironmentCatalog.Profile profile) {
        for (EnvironmentPlacements.Entry placed : profile.entities()) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(placed.id());
            // An unregistered id is skipped with a warning; later entries are still processed.
            if (!ForgeRegistries.ENTITY_TYPES.containsKey(placed.id()) || type == null) {
                LogUtils.getLogger().warn("Skipping unavailable environment entity {}", placed.id());
                continue;
            }
            for (int copy = 0; copy < placed.count(); copy++) {
                Entity entity = type.m_20615_(level);
                if (entity == null) {
                    LogUtils.getLogger().warn("Cannot create environment entity {}", placed.id());
                    break;
                }
                // Added before the type check so that a rejected entity is still in the list and
                // tick prunes it.
                entities.add(entity);
                // Players, ArenaInteractable and item entities are discarded, and the remaining
                // copies of that entry are skipped.
                if (entity instanceof Player || entity instanceof ArenaInteractable || entity instanceof ItemEntity) {
                    entity.m_146870_();
                    LogUtils.getLogger().warn("Unsupported environment entity {}", placed.id());
                    break;
                }
                entity.getPersistentData().m_128362_(OWNER, boss.m_20148_());
                entity.getPersistentData().m_128362_("spiral_abyss_run", boss.getPersistentData().m_128342_("spiral_abyss_run"));
                entity.getPersistentData().m_128362_("spiral_abyss_host", host);
                Vec3 origin = placed.position().resolve(bounds.center(), entity.m_20205_() / 2);
                entity.m_146884_(origin);
                if (entity instanceof Mob mob) {
                    // Zombies get group data with both flags false; every other mob gets null.
                    SpawnGroupData data = mob instanceof Zombie ? new Zombie.ZombieGroupData(false, false) : null;
                    mob.m_6518_(level, level.m_6436_(BlockPos.m_274446_(origin)), MobSpawnType.COMMAND, data, null);
                    // Iterates a copy, so discarding each element does not change the list being
                    // walked.
                    new ArrayList<>(mob.m_20197_()).forEach(Entity::m_146870_);
                    mob.m_8127_();
                    mob.m_21530_();
                    mob.m_6710_(boss.m_5448_());
                    // Resolved again with the mob's width after setup, so the distance from the
                    // center uses the width the mob ends up with.
                    origin = placed.position().resolve(bounds.center(), mob.m_20205_() / 2);
                }
                boolean placedOnce = false;
                // At most 256 candidates are tried: the origin, rings 1 to 7 in full, and the
                // first 31 spots of ring 8.
                for (int attempt = 0; attempt < 256 && !placedOnce; attempt++) {
                    double spacing = Math.max(1.25, entity.m_20205_() + 0.5);
                    Vec3 location = candidate(origin, attempt, spacing);
                    // The margin keeps the entity's box inside 30 blocks; a width of 0.6 leaves
                    // 29.7.
                    double margin = 30 - entity.m_20205_() / 2;
                    if (Math.abs(location.f_82479_ - bounds.center().f_82479_) > margin || Math.abs(location.f_82481_ - bounds.center().f_82481_) > margin) continue;
                    // profile.waterDepth() of 15 selects the higher floor of 80 in surface.
                    location = surface(level, location, profile.waterDepth() == 15);
                    entity.m_7678_(location.f_82479_, location.f_82480_, location.f_82481_, 0, 0);
                    // A spot is rejected if the box leaves the arena, if the level reports a
                    // collision, or if it overlaps any other live placed entity.
                    if (!fits(entity, bounds) || !level.m_45786_(entity) || entities.stream().anyMatch(other -> other != entity && !other.m_213877_() && other.m_20191_().m_82381_(entity.m_20191_()))) continue;
                    Vec3 look = boss.m_146892_().m_82546_(entity.m_146892_());
                    // The yaw is measured from +z, so a boss due south (look x 0, z 1) gives atan2
                    // of 90 and a yaw of 0; the pitch is the negated elevation angle toward the
                    // boss's eyes.
                    float yaw = (float) (Math.toDegrees(Math.atan2(look.f_82481_, look.f_82479_)) - 90);
                    float pitch = (float) -Math.toDegrees(Math.atan2(look.f_82480_, Math.hypot(look.f_82479_, look.f_82481_)));
                    entity.m_7678_(location.f_82479_, location.f_82480_, location.f_82481_, yaw, pitch);
                    if (entity instanceof LivingEntity living) { living.m_5616_(yaw); living.m_5618_(yaw); }
                    if (entity instanceof Mob mob) mob.m_21563_().m_148051_(boss);
                    // The ticket is taken before the entity is added to the level, so its chunk is
                    // already held when it joins.
                    keepActive(level, entity);
                    if (!level.m_7967_(entity)) {
                        // Discarded so that tick releases its ticket and drops it from the list.
                        entity.m_146870_();
                        throw new IllegalStateException("Environment entity spawn rejected: " + placed.id());
                    }
                    if (entity instanceof Mob mob) WaveAllies.add(mob);
                    placedOnce = true;
                }
                // After all 256 candidates fail, the entity is discarded and tick later releases
                // its ticket.
                if (!placedOnce) {
                    entity.m_146870_();
                    LogUtils.getLogger().warn("No safe environment position for {}", placed.id());
                }
            }
        }
    }

    void clear() {
        entities.forEach(entity -> { if (entity instanceof Mob mob) WaveAllies.remove(mob); entity.m_146870_(); });
        if (ticketLevel != null)
            tickets.forEach((id, chunk) -> ticketLevel.m_7726_().m_8438_(TICKET, chunk, 2, id));
        tickets.clear();
        entities.clear();
    }
}
