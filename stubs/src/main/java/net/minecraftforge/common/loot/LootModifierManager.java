// Stand-in for Forge's LootModifierManager (host API): only what spiral_abyss calls.
package net.minecraftforge.common.loot;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class LootModifierManager implements PreparableReloadListener {
    private static List<IGlobalLootModifier> modifiers = List.of();

    public static List<IGlobalLootModifier> getAllLootMods() {
        return modifiers;
    }

    @Override
    public void reload(ResourceManager manager) {
        List<IGlobalLootModifier> loaded = new ArrayList<>();
        // Only one copy of the global list is read here, so entries from different packs are never
        // merged. Forge combines the lists from every pack and honours each list's replace flag.
        for (var entry : read(manager, new ResourceLocation("forge", "loot_modifiers/global_loot_modifiers.json")).getAsJsonArray("entries")) {
            ResourceLocation id = new ResourceLocation(entry.getAsString());
            try {
                JsonObject json = read(manager, new ResourceLocation(id.m_135827_(), "loot_modifiers/" + id.m_135815_() + ".json"));
                Codec<? extends IGlobalLootModifier> codec = ForgeRegistry.of(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS)
                        .getValue(new ResourceLocation(json.get("type").getAsString()));
                if (codec == null) throw new IllegalArgumentException("Unknown loot modifier type " + json.get("type"));
                loaded.add(codec.decode(json));
            } catch (Exception e) {
                LogUtils.getLogger().error("Could not decode loot modifier {}: {}", id, e.getMessage());
            }
        }
        modifiers = loaded;
    }

    private static JsonObject read(ResourceManager manager, ResourceLocation file) {
        try (Reader reader = manager.m_213713_(file).orElseThrow(() -> new IllegalArgumentException("Missing " + file)).m_215508_()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
