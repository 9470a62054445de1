// Stand-in for Minecraft's ClientboundBossEventPacket (host API): only what spiral_abyss calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundBossEventPacket(String operation, String name, float progress) implements Packet<ClientGamePacketListener> {
}
