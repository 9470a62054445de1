// Stand-in for Minecraft's CreativeModeInventoryScreen (host API): only what spiral_abyss calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class CreativeModeInventoryScreen extends Screen {
    public CreativeModeInventoryScreen(Player player) {
        super(Component.m_237119_());
    }
}
