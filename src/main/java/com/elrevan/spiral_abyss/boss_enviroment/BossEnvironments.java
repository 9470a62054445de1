/*
 * Grows and later retracts boss-specific terrain in the Abyss arena. begin builds, for each boss
 * mob whose type has a catalogue profile, a sorted list of placements made of random patches plus
 * pillar columns. tick spreads those placements evenly over the profile's tick count, then adds
 * catalogue blocks, repositions actors, spawns entities and puts crystals on finished pillars.
 * Every block write goes through a TerrainLayers keyed by the boss UUID. Once a boss is defeated
 * or no longer loaded here, its effect retracts over CLEANUP_TICKS ticks, and begin refuses to
 * start while any effect is still retracting.
 */
package com.elrevan.spiral_abyss.boss_enviroment;

import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.mojang.logging.LogUtils;
import com.elrevan.spiral_abyss.encounter.DragonArena;
import com.elrevan.spiral_abyss.world.AbyssDimension;
import com.elrevan.spiral_abyss.world.ArenaBounds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public final class BossEnvironments {
    /**
     * Persistent-data keys written on each spawned crystal: the owning boss UUID and that boss's
     * run id.
     */
    public static final String CRYSTAL_OWNER = "spiral_abyss_crystal_owner";
    public static final String CRYSTAL_RUN = "spiral_abyss_crystal_run";
    public static final int CLEANUP_TICKS = 100;
    private final ServerLevel level;
    private final ArenaBounds bounds;
    private final UUID host;
    /**
     * Layered record of every block this class changed, per boss UUID, so removing one boss's
     * layer restores what lay beneath.
     */
    private final TerrainLayers<BlockPos, BlockState> terrain;
    /**
     * Effects keyed by boss UUID; insertion order fixes the order in which tick processes bosses.
     */
    private final Map<UUID, Effect> effects = new LinkedHashMap<>();

    /**
     * One pillar: base sits at the arena center's height, height counts blocks upward, and
     * dragonShape selects the 5x5-minus-corners footprint instead of 3x3.
     */
    private record Column(BlockPos base, int height, BlockState state, boolean crystals, boolean dragonShape) {}

    /**
     * Per-boss state. cursor indexes plan during growth; cleanupTicks stays -1 while active and
     * counts up from 0 during retraction, with cleanupCursor indexing retract; placed holds only
     * positions actually written.
     */
    private static final class Effect {
        final Mob boss;
        final BossEnvironmentCatalog.Profile profile;
        final List<BossTerrainPlan.Placement> plan;
        final List<Column> columns;
        final Set<BlockPos> placed = new LinkedHashSet<>();
        /**
         * Maps both halves of a placed double plant to its lower half, so removing either position
         * removes the pair.
         */
        final Map<BlockPos, BlockPos> plantBases = new HashMap<>();
        final List<EndCrystal> crystals = new ArrayList<>();
        final BossPlacedEntities entities = new BossPlacedEntities();
        BossWater water;
        List<BlockPos> retract = List.of();
        int cursor;
        int ticks;
        int cleanupTicks = -1;
        int cleanupCursor;

        Effect(Mob boss, BossEnvironmentCatalog.Profile profile, List<BossTerrainPlan.Placement> plan, List<Column> columns) {
            this.boss = boss;
            this.profile = profile;
            this.plan = plan;
            this.columns = columns;
        }
    }

    public BossEnvironments(ServerLevel level, ArenaBounds bounds, UUID host) {
        // Only the Abyss level is accepted; any other level fails at construction.
        if (!level.m_46472_().equals(AbyssDimension.LEVEL)) throw new IllegalArgumentException("Boss environment requires the Abyss");
        this.level = level;
        this.bounds = bounds;
        this.host = host;
        // Terrain writes use flag value 18 when either the new state or the block being replaced
        // is a double plant, and 3 otherwise.
        terrain = new TerrainLayers<>(level::m_8055_, (pos, state) -> {
            boolean plant = state.m_60734_() instanceof DoublePlantBlock || level.m_8055_(pos).m_60734_() instanceof DoublePlantBlock;
            level.m_7731_(pos, state, plant ? 18 : 3);
        });
    }

    /**
     * True for any position held in a terrain layer or inside any effect's water volume.
     */
    public boolean protects(BlockPos pos) {
        return terrain.contains(pos) || effects.values().stream().anyMatch(effect -> effect.water != null && effect.water.contains(pos));
    }
    public boolean ownsPlacement(Entity entity) {
        // Entities are owned only while their effect is still active, not once it is retracting.
        return entity.m_9236_() == level && effects.values().stream().anyMatch(effect -> effect.cleanupTicks < 0 && effect.entities.owns(entity));
    }
    public double waterSurface() {
        // Reports 80 once some depth-15 effect has fully grown and is not retracting, otherwise 0.
        return effects.values().stream().anyMatch(effect -> effect.profile.waterDepth() == 15 && effect.ticks >= effect.profile.ticks() && effect.cleanupTicks < 0) ? 80 : 0;
    }
    public int changedBlocks() { return terrain.size(); }
    public int activeBosses() { return effects.size(); }
    public boolean cleaning() { return effects.values().stream().anyMatch(effect -> effect.cleanupTicks >= 0); }
    public boolean ownsCrystal(Entity entity) {
        // Requires an owner tag, a tracked and active owning effect, and this exact crystal UUID
        // in that effect's list.
        if (!(entity instanceof EndCrystal crystal) || !crystal.getPersistentData().m_128403_(CRYSTAL_OWNER)) return false;
        Effect effect = effects.get(crystal.getPersistentData().m_128342_(CRYSTAL_OWNER));
        return effect != null && effect.cleanupTicks < 0 && effect.crystals.stream().anyMatch(owned -> owned.m_20148_().equals(crystal.m_20148_()));
    }
    public static boolean crystalFor(EndCrystal crystal, EnderDragon dragon) {
        // Matches only a crystal that is not removed, names this dragon as owner and carries the
        // same run id as the dragon; a missing run tag on either side gives false.
        CompoundTag data = crystal.getPersistentData();
        return !crystal.m_213877_() && data.m_128403_(CRYSTAL_OWNER)
                && data.m_128342_(CRYSTAL_OWNER).equals(dragon.m_20148_())
                && data.m_128403_(CRYSTAL_RUN)
                && dragon.getPersistentData().m_128403_("spiral_abyss_run")
                && data.m_128342_(CRYSTAL_RUN).equals(dragon.getPersistentData().m_128342_("spiral_abyss_run"));
    }

    public void begin(Collection<? extends Mob> mobs) {
        // Overlapping a new build with a retraction is refused outright.
        if (cleaning()) throw new IllegalStateException("Previous boss terrain is still retracting");
        BlockPos center = BlockPos.m_274446_(bounds.center());
        for (Mob mob : mobs) {
            BossEnvironmentCatalog.Profile profile = BossEnvironmentCatalog.get(ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_()));
            // Mobs without a profile, or already tracked, are skipped; calling begin again never
            // duplicates an effect.
            if (profile == null || effects.containsKey(mob.m_20148_())) continue;
            List<BossTerrainPlan.Placement> plan = new ArrayList<>(BossTerrainPlan.patches(profile, center, level.f_46441_));
            // Drop placements whose column is already occupied at arena floor level by foreign blocks.
            plan.removeIf(placement -> {
                // The column is tested at the center's height; a position already in a terrain
                // layer counts as free, so one boss may build over another's blocks.
                BlockPos base = new BlockPos(placement.pos().m_123341_(), center.m_123342_(), placement.pos().m_123343_());
                return !level.m_46859_(base) && !terrain.contains(base);
            });
            // May throw when no pillar site is found; effects for mobs handled earlier in the loop
            // stay registered.
            List<Column> columns = columns(profile, center, mob instanceof EnderDragon);
            // Patch placements in any pillar's footprint are dropped at every height, so pillar
            // blocks alone fill those cells.
            plan.removeIf(placement -> columns.stream().anyMatch(candidate -> pillarCell(candidate, placement.pos().m_123341_() - candidate.base().m_123341_(), placement.pos().m_123343_() - candidate.base().m_123343_())));
            // Adds every footprint cell for y from 0 to height - 1 at priority 2; a 3x3 pillar of
            // height 20 adds 180 placements.
            for (Column column : columns) for (int y = 0; y < column.height(); y++) for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++)
                if (pillarCell(column, x, z)) plan.add(new BossTerrainPlan.Placement(column.base().m_7918_(x, y, z), column.state(), 2));
            // Sorting by radial distance then height makes growth spread outward and build upward;
            // pillar cells share their base's distance, so a pillar rises as one unit.
            plan.sort(Comparator.comparingDouble((BossTerrainPlan.Placement placement) -> radialOrder(placement.pos(), columns, center)).thenComparingInt(placement -> placement.pos().m_123342_()));
            Effect effect = new Effect(mob, profile, List.copyOf(plan), columns);
            if (profile.waterDepth() > 0) effect.water = new BossWater(level, center, profile.waterDepth());
            effects.put(mob.m_20148_(), effect);
        }
    }

    /**
     * Picks a column count in the spec's inclusive range and spaces them evenly around a random
     * rotation, each angle jittered by up to 0.4 radians either way.
     */
    private List<Column> columns(BossEnvironmentCatalog.Profile profile, BlockPos center, boolean dragonShape) {
        BossEnvironmentCatalog.Pillars spec = profile.pillars();
        // Dragons with no pillar spec still get a built-in one.
        if (spec == null && dragonShape) spec = new BossEnvironmentCatalog.Pillars(Blocks.f_50080_.m_49966_(), 4, 5, 18, 26, true);
        if (spec == null) return List.of();
        int count = spec.minimum() + level.f_46441_.m_188503_(spec.maximum() - spec.minimum() + 1);
        double rotation = level.f_46441_.m_188500_() * Math.PI * 2;
        List<Column> result = new ArrayList<>();
        for (int index = 0; index < count; index++) {
            Column chosen = null;
            for (int attempt = 0; attempt < 80 && chosen == null; attempt++) {
                double angle = rotation + index * Math.PI * 2 / count + (level.f_46441_.m_188500_() - 0.5) * 0.8;
                // The ring radius is min(21, profile radius - 7) plus up to 5; a profile radius of
                // 30 gives 21 to just under 26.
                double radius = Math.min(21, profile.radius() - 7) + level.f_46441_.m_188500_() * 5;
                BlockPos base = center.m_7918_((int) Math.round(Math.cos(angle) * radius), 0, (int) Math.round(Math.sin(angle) * radius));
                int height = spec.minHeight() + level.f_46441_.m_188503_(spec.maxHeight() - spec.minHeight() + 1);
                // A base is rejected if its squared distance to an existing base is under 36, i.e.
                // closer than 6 blocks, or if its footprint is not clear.
                if (!result.stream().anyMatch(other -> other.base().m_123331_(base) < 36) && clearColumn(base, height, center, dragonShape))
                    chosen = new Column(base, height, spec.block(), spec.crystals(), dragonShape);
            }
            // After 80 failed attempts for one column the whole build fails rather than placing
            // fewer pillars.
            if (chosen == null) throw new IllegalStateException("No safe position for boss environment pillar " + (index + 1));
            result.add(chosen);
        }
        return List.copyOf(result);
    }
    /**
     * Pillar cells take their column base's distance to the center; other positions use their own.
     */
    private static double radialOrder(BlockPos pos, List<Column> columns, BlockPos center) {
        for (Column column : columns) if (pillarCell(column, pos.m_123341_() - column.base().m_123341_(), pos.m_123343_() - column.base().m_123343_())) return BossTerrainPlan.distance(column.base(), center);
        return BossTerrainPlan.distance(pos, center);
    }
    private static boolean pillarCell(Column column, int x, int z) {
        return column.dragonShape() ? dragonPillarCell(x, z) : Math.abs(x) <= 1 && Math.abs(z) <= 1;
    }
    static boolean dragonPillarCell(int x, int z) {
        // 5x5 square minus its four corners, 21 cells.
        return Math.abs(x) <= 2 && Math.abs(z) <= 2 && (Math.abs(x) != 2 || Math.abs(z) != 2);
    }
    /**
     * Each footprint cell must be outside the plan's reserved area, rest on a non-air block, and
     * be empty or terrain-held with no block entity from the base up to height + 1, leaving a free
     * block above the top.
     */
    private boolean clearColumn(BlockPos base, int height, BlockPos center, boolean dragonShape) {
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            if (dragonShape ? !dragonPillarCell(x, z) : Math.abs(x) > 1 || Math.abs(z) > 1) continue;
            if (BossTerrainPlan.reserved(base.m_123341_() + x - center.m_123341_(), base.m_123343_() + z - center.m_123343_())
                    || level.m_8055_(base.m_7918_(x, -1, z)).m_60795_()) return false;
            for (int y = 0; y <= height + 1; y++) {
                BlockPos pos = base.m_7918_(x, y, z);
                if ((!level.m_46859_(pos) && !terrain.contains(pos)) || level.m_7702_(pos) != null) return false;
            }
        }
        return true;
    }

    public void tick() {
        // Iterates over a copy because finished retractions remove entries from effects inside the
        // loop.
        for (Effect effect : List.copyOf(effects.values())) {
            Mob boss = effect.boss;
            // Retraction starts when the boss is defeated, has left this level, or is not the
            // entity this level holds for its UUID.
            if (effect.cleanupTicks < 0 && (DragonArena.defeated(boss) || boss.m_9236_() != level || level.m_8791_(boss.m_20148_()) != boss)) retract(effect);
            if (effect.cleanupTicks >= 0) {
                effect.cleanupTicks++;
                // Removal keeps pace with elapsed time: 500 positions at cleanup tick 30 gives
                // ceil(150) = 150 removed so far, and tick 100 reaches all 500.
                int target = (int) Math.ceil(effect.retract.size() * Math.min(effect.cleanupTicks, CLEANUP_TICKS) / (double) CLEANUP_TICKS);
                while (effect.cleanupCursor < target) {
                    BlockPos pos = effect.retract.get(effect.cleanupCursor++);
                    particles(pos, level.m_8055_(pos));
                    removePlacement(effect, pos);
                }
                if (effect.water != null) effect.water.retract(effect.cleanupTicks, CLEANUP_TICKS);
                // After the last cleanup tick any remaining layer for the boss is dropped along
                // with the effect.
                if (effect.cleanupTicks >= CLEANUP_TICKS) { terrain.remove(boss.m_20148_()); effects.remove(boss.m_20148_()); }
                continue;
            }
            // Placed entities keep ticking after growth has finished, for as long as the effect is
            // active.
            effect.entities.tick(level, bounds, effect.profile.waterDepth() == 15);
            if (effect.ticks >= effect.profile.ticks()) continue;
            effect.ticks++;
            // Ceiling division makes the last tick reach the full plan: 900 placements over 60
            // ticks gives 15 after tick 1 and 900 at tick 60.
            int target = (int) Math.ceil((double) (effect.plan.size() * effect.ticks) / effect.profile.ticks());
            while (effect.cursor < target) place(effect, effect.plan.get(effect.cursor++));
            if (effect.water != null) effect.water.grow(effect.ticks, effect.profile.ticks());
            if (effect.ticks == effect.profile.ticks()) {
                finishPlacement(effect);
                for (Column column : effect.columns) crystal(effect, column);
            }
        }
    }
    /**
     * Runs once, on the final growth tick. Centered and depth-15 profiles move the boss to the
     * surface at the arena center, throwing if that spot collides, then stop its navigation and
     * clear its velocity and fall distance.
     */
    private void finishPlacement(Effect effect) {
        placeBlocks(effect);
        boolean halfWater = effect.profile.waterDepth() == 15;
        if (effect.profile.centered() || halfWater) {
            Vec3 destination = BossPlacedEntities.surface(level, bounds.center(), halfWater);
            Mob boss = effect.boss;
            AABB moved = boss.m_20191_().m_82383_(destination.m_82546_(boss.m_20182_()));
            if (!level.m_45756_(boss, moved)) throw new IllegalStateException("Boss environment center is obstructed");
            boss.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
            boss.m_21573_().m_26573_(); boss.m_20256_(Vec3.f_82478_); boss.f_19789_ = 0;
        }
        // Players within 30 blocks of the center horizontally and below y 80 go to y 80, or to the
        // entrance surface if that collides; players with no free destination stay put.
        if (halfWater) for (ServerPlayer player : level.m_6907_()) {
            if (Math.abs(player.m_20185_() - bounds.center().f_82479_) > 30 || Math.abs(player.m_20189_() - bounds.center().f_82481_) > 30 || player.m_20186_() >= 80) continue;
            Vec3 destination = new Vec3(player.m_20185_(), 80, player.m_20189_());
            if (!level.m_45756_(player, player.m_20191_().m_82383_(destination.m_82546_(player.m_20182_())))) destination = BossPlacedEntities.surface(level, bounds.entrance(), true);
            if (!level.m_45756_(player, player.m_20191_().m_82383_(destination.m_82546_(player.m_20182_())))) continue;
            player.m_8127_();
            player.f_8906_.m_9774_(destination.f_82479_, destination.f_82480_, destination.f_82481_, player.m_146908_(), player.m_146909_());
            player.m_20256_(Vec3.f_82478_); player.f_19789_ = 0;
        }
        effect.entities.spawn(level, bounds, host, effect.boss, effect.profile);
    }

    /**
     * For each catalogue entry, an unparseable block id is logged and skipped. Up to 256
     * candidates around the entry's anchor are snapped to the surface and kept only if within 29.5
     * blocks of the center, unused, below y 118, empty or in this effect's water, and survivable
     * there.
     */
    private void placeBlocks(Effect effect) {
        Set<BlockPos> used = new HashSet<>();
        for (EnvironmentPlacements.Entry entry : effect.profile.blocks()) {
            BlockState state;
            try { state = BossEnvironmentCatalog.block(new JsonPrimitive(entry.id().toString())); }
            catch (JsonParseException ex) { LogUtils.getLogger().warn("Skipping environment block {}: {}", entry.id(), ex.getMessage()); continue; }
            Vec3 anchor = entry.position().resolve(bounds.center(), 0.5);
            int placed = 0;
            for (int attempt = 0; attempt < 256 && placed < entry.count(); attempt++) {
                Vec3 point = BossPlacedEntities.candidate(anchor, attempt, 1);
                if (Math.abs(point.f_82479_ - bounds.center().f_82479_) > 29.5 || Math.abs(point.f_82481_ - bounds.center().f_82481_) > 29.5) continue;
                point = BossPlacedEntities.surface(level, point, effect.profile.waterDepth() == 15);
                BlockPos pos = BlockPos.m_274561_(point.f_82479_, Math.ceil(point.f_82480_), point.f_82481_);
                if (used.contains(pos) || Math.abs(pos.m_123341_() + .5 - bounds.center().f_82479_) > 29.5 || Math.abs(pos.m_123343_() + .5 - bounds.center().f_82481_) > 29.5 || pos.m_123342_() >= 118) continue;
                if (!(level.m_46859_(pos) || (effect.water != null && effect.water.contains(pos))) || !state.m_60710_(level, pos)) continue;
                // Priority 0 lets makeRoom lift living entities out of the way instead of
                // refusing.
                if (!makeRoom(new BossTerrainPlan.Placement(pos, state, 0))) continue;
                terrain.put(effect.boss.m_20148_(), pos, state, 3);
                effect.placed.add(pos); used.add(pos); placed++;
            }
            // A shortfall is only logged; growth still finishes.
            if (placed != entry.count()) LogUtils.getLogger().warn("Placed {}/{} environment blocks for {}", placed, entry.count(), entry.id());
        }
    }
    /**
     * Skips positions below y 65, with a block entity, with air beneath, or where the state cannot
     * survive; the position must be empty, terrain-held or in this effect's water.
     */
    private void place(Effect effect, BossTerrainPlan.Placement placement) {
        BlockPos pos = placement.pos();
        if (pos.m_123342_() < 65 || level.m_7702_(pos) != null) return;
        if (!(level.m_46859_(pos) || terrain.contains(pos) || (effect.water != null && effect.water.contains(pos)))) return;
        if (level.m_8055_(pos.m_7495_()).m_60795_() || !placement.state().m_60710_(level, pos)) return;
        if (placement.state().m_60734_() instanceof DoublePlantBlock) { placePlant(effect, placement); return; }
        if (!makeRoom(placement)) return;
        terrain.put(effect.boss.m_20148_(), pos, placement.state(), placement.priority());
        effect.placed.add(pos);
        // cursor was already advanced past this placement, so particles appear on every eighth
        // placement.
        if ((effect.cursor & 7) == 0) particles(pos, placement.state());
    }
    /**
     * Both halves must be empty, the upper one below y 120 with no block entity, and no living
     * entity may stand in the two-block space; both halves are written in one call.
     */
    private void placePlant(Effect effect, BossTerrainPlan.Placement placement) {
        BlockPos lower = placement.pos(), upper = lower.m_7494_();
        if (!level.m_46859_(lower) || !level.m_46859_(upper) || level.m_7702_(upper) != null || upper.m_123342_() >= 120
                || !level.m_6443_(LivingEntity.class, new AABB(lower).m_82363_(0, 1, 0), LivingEntity::m_6084_).isEmpty()) return;
        BlockState lowerState = placement.state().m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.LOWER);
        BlockState upperState = lowerState.m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER);
        Map<BlockPos, BlockState> pair = new LinkedHashMap<>(); pair.put(lower, lowerState); pair.put(upper, upperState);
        effect.placed.addAll(pair.keySet()); effect.plantBases.put(lower, lower); effect.plantBases.put(upper, lower);
        terrain.putAll(effect.boss.m_20148_(), pair, placement.priority());
        if ((effect.cursor & 7) == 0) particles(lower, lowerState);
    }
    private void removePlacement(Effect effect, BlockPos pos) {
        BlockPos lower = effect.plantBases.get(pos);
        // Upper half goes before lower, whichever half was asked for.
        if (lower != null) { terrain.remove(effect.boss.m_20148_(), lower.m_7494_()); terrain.remove(effect.boss.m_20148_(), lower); }
        else terrain.remove(effect.boss.m_20148_(), pos);
        // Water is restored at the freed position if this effect has a water volume.
        if (effect.water != null) effect.water.restore(pos);
    }
    /**
     * Returns true when nothing living is in the block. Only priority-0 placements may push
     * entities: each one under a solid shape is lifted to its top, by at most 1.1251 blocks. Every
     * lift is checked before anyone moves, so a single refusal leaves all entities untouched.
     */
    private boolean makeRoom(BossTerrainPlan.Placement placement) {
        BlockPos pos = placement.pos();
        List<LivingEntity> actors = level.m_6443_(LivingEntity.class, new AABB(pos), LivingEntity::m_6084_);
        if (actors.isEmpty()) return true;
        // This one block type with an empty collision shape is allowed whatever the priority.
        if (placement.state().m_60713_(Blocks.f_50125_) && placement.state().m_60812_(level, pos).m_83281_()) return true;
        if (placement.priority() != 0) return false;
        VoxelShape shape = placement.state().m_60812_(level, pos);
        if (shape.m_83281_()) return true;
        double top = pos.m_123342_() + shape.m_83297_(Direction.Axis.Y);
        Map<LivingEntity, Double> lifts = new LinkedHashMap<>();
        for (LivingEntity actor : actors) {
            // A full block at y 70 under feet at 70.0 gives top 71 and a lift of 1.0; entities
            // already at or above the top are left alone.
            double lift = top - actor.m_20191_().f_82289_; if (lift <= 0) continue;
            if (lift > 1.1251 || actor.m_20159_() || actor.m_20160_()) return false;
            AABB moved = actor.m_20191_().m_82386_(0, lift, 0);
            if (moved.f_82292_ > ArenaBounds.CEILING || !level.m_45756_(actor, moved)) return false;
            // Players may not be lifted out of the 30-block square around the center.
            if (actor instanceof ServerPlayer && (moved.f_82288_ < bounds.center().f_82479_ - 30 || moved.f_82291_ > bounds.center().f_82479_ + 30 || moved.f_82290_ < bounds.center().f_82481_ - 30 || moved.f_82293_ > bounds.center().f_82481_ + 30)) return false;
            lifts.put(actor, lift);
        }
        lifts.forEach((target, amount) -> {
            if (target instanceof ServerPlayer player) player.f_8906_.m_9774_(player.m_20185_(), player.m_20186_() + amount, player.m_20189_(), player.m_146908_(), player.m_146909_());
            else target.m_6034_(target.m_20185_(), target.m_20186_() + amount, target.m_20189_());
            target.f_19789_ = 0;
        });
        return true;
    }
    /**
     * Spawns a crystal only for crystal-bearing columns whose every cell was actually placed, with
     * no living entity within a block of the spot above the top.
     */
    private void crystal(Effect effect, Column column) {
        if (!column.crystals()) return;
        for (int y = 0; y < column.height(); y++) for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++)
            if (pillarCell(column, x, z) && !effect.placed.contains(column.base().m_7918_(x, y, z))) return;
        BlockPos top = column.base().m_6630_(column.height());
        if (!level.m_6443_(LivingEntity.class, new AABB(top).m_82400_(1), LivingEntity::m_6084_).isEmpty()) return;
        EndCrystal crystal = EntityType.f_20564_.m_20615_(level);
        if (crystal == null) throw new IllegalStateException("Unable to create arena healing crystal");
        crystal.m_7678_(top.m_123341_() + .5, top.m_123342_(), top.m_123343_() + .5, 0, 0);
        crystal.m_31056_(false);
        crystal.getPersistentData().m_128362_(CRYSTAL_OWNER, effect.boss.m_20148_());
        // The run id is copied from the boss, which crystalFor later compares against the dragon's
        // own tag.
        crystal.getPersistentData().m_128362_(CRYSTAL_RUN, effect.boss.getPersistentData().m_128342_("spiral_abyss_run"));
        crystal.getPersistentData().m_128362_("spiral_abyss_host", host);
        // The crystal is tracked before the spawn call, so a rejected spawn still leaves it listed
        // for discardCrystals.
        effect.crystals.add(crystal);
        if (!level.m_7967_(crystal)) throw new IllegalStateException("Arena crystal spawn rejected");
    }
    private void particles(BlockPos pos, BlockState state) {
        if (!state.m_60795_()) level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state), pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5, 2, .3, .2, .3, .03);
    }
    /**
     * Discards both the stored instance and, if different, the loaded entity with the same UUID
     * when it is a crystal tagged for this boss.
     */
    private void discardCrystals(Effect effect) {
        effect.crystals.forEach(crystal -> {
            Entity loaded = level.m_8791_(crystal.m_20148_());
            if (loaded instanceof EndCrystal && loaded.getPersistentData().m_128403_(CRYSTAL_OWNER) && effect.boss.m_20148_().equals(loaded.getPersistentData().m_128342_(CRYSTAL_OWNER))) loaded.m_146870_();
            crystal.m_146870_();
        });
        effect.crystals.clear();
    }
    private void retract(Effect effect) {
        discardCrystals(effect); effect.entities.clear(); effect.cleanupTicks = 0;
        BlockPos center = BlockPos.m_274446_(bounds.center());
        // Reversed order removes the outermost rings first and, within a ring, the highest blocks
        // first, the opposite of growth.
        effect.retract = effect.placed.stream().sorted(Comparator.comparingDouble((BlockPos pos) -> radialOrder(pos, effect.columns, center)).thenComparingInt(Vec3i::m_123342_).reversed()).toList();
    }
    /**
     * Immediate removal, top down by height so upper plant halves and stacked blocks go before
     * what supports them.
     */
    public void remove(UUID owner) {
        Effect effect = effects.remove(owner); if (effect == null) return;
        discardCrystals(effect); effect.entities.clear();
        effect.placed.stream().sorted(Comparator.comparingInt((BlockPos pos) -> pos.m_123342_()).reversed()).forEach(pos -> removePlacement(effect, pos));
        terrain.remove(owner); if (effect.water != null) effect.water.clear();
    }
    public void clear() {
        // Iterates over a copy of the keys because remove mutates effects.
        for (UUID owner : List.copyOf(effects.keySet())) remove(owner);
        terrain.clear();
    }
}
