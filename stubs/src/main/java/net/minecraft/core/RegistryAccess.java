// Stand-in for Minecraft's RegistryAccess (host API): only what spiral_abyss calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraftforge.registries.ForgeRegistry;

public interface RegistryAccess {
    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        @SuppressWarnings("unchecked") Registry<E> registry = (Registry<E>) ForgeRegistry.of(key);
        return registry;
    }
}
