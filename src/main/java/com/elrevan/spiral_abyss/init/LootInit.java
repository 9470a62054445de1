/*
 * Registers the abyss activation loot modifier's codec in Forge's global loot modifier serializer
 * registry under the spiral_abyss namespace.
 */
package com.elrevan.spiral_abyss.init;

import com.mojang.serialization.Codec;
import com.elrevan.spiral_abyss.loot.AbyssActivationLootModifier;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class LootInit {
  private LootInit() {}

  /**
   * Entries are created only after this register is attached to the mod event bus; the namespace
   * here prefixes every registered id.
   */
  public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> MODIFIERS =
      DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "spiral_abyss");

  // registered so JSON can reference spiral_abyss:abyss_activation
  public static final RegistryObject<Codec<AbyssActivationLootModifier>> ABYSS_ACTIVATION =
      MODIFIERS.register("abyss_activation", () -> AbyssActivationLootModifier.CODEC);
}
