/*
 * Tier 0 loot chest that keeps LootChestEntity's phase, rare and save logic but sends a main-hand
 * interaction to AbyssParties.openExperienceChest instead of openChest.
 */
package com.elrevan.spiral_abyss.entity;

import com.elrevan.spiral_abyss.world.AbyssParties;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class ExperienceChestEntity extends LootChestEntity {
    public ExperienceChestEntity(EntityType<? extends Mob> type, Level level) { super(type, level, 0); }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player instanceof ServerPlayer serverPlayer) AbyssParties.get(serverPlayer.f_8924_).openExperienceChest(serverPlayer, this);
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }
}
