/*
 * Declares one sound event, portal.entry, in the spiral_abyss namespace through a Forge deferred
 * register. The private constructor leaves the class as a holder of static fields only.
 */
package com.elrevan.spiral_abyss.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class SoundInit {

    private SoundInit() {
    }

    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "spiral_abyss");

    public static final RegistryObject<SoundEvent> PORTAL_ENTRY = SOUNDS.register(
            "portal.entry",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("spiral_abyss", "portal.entry"))
    );
}
