/*
 * Gives the client a key and an inventory button that both ask the server for the journal, then
 * opens the journal screen when the server's reply comes back through open. The key mapping is
 * registered on the mod bus by the nested Keys class, and its presses are handled on the game bus
 * in two ways. Outside any screen, clicks are drained each client tick. Inside a screen, the key
 * either closes the journal and floor screens or requests the journal from the inventory. The
 * journal is never opened while the player is in the abyss dimension.
 */
package com.elrevan.spiral_abyss.client.handler;

import com.mojang.blaze3d.platform.InputConstants;
import com.elrevan.spiral_abyss.client.screen.AbyssJournalScreen;
import com.elrevan.spiral_abyss.client.screen.FloorSelectionScreen;
import com.elrevan.spiral_abyss.client.screen.JournalNavigation;
import com.elrevan.spiral_abyss.network.AbyssNetwork;
import com.elrevan.spiral_abyss.world.AbyssDimension;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.lwjgl.glfw.GLFW;

@net.minecraftforge.fml.common.Mod.EventBusSubscriber(modid = "spiral_abyss", value = Dist.CLIENT)
public final class JournalClientHandler {
    /**
     * Defaults to the grave accent key and only conflicts with other keys while in game;
     * Keys.register must add it before presses are reported.
     */
    public static final KeyMapping OPEN = new KeyMapping("key.spiral_abyss.menu", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_GRAVE_ACCENT, "key.categories.spiral_abyss");
    private JournalClientHandler() {}
    /**
     * Called with the server's reply to a journal request; the screen is built from the message
     * contents.
     */
    public static void open(AbyssNetwork.OpenJournal message) {
        Minecraft client = Minecraft.m_91087_();
        // Skips opening when there is no player or when the player's level is
        // AbyssDimension.LEVEL, so the journal cannot cover the screen during a run.
        if (client.f_91074_ != null && !client.f_91074_.m_9236_().m_46472_().equals(AbyssDimension.LEVEL)) client.m_91152_(new AbyssJournalScreen(message));
    }
    @net.minecraftforge.fml.common.Mod.EventBusSubscriber(modid = "spiral_abyss", bus = net.minecraftforge.fml.common.Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Keys {
        @SubscribeEvent public static void register(RegisterKeyMappingsEvent event) { event.register(OPEN); }
    }
    @SubscribeEvent public static void inventory(ScreenEvent.Init.Post event) {
        // Only the survival and creative inventory screens get the button.
        if (!(event.getScreen() instanceof InventoryScreen) && !(event.getScreen() instanceof CreativeModeInventoryScreen)) return;
        // Adds a 22 by 22 icon at (8, 8) whose click sends the same journal request as the key.
        event.addListener(JournalNavigation.icon(8, 8, 22, 22, JournalNavigation.MENU_ICON, 256, "screen.spiral_abyss.floors", false, AbyssNetwork::requestJournal));
    }
    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Loops until no queued press remains, and sends a request per press only when no screen
        // is open and a player exists.
        Minecraft client = Minecraft.m_91087_();
        while (OPEN.m_90859_()) if (client.f_91080_ == null && client.f_91074_ != null) AbyssNetwork.requestJournal();
    }
    @SubscribeEvent public static void key(ScreenEvent.KeyPressed.Pre event) {
        // Key presses inside screens never reach the tick handler above, so they are matched
        // against the mapping here.
        if (!OPEN.m_90832_(event.getKeyCode(), event.getScanCode())) return;
        Screen screen = event.getScreen();
        // The key acts as a toggle: it closes either abyss screen, or opens the journal from the
        // inventory, and cancels the event in both cases so the screen does not also handle the
        // key.
        if (screen instanceof AbyssJournalScreen || screen instanceof FloorSelectionScreen) { Minecraft.m_91087_().m_91152_(null); event.setCanceled(true); } else if (screen instanceof InventoryScreen || screen instanceof CreativeModeInventoryScreen) { AbyssNetwork.requestJournal(); event.setCanceled(true); }
    }
}
