// Stand-in for Minecraft's ClientboundInitializeBorderPacket (host API): only what spiral_abyss calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.border.WorldBorder;

public class ClientboundInitializeBorderPacket implements Packet<ClientGamePacketListener> {
    private final double centerX;
    private final double centerZ;
    private final double size;

    /**
     * Only the centre and size are copied; Minecraft's packet also carries the lerp and warning
     * values.
     */
    public ClientboundInitializeBorderPacket(WorldBorder border) {
        this.centerX = border.m_6347_();
        this.centerZ = border.m_6345_();
        this.size = border.m_61959_();
    }

    @Override
    public String toString() {
        return "ClientboundInitializeBorderPacket[center=" + centerX + "," + centerZ + " size=" + size + "]";
    }
}
