/*
 * Creates, prepares and adds every mob of one wave as a single unit. Each enemy entry is created
 * count times, finalized as a COMMAND spawn, adjusted for slimes and piglins, equipped, tagged
 * with the run id and boss flag, scaled, placed, aimed at the target player, added to the level
 * and registered with WaveAllies. Any runtime exception unregisters and discards every mob created
 * so far before rethrowing. place chooses the position: boss environments marked centered use the
 * exact center, the ender dragon a spot above it, and all others a random ring search.
 */
package com.elrevan.spiral_abyss.encounter;

import com.elrevan.spiral_abyss.boss_enviroment.BossEnvironmentCatalog;
import com.elrevan.spiral_abyss.encounter.data.FloorDefinition;
import com.elrevan.spiral_abyss.encounter.data.MobCatalog;
import com.elrevan.spiral_abyss.encounter.data.MobCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class WaveSpawner {
    public static final String RUN_TAG = "spiral_abyss_run";
    public static final String DAMAGE_TAG = "spiral_abyss_damage_scale";
    /**
     * RUN_TAG holds runId, DAMAGE_TAG is written by WaveScaling, and BOSS_TAG is true only for
     * BOSS category entries.
     */
    public static final String BOSS_TAG = "spiral_abyss_wave_boss";

    public List<Mob> spawn(ServerLevel level, Vec3 center, ServerPlayer target, List<FloorDefinition.Enemy> composition, UUID runId, WaveEquipment equipment, int floor, double partyScale, MobCatalog.ScalingSnapshot scaling) {
        // endlessWave 0 selects the floor scaling path.
        return spawn(level, center, target, composition, runId, equipment, floor, partyScale, scaling, 0);
    }

    public List<Mob> spawn(ServerLevel level, Vec3 center, ServerPlayer target, List<FloorDefinition.Enemy> composition, UUID runId, WaveEquipment equipment, int floor, double partyScale, MobCatalog.ScalingSnapshot scaling, int endlessWave) {
        var created = new ArrayList<Mob>();
        try {
            for (var entry : composition) {
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(entry.id());
                for (int i = 0; i < entry.count(); i++) {
                    var mob = type == null ? null : type.m_20615_(level);
                    // An unknown id or a non-Mob entity aborts the wave; a created non-Mob is
                    // discarded here because it never enters created.
                    if (!(mob instanceof Mob spawned)) {
                        if (mob != null) mob.m_146870_();
                        throw new IllegalArgumentException(entry.id() + " is not a summonable Mob");
                    }
                    // The mob joins created before any setup, so rollback also covers mobs that
                    // fail mid-setup.
                    created.add(spawned);

                    spawned.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0F, 0F);
                    // Zombies are finalized as adults without a chicken jockey.
                    SpawnGroupData data = spawned instanceof Zombie ? new Zombie.ZombieGroupData(false, false) : null;
                    spawned.m_6518_(level, level.m_6436_(BlockPos.m_274446_(center)), MobSpawnType.COMMAND, data, null);
                    if (spawned instanceof Slime slime && entry.category() != null) {
                        // Fodder slimes get size 1 or 2 and common slimes size 4; other categories
                        // keep the size finalization chose.
                        if (entry.category() == MobCategory.FODDER_MOB) slime.m_7839_(1 + level.f_46441_.m_188503_(2), true);
                        else if (entry.category() == MobCategory.COMMON_MOB) slime.m_7839_(4, true);
                    }
                    // Piglin-family mobs must not zombify outside the Nether, and piglins spawn as adults.
                    if (spawned instanceof AbstractPiglin abstractPiglin) abstractPiglin.m_34670_(true);
                    if (spawned instanceof Piglin piglin) piglin.m_6863_(false);
                    equipment.apply(spawned);
                    DragonArena.prepare(spawned, center);
                    new ArrayList<>(spawned.m_20197_()).forEach(Entity::m_146870_);

                    spawned.m_8127_();
                    spawned.m_21530_();
                    spawned.getPersistentData().m_128362_(RUN_TAG, runId);
                    spawned.getPersistentData().m_128379_(BOSS_TAG, entry.category() == MobCategory.BOSS);
                    // A positive endlessWave uses the endless formulas and ignores floor and the
                    // scaling snapshot.
                    if (endlessWave > 0) WaveScaling.applyEndless(spawned, endlessWave, entry.category(), partyScale);
                    else WaveScaling.apply(spawned, floor, entry.category(), entry.id(), partyScale, scaling);
                    if (!place(level, spawned, center)) {
                        throw new IllegalStateException("No safe spawn position for " + entry.id());
                    }
                    spawned.m_6710_(target);
                    // A rejected add throws, which triggers the rollback of every mob in created.
                    if (!level.m_7967_(spawned)) throw new IllegalStateException("Spawn rejected for " + entry.id());
                    WaveAllies.add(spawned);
                }
            }
            return List.copyOf(created);
        } catch (RuntimeException ex) {
            created.forEach(mob -> {WaveAllies.remove(mob); mob.m_146870_();});
            throw ex;
        }
    }

    /**
     * Returns true when the mob ends at a usable position; false only after every attempt fails,
     * which spawn turns into an exception.
     */
    public boolean place(ServerLevel level, Mob mob, Vec3 center) {
        var environment = BossEnvironmentCatalog.get(ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_()));
        // Centered environment mobs go exactly to center and succeed only inside the world border
        // and when m_45786_ passes, with no fallback search.
        if (environment != null && environment.centered()) {
            level.m_46745_(BlockPos.m_274446_(center));
            mob.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0F, 0F);
            return level.m_6857_().m_61935_(mob.m_20191_()) && level.m_45786_(mob);
        }
        if (mob instanceof EnderDragon) {
            level.m_46745_(BlockPos.m_274446_(center));
            // The ender dragon is placed 20 blocks above center with a random yaw.
            mob.m_7678_(center.f_82479_, center.f_82480_ + 20D, center.f_82481_, level.f_46441_.m_188501_() * 360F, 0F);
            return level.m_6857_().m_61935_(mob.m_20191_()) && level.m_45786_(mob);
        }
        // Up to 80 random tries on a ring 5 to 17 blocks from center at the center's height; e.g.
        // a distance roll of 0.5 gives 5 + 6 = 11 blocks.
        for (int attempt = 0; attempt < 80; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2D;
            double distance = 5D + level.f_46441_.m_188500_() * 12D;
            double x = center.f_82479_ + Math.cos(angle) * distance;
            double z = center.f_82481_ + Math.sin(angle) * distance;
            var foot = BlockPos.m_274561_(x, center.f_82480_, z);
            level.m_46745_(foot);
            mob.m_7678_(x, center.f_82480_, z, level.f_46441_.m_188501_() * 360F, 0F);
            // A spot is accepted only inside the world border, above a block passing m_60804_,
            // with m_45786_ passing and m_46855_ false for the mob's box.
            if (level.m_6857_().m_61935_(mob.m_20191_())
                    && level.m_8055_(foot.m_7495_()).m_60804_(level, foot.m_7495_())
                    && level.m_45786_(mob)
                    && !level.m_46855_(mob.m_20191_())) return true;
        }
        return false;
    }
}
