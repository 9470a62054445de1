/*
 * Marks missing spiral_abyss entries in the Registries.f_256939_ registry as ignored when their
 * key's m_135815_ value is reward_chest or scroll_entity; any other missing entry is left for the
 * default handling.
 */
package com.elrevan.spiral_abyss.event;

import net.minecraft.core.registries.Registries;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.MissingMappingsEvent;

/** Ignores obsolete registry entries left in old saves. */
@Mod.EventBusSubscriber(modid = "spiral_abyss")
public final class LegacyChestMapping {
    @SubscribeEvent
    public static void missing(MissingMappingsEvent event) {
        event.getMappings(Registries.f_256939_, "spiral_abyss").stream()
            .filter(mapping -> mapping.getKey().m_135815_().equals("reward_chest")
                || mapping.getKey().m_135815_().equals("scroll_entity"))
            .forEach(MissingMappingsEvent.Mapping::ignore);
    }
}
