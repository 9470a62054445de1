// Stand-in for Minecraft's Deserializers (host API): only what spiral_abyss calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

public final class Deserializers {
    private Deserializers() {
    }

    public static GsonBuilder m_78800_() {
        // Registers only a raw-JSON LootTable adapter, unlike Minecraft's fuller builder.
        return new GsonBuilder()
                .registerTypeAdapter(LootTable.class, (JsonSerializer<LootTable>) (table, type, context) -> table.json().deepCopy())
                .registerTypeAdapter(LootTable.class, (JsonDeserializer<LootTable>) (json, type, context) -> new LootTable(json.getAsJsonObject()));
    }
}
