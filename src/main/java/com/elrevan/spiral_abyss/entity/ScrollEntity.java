/*
 * Defines a stationary arena interactable that turns toward the nearest player each tick and, on a
 * main-hand interaction, asks AbyssParties to open the scroll for that server player.
 */
package com.elrevan.spiral_abyss.entity;

import com.elrevan.spiral_abyss.world.AbyssParties;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class ScrollEntity extends ArenaInteractable {

    public ScrollEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The search runs every tick with a 10.0 radius; if no player is that close, the entity
        // keeps its last facing.
        final Player nearest = m_9236_().m_45930_(this, 10.0D);
        if (nearest != null) this.m_7618_(EntityAnchorArgument.Anchor.EYES, nearest.m_20182_());
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Rejecting the off hand keeps one click from opening the scroll twice, once for each
        // hand.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // Only a ServerPlayer reaches AbyssParties, so on the client the call just returns a
        // result.
        if (player instanceof ServerPlayer sp) {
            AbyssParties.get(sp.f_8924_).openScroll(sp, this);
        }
        // The result comes from InteractionResult.m_19078_, based on the level's f_46443_ flag, so
        // both sides report the same interaction.
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }
}
