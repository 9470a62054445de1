// Stand-in for Forge's ForgeRegistry (host API): only what spiral_abyss calls.
package net.minecraftforge.registries;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class ForgeRegistry<V> implements IForgeRegistry<V>, Registry<V> {
    private static final Map<ResourceKey<?>, ForgeRegistry<?>> BY_KEY = new LinkedHashMap<>();
    private final ResourceKey<? extends Registry<V>> key;
    private final String holder;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    private boolean loaded;

    public ForgeRegistry(ResourceKey<? extends Registry<V>> key, String holder, String defaultId) {
        this.key = key; this.holder = holder; this.defaultId = defaultId == null ? null : new ResourceLocation(defaultId);
        BY_KEY.put(key, this);
    }

    @SuppressWarnings("unchecked")
    public static <V> ForgeRegistry<V> of(ResourceKey<? extends Registry<? extends V>> key) {
        ForgeRegistries.BLOCKS.getClass();
        ForgeRegistry<?> found = BY_KEY.get(key);
        return (ForgeRegistry<V>) (found != null ? found : new ForgeRegistry<>((ResourceKey) key, null, null));
    }

    public static Collection<ForgeRegistry<?>> all() { return List.copyOf(BY_KEY.values()); }

    public ResourceKey<? extends Registry<V>> getRegistryKey() { return key; }

    /**
     * Runs once on first lookup to initialise the holder class, so entries its static initialisers
     * register appear only then; a class that cannot be found is ignored.
     */
    private void load() {
        if (loaded) return;
        loaded = true;
        if (holder == null) return;
        try {
            Class.forName(holder, true, ForgeRegistry.class.getClassLoader());
        } catch (ClassNotFoundException ignored) {
        }
    }

    public V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Override public V getValue(ResourceLocation id) {
        load();
        V value = byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }
    @Override public ResourceLocation getKey(V value) { load(); return byValue.get(value); }
    @Override public boolean containsKey(ResourceLocation id) { load(); return byId.containsKey(id); }
    @Override public Collection<V> getValues() { load(); return Collections.unmodifiableCollection(byId.values()); }
    @Override public Iterator<V> iterator() { return getValues().iterator(); }

    @Override public Optional<HolderSet.Named<V>> m_203431_(TagKey<V> tag) {
        List<Holder<V>> values = new ArrayList<>();
        return collect(tag.location(), values, new ArrayList<>()) ? Optional.of(new HolderSet.Named<>(values)) : Optional.empty();
    }

    /**
     * Tags come straight from classpath JSON, e.g. minecraft:logs in the block registry reads
     * data/minecraft/tags/blocks/logs.json; unregistered ids are skipped and a nested tag with no
     * file is ignored, where vanilla tag loading rejects a required missing entry.
     */
    private boolean collect(ResourceLocation tag, List<Holder<V>> out, List<ResourceLocation> seen) {
        if (seen.contains(tag)) return true;
        seen.add(tag);
        String path = "data/" + tag.m_135827_() + "/tags/" + key.m_135782_().m_135815_() + "s/" + tag.m_135815_() + ".json";
        InputStream in = ForgeRegistry.class.getClassLoader().getResourceAsStream(path);
        if (in == null) return false;
        try (var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values")) {
                String entry = element.isJsonObject() ? element.getAsJsonObject().get("id").getAsString() : element.getAsString();
                if (entry.startsWith("#")) {
                    collect(new ResourceLocation(entry.substring(1)), out, seen);
                } else {
                    V value = containsKey(new ResourceLocation(entry)) ? getValue(new ResourceLocation(entry)) : null;
                    if (value != null) out.add(() -> value);
                }
            }
            return true;
        } catch (Exception e) {
            throw new IllegalStateException("Invalid tag file " + path, e);
        }
    }
}
