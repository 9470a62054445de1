// Stand-in for Minecraft's TeleportCommand (host API): only what spiral_abyss calls.
package net.minecraft.server.commands;

public class TeleportCommand {
}
