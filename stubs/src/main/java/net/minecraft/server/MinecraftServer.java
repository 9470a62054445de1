// Stand-in for Minecraft's MinecraftServer (host API): only what spiral_abyss calls.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.loot.LootDataManager;

public class MinecraftServer {
    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerScoreboard scoreboard = new ServerScoreboard();
    /**
     * RegistryAccess here is an empty anonymous object, so it offers no registries, unlike the
     * game's server, which exposes its loaded ones.
     */
    private final RegistryAccess registryAccess = new RegistryAccess() {
    };
    private final LootDataManager lootData = new LootDataManager();
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private int tickCount;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        createLevel(Level.f_46428_);
    }

    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        Path folder = dimension.equals(Level.f_46428_) ? worldFolder
                : worldFolder.resolve("dimensions").resolve(dimension.m_135782_().m_135827_()).resolve(dimension.m_135782_().m_135815_());
        return levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key, new DimensionDataStorage(folder.resolve("data"))));
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> m_129785_() {
        // Returns a copy, so creating a level mid-loop is allowed; Minecraft returns the live view
        // of its level map.
        return new ArrayList<>(levels.values());
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public ServerScoreboard m_129896_() {
        return scoreboard;
    }

    public RegistryAccess m_206579_() {
        return registryAccess;
    }

    public LootDataManager m_278653_() {
        return lootData;
    }

    public StructureTemplateManager getStructureManager() {
        return structureManager;
    }

    public int m_129921_() {
        return tickCount;
    }

    public void tick() {
        ++tickCount;
        for (ServerLevel level : m_129785_()) {
            level.tick();
        }
    }

    public void saveAll() {
        for (ServerLevel level : m_129785_()) {
            level.m_8895_().save();
        }
    }
}
