// Stand-in for Minecraft's ClientPacketListener (host API): only what spiral_abyss calls.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
