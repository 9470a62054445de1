/*
 * Arena entity that starts a key action. A main-hand interaction by a server player, in a
 * ServerLevel whose m_46472_ equals AbyssDimension.LEVEL, goes to AbyssParties.startKey. Every
 * tick it looks up a player within 10.0 through m_45930_ and passes that player's m_20182_ to
 * m_7618_ with the EYES anchor. createAttributes supplies its base attribute values.
 */
package com.elrevan.spiral_abyss.entity;

import com.elrevan.spiral_abyss.world.AbyssDimension;
import com.elrevan.spiral_abyss.world.AbyssParties;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class KeyEntity extends ArenaInteractable {
    public KeyEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        // The parent constructor already makes both calls, so these run them a second time.
        this.m_21530_();
        this.m_20242_(true);
    }

    @Override
    public void m_8119_() {
        // Unlike LootChestEntity, no phase check is made, so this runs on every tick in which
        // m_45930_ returns a player.
        super.m_8119_();
        Player player = this.m_9236_().m_45930_(this, 10.0);
        if (player != null) this.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_20182_());
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // In any other dimension, or on a non-server side, nothing is started, but the return
        // value below is the same.
        if (player instanceof ServerPlayer serverPlayer && this.m_9236_() instanceof ServerLevel level && level.m_46472_().equals(AbyssDimension.LEVEL)) {
            AbyssParties.get(serverPlayer.f_8924_).startKey(serverPlayer, this);
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from Mob.m_21552_ and sets f_22276_ to 20.0 and f_22279_ to 0.0.
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 20.0).m_22268_(Attributes.f_22279_, 0.0);
    }
}
