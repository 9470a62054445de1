/*
 * Appends one abyss gate activation block item to generated loot whenever all the conditions
 * decoded from the modifier's JSON pass. The codec reads only the shared condition list, and
 * codec() hands back that same codec.
 */
package com.elrevan.spiral_abyss.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.elrevan.spiral_abyss.init.ItemInit;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

public final class AbyssActivationLootModifier extends LootModifier {
  public static final Codec<AbyssActivationLootModifier> CODEC =
      RecordCodecBuilder.create(inst -> LootModifier.codecStart(inst).apply(inst, AbyssActivationLootModifier::new));

  public AbyssActivationLootModifier(LootItemCondition[] conditions) {
    super(conditions);
  }

  @Override
  protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
    // Adds a new stack of count one on top of the existing drops, then returns the same list it
    // changed.
    generatedLoot.add(new ItemStack(ItemInit.ABYSS_GATE_ACTIVATE_BLOCK_ITEM.get()));
    return generatedLoot;
  }

  @Override
  public Codec<? extends IGlobalLootModifier> codec() {
    return CODEC;
  }
}
