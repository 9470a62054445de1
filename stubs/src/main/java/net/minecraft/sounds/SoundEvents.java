// Stand-in for Minecraft's SoundEvents (host API): only what spiral_abyss calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Only one sound is declared here; Minecraft's SoundEvents holds many.
 */
public final class SoundEvents {
    public static final SoundEvent f_11860_ = register("block.end_portal.spawn");

    private SoundEvents() {}

    private static SoundEvent register(String id) {
        ResourceLocation location = new ResourceLocation("minecraft", id);
        return ForgeRegistries.SOUND_EVENTS.register(location, SoundEvent.m_262824_(location));
    }
}
