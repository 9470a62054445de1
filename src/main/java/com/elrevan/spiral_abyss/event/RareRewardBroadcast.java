package com.elrevan.spiral_abyss.event;

import com.elrevan.spiral_abyss.config.AbyssConfig;
import com.elrevan.spiral_abyss.entity.ChestLootEntity;
import com.elrevan.spiral_abyss.network.AbyssNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Announces rare chest rewards to the whole server.
 * <p>
 * Rare {@link ChestLootEntity} drops are tagged with their floor. The first time a player picks one up,
 * a chat message is sent to all players and the rare reward overlay is broadcast, provided
 * {@link AbyssConfig#BROADCAST_RARE_LOOT} is enabled.
 */
@Mod.EventBusSubscriber(modid = "spiral_abyss")
public final class RareRewardBroadcast {
    /**
     * Persistent-data keys on the loot entity: FLOOR is written only by markDrop, ANNOUNCED only
     * by pickedUp.
     */
    private static final String FLOOR = "spiral_abyss_reward_floor";
    private static final String ANNOUNCED = "spiral_abyss_reward_announced";

    private RareRewardBroadcast() {}

    /** Tags a rare chest drop with the floor (1-6) it came from. */
    public static void markDrop(ChestLootEntity item, int floor) {
        // Floors outside 1-6 are dropped silently, leaving the item untagged so its pickup is
        // never announced.
        if (floor >= 1 && floor <= 6)
            item.getPersistentData().m_128405_(FLOOR, floor);
    }

    /** Announces the pickup of a tagged rare drop once. */
    @SubscribeEvent
    public static void pickedUp(PlayerEvent.ItemPickupEvent event) {
        // Only a server-side player picking up a non-empty stack from a rare ChestLootEntity goes
        // further.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getOriginalEntity() instanceof ChestLootEntity item) || !item.rare()
                || event.getStack().m_41619_())
            return;

        CompoundTag metadata = item.getPersistentData();
        // The same 1-6 check as markDrop; the ANNOUNCED flag stops a second message for the same
        // entity.
        int floor = metadata.m_128451_(FLOOR);
        if (floor < 1 || floor > 6 || metadata.m_128471_(ANNOUNCED))
            return;
        // The flag is set before the config check, so a pickup while broadcasting is off still
        // uses up the one announcement.
        metadata.m_128379_(ANNOUNCED, true);

        // Only when BROADCAST_RARE_LOOT is enabled
        if (!AbyssConfig.BROADCAST_RARE_LOOT.get()) return;

        ItemStack stack = event.getStack().m_41777_();
        stack.m_41764_(1);

        MutableComponent name = player.m_7755_().m_6881_().m_130940_(ChatFormatting.AQUA);
        MutableComponent reward = Component.m_237119_()
                .m_7220_(stack.m_41786_().m_6881_().m_130940_(ChatFormatting.GOLD))
                .m_130938_(style -> style.m_131140_(ChatFormatting.GOLD).m_131144_(
                        new HoverEvent(HoverEvent.Action.f_130832_, new HoverEvent.ItemStackInfo(stack))));
        // The chat line goes to every player, and the overlay is sent with the same name and
        // stack.
        player.f_8924_.m_6846_().m_240416_(
                Component.m_237110_("message.spiral_abyss.rare_reward", name, reward, floor), false);
        AbyssNetwork.broadcastRareReward(name, stack);
    }
}
