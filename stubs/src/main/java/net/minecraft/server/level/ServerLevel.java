// Stand-in for Minecraft's ServerLevel (host API): only what spiral_abyss calls.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final LongSet forcedChunks = new LongOpenHashSet();
    private final DimensionDataStorage dataStorage;
    private BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage dataStorage) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    @Override
    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance(m_46791_(), m_46467_());
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public StructureTemplateManager m_215082_() {
        return server.getStructureManager();
    }

    /**
     * Always null in this stub, even for the End, where Minecraft returns the dragon fight.
     */
    public EndDragonFight m_8586_() {
        return null;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public Iterable<Entity> m_8583_() {
        return liveEntities();
    }

    public Entity m_8791_(UUID id) {
        Entity entity = entities.get(id);
        return entity == null || entity.m_213877_() ? null : entity;
    }

    /**
     * Always true here; Minecraft checks that the chunk is loaded and entity-ticking.
     */
    public boolean m_143319_(long chunk) {
        return true;
    }

    public LongSet m_8902_() {
        return LongSet.of(forcedChunks.toLongArray());
    }

    public boolean m_8602_(int x, int z, boolean forced) {
        long key = ChunkPos.m_45589_(x, z);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    public BlockPos m_220360_() {
        return sharedSpawnPos;
    }

    /**
     * The heightmap type is ignored: the stub scans down from the top for the first block with a
     * collision shape or fluid and returns the position above it.
     */
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            BlockPos at = new BlockPos(pos.m_123341_(), y, pos.m_123343_());
            BlockState state = m_8055_(at);
            if (!state.m_60812_(this, at).m_83281_() || !state.m_60819_().m_76178_()) {
                return at.m_7494_();
            }
        }
        return new BlockPos(pos.m_123341_(), m_141937_(), pos.m_123343_());
    }

    /**
     * Sends nothing and returns 0; Minecraft sends the particles to nearby players and returns how
     * many received them.
     */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return 0;
    }

    public void tick() {
        setGameTime(m_46467_() + 1);
        for (BlockEntity blockEntity : blockEntities()) {
            tickBlockEntity(blockEntity);
        }
        for (Entity entity : liveEntities()) {
            if (!entity.m_213877_()) {
                entity.m_8119_();
            }
            if (entity instanceof ServerPlayer player && player.m_6084_() && !player.m_5833_() && player.m_9236_() == this) {
                m_45976_(ItemEntity.class, player.m_20191_().m_82377_(1.0, 0.5, 1.0)).forEach(item -> item.m_6123_(player));
            }
            if (!entity.m_213877_() && entity.m_9236_() == this) {
                checkInsideBlocks(entity);
            }
        }
        purgeRemoved();
    }

    private void checkInsideBlocks(Entity entity) {
        AABB box = entity.m_20191_();
        for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_ + 1.0E-7, box.f_82289_ + 1.0E-7, box.f_82290_ + 1.0E-7),
                BlockPos.m_274561_(box.f_82291_ - 1.0E-7, box.f_82292_ - 1.0E-7, box.f_82293_ - 1.0E-7))) {
            BlockState state = m_8055_(pos);
            if (!state.m_60795_()) {
                state.m_60734_().m_7892_(state, this, pos.m_7949_(), entity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockState state = blockEntity.m_58900_();
        if (m_7702_(blockEntity.m_58899_()) != blockEntity || !(state.m_60734_() instanceof EntityBlock block)) {
            return;
        }
        BlockEntityTicker<T> ticker = block.m_142354_(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) {
            ticker.tick(this, blockEntity.m_58899_(), state, blockEntity);
        }
    }
}
