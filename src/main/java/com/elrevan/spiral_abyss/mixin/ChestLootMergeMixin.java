/*
 * Forces ItemEntity.isMergable to return false when the instance is a ChestLootEntity, so the
 * merge check rejects those entities; ordinary item entities keep the vanilla answer.
 */
package com.elrevan.spiral_abyss.mixin;

import com.elrevan.spiral_abyss.entity.ChestLootEntity;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemEntity.class)
public abstract class ChestLootMergeMixin
{
    @Inject(method = "isMergable", at = @At("HEAD"), cancellable = true)
    private void spiralAbyss$keepChestLootSeparate(CallbackInfoReturnable<Boolean> result)
    {
        if ((Object) this instanceof ChestLootEntity)
        {
            result.setReturnValue(false);
        }
    }
}
