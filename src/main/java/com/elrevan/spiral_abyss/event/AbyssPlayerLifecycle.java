/*
 * Passes server-side player logins and logouts to AbyssParties. A login goes to the instance for
 * the player's server, while a logout uses a static disconnect.
 */
package com.elrevan.spiral_abyss.event;

import com.elrevan.spiral_abyss.world.AbyssParties;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "spiral_abyss")
public final class AbyssPlayerLifecycle {
    private AbyssPlayerLifecycle() {}

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            AbyssParties.get(player.f_8924_).loggedIn(player);
        }
    }

    /**
     * The type check means disconnect runs only for ServerPlayer instances.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            AbyssParties.disconnect(player);
        }
    }
}
