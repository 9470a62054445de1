// Stand-in for Minecraft's LootDataManager (host API): only what spiral_abyss calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public class LootDataManager {
    private static final Set<ResourceLocation> VANILLA = Set.of(new ResourceLocation("chests/ancient_city"));
    private final Map<ResourceLocation, Optional<LootTable>> tables = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T m_278667_(LootDataId<T> id) {
        // Only loot tables are served; other data types give null here, where Minecraft also holds
        // predicates and item modifiers.
        if (id.type() != LootDataType.f_278413_) {
            return null;
        }
        return (T) tables.computeIfAbsent(id.location(), LootDataManager::load).orElse(null);
    }

    public LootTable m_278676_(ResourceLocation id) {
        LootTable table = m_278667_(new LootDataId<>(LootDataType.f_278413_, id));
        return table == null ? LootTable.EMPTY : table;
    }

    private static Optional<LootTable> load(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/" + LootDataType.f_278413_.directory() + "/" + id.m_135815_() + ".json";
        try (InputStream in = LootDataManager.class.getClassLoader().getResourceAsStream(path)) {
            // Without a file, only the listed id gets a table here, one with no pools that yields
            // nothing; Minecraft holds real content.
            if (in == null && !VANILLA.contains(id)) return Optional.empty();
            LootTable table = new LootTable(in == null ? new JsonObject() : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            table.lootTableId = id;
            return Optional.of(table);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read loot table " + id, e);
        }
    }
}
