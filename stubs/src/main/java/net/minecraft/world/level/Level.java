// Stand-in for Minecraft's Level (host API): only what spiral_abyss calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public final boolean f_46443_;
    /**
     * Seeded with 0, so every run draws the same numbers; Minecraft's level random is unseeded.
     */
    public final RandomSource f_46441_ = RandomSource.m_216335_(0L);
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final WorldBorder border = new WorldBorder();
    private final Difficulty difficulty = Difficulty.NORMAL;
    private long gameTime;
    private float rainLevel;
    private float thunderLevel;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    public MinecraftServer m_7654_() {
        return null;
    }

    public long m_46467_() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public Difficulty m_46791_() {
        return difficulty;
    }

    public void m_46734_(float rainLevel) {
        this.rainLevel = rainLevel;
    }

    public void m_46707_(float thunderLevel) {
        this.thunderLevel = thunderLevel;
    }

    public WorldBorder m_6857_() {
        return border;
    }

    /**
     * Fixed overworld limits for every dimension; Minecraft reads them from the dimension type.
     */
    public int m_141937_() {
        return -64;
    }

    public int m_151558_() {
        return 320;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Positions outside the height limits read as air here, where Minecraft returns void air.
        return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    public BlockState storeBlock(BlockPos pos, BlockState state) {
        BlockState old = m_8055_(pos);
        if (state.m_60713_(Blocks.f_50016_)) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        return old;
    }

    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    private boolean setBlock(BlockPos pos, BlockState state, int flags, int depth) {
        if (pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_()) {
            return false;
        }
        BlockState old = m_46745_(pos).m_6978_(pos, state, (flags & 64) != 0);
        if (old == null) {
            return false;
        }
        // Only neighbour shape updates run, with flag 1 cleared; Minecraft also notifies
        // neighbours under flag 1 and clears flag 32.
        if ((flags & 16) == 0 && depth > 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighborPos = pos.m_121945_(direction);
                BlockState neighbor = m_8055_(neighborPos);
                BlockState updated = neighbor.m_60734_().m_7417_(neighbor, direction.m_122424_(), state, this, neighborPos, pos.m_7949_());
                if (updated != neighbor) {
                    setBlock(neighborPos, updated, flags & ~1, depth - 1);
                }
            }
        }
        return true;
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void addBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.m_58899_(), blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        blockEntities.remove(pos);
    }

    protected Collection<BlockEntity> blockEntities() {
        return List.copyOf(blockEntities.values());
    }

    public LevelChunk m_6325_(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.m_45589_(x, z), key -> new LevelChunk(this, new ChunkPos(x, z)));
    }

    public LevelChunk m_46745_(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public boolean m_46805_(BlockPos pos) {
        return true;
    }

    public boolean m_46832_(BlockPos from, BlockPos to) {
        return true;
    }

    /**
     * This and the sound, block-update and level-event calls below do nothing here.
     */
    @Override
    public void m_186469_(BlockPos pos, Fluid fluid, int delay) {
    }

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void m_5898_(Player player, int type, BlockPos pos, int data) {
    }

    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entities.containsKey(entity.m_20148_())) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        if (entities.remove(entity.m_20148_(), entity)) {
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    protected void purgeRemoved() {
        for (Entity entity : List.copyOf(entities.values())) {
            if (entity.m_213877_() || entity.m_9236_() != this) {
                removeEntity(entity);
            }
        }
    }

    protected List<Entity> liveEntities() {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (!entity.m_213877_()) {
                result.add(entity);
            }
        }
        return result;
    }

    public abstract List<? extends Player> m_6907_();

    public Player m_45930_(Entity entity, double distance) {
        Player nearest = null;
        double best = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player player : m_6907_()) {
            double d = player.m_20280_(entity);
            if (!player.m_5833_() && d < best) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity != except && entity.m_20191_().m_82381_(box) && filter.test(entity)) {
                result.add(entity);
            }
        }
        return result;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> result = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (type.isInstance(entity) && entity.m_20191_().m_82381_(box) && filter.test(type.cast(entity))) {
                result.add(type.cast(entity));
            }
        }
        return result;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> true);
    }

    /**
     * Only block collision shapes are tested; Minecraft also fails on other entities' collision
     * boxes and the world border.
     */
    public boolean m_45756_(Entity entity, AABB box) {
        for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_),
                BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))) {
            BlockState state = m_8055_(pos);
            if (state.m_60795_()) {
                continue;
            }
            boolean[] hit = {false};
            state.m_60812_(this, pos).m_83286_((x1, y1, z1, x2, y2, z2) -> hit[0] |= new AABB(x1, y1, z1, x2, y2, z2).m_82338_(pos).m_82381_(box));
            if (hit[0]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The max corner is floored and included, so a box ending exactly at x = 2.0 also scans column
     * 2, which Minecraft's ceiling-exclusive bound skips.
     */
    public boolean m_46855_(AABB box) {
        for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_),
                BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))) {
            if (!m_6425_(pos).m_76178_()) {
                return true;
            }
        }
        return false;
    }

    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from();
        Vec3 step = context.to().m_82546_(from);
        // Samples every 0.05 blocks (1-block ray: 20 steps, 21 points), so thinner shapes can be
        // missed; Minecraft walks each crossed block exactly.
        int steps = Math.max(1, (int) Math.ceil(step.m_82553_() / 0.05));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.m_82549_(step.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274446_(point);
            boolean[] inside = {false};
            BlockState state = m_8055_(pos);
            (context.block() == ClipContext.Block.OUTLINE ? state.getShape(this, pos) : state.m_60812_(this, pos)).m_83286_((x1, y1, z1, x2, y2, z2) -> inside[0] |=
                    point.f_82479_ >= pos.m_123341_() + x1 && point.f_82479_ < pos.m_123341_() + x2
                    && point.f_82480_ >= pos.m_123342_() + y1 && point.f_82480_ < pos.m_123342_() + y2
                    && point.f_82481_ >= pos.m_123343_() + z1 && point.f_82481_ < pos.m_123343_() + z2);
            if (inside[0]) {
                return new BlockHitResult(point, false);
            }
        }
        return new BlockHitResult(context.to(), true);
    }

    public boolean m_45786_(Entity entity) {
        // Any living entity overlapping counts; Minecraft counts only entities that block building
        // and skips those riding the same vehicle.
        return m_6249_(entity, entity.m_20191_(), other -> other.m_6084_()).isEmpty();
    }
}
