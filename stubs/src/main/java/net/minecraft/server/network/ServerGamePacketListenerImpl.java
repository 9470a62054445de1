// Stand-in for Minecraft's ServerGamePacketListenerImpl (host API): only what spiral_abyss calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    public final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        player.m_7678_(x, y, z, yRot, xRot);
    }

    /**
     * Records and prints the packet instead of sending it to a client.
     */
    public void m_9829_(Packet<?> packet) {
        sent.add(packet);
        System.out.println("[packet to " + player.m_6302_() + "] " + packet);
    }
}
