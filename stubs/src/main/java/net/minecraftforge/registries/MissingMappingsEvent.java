// Stand-in for Forge's MissingMappingsEvent (host API): only what spiral_abyss calls.
package net.minecraftforge.registries;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class MissingMappingsEvent extends Event {
    private final ResourceKey<? extends Registry<?>> key;
    private final List<Mapping<?>> mappings;

    public MissingMappingsEvent(ResourceKey<? extends Registry<?>> key, List<Mapping<?>> mappings) {
        this.key = key; this.mappings = mappings;
    }

    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> registryKey, String modId) {
        if (!registryKey.equals(key)) return List.of();
        return mappings.stream().filter(m -> m.key.m_135827_().equals(modId)).map(m -> (Mapping<T>) m).toList();
    }

    /**
     * Unlike Forge's Mapping, it offers no warn or fail action.
     */
    public static class Mapping<T> {
        private final ResourceLocation key;
        private T target;
        private boolean ignored;

        public Mapping(ResourceLocation key) { this.key = key; }

        public ResourceLocation getKey() { return key; }
        public void remap(T target) { this.target = target; }
        public void ignore() { this.ignored = true; }
        public T getTarget() { return target; }
        public boolean isIgnored() { return ignored; }
    }
}
