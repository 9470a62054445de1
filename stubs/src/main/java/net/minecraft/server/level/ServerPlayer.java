// Stand-in for Minecraft's ServerPlayer (host API): only what spiral_abyss calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraftforge.common.util.ITeleporter;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    public final List<Component> messages = new ArrayList<>();
    private GameType gameMode = GameType.SURVIVAL;
    private Entity camera = this;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
    }

    @Override
    public void m_213846_(Component message) {
        // Stores and prints the message instead of sending it to the client as Minecraft does.
        messages.add(message);
        System.out.println("[to " + m_6302_() + "] " + message.getString());
    }

    public void m_143403_(GameType gameMode) {
        this.gameMode = gameMode;
    }

    public GameType gameMode() {
        return gameMode;
    }

    @Override
    public boolean m_7500_() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return gameMode == GameType.SPECTATOR;
    }

    public void m_9213_(Entity camera) {
        this.camera = camera == null ? this : camera;
    }

    public boolean m_9232_() {
        return disconnected;
    }

    public void disconnect() {
        disconnected = true;
    }

    /**
     * Moves the player between levels and sets the position directly; no packets are sent, unlike
     * Minecraft.
     */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        moveTo(level);
        m_7678_(x, y, z, yRot, xRot);
    }

    private void moveTo(ServerLevel level) {
        ServerLevel origin = (ServerLevel) m_9236_();
        if (origin != level) {
            origin.removeEntity(this);
            setLevel(level);
            level.m_7967_(this);
        }
    }

    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        ServerLevel origin = (ServerLevel) m_9236_();
        PortalInfo info = teleporter.getPortalInfo(this, destination, level -> null);
        moveTo(destination);
        return teleporter.placeEntity(this, origin, destination, m_146908_(), spawnPortal -> {
            if (info != null) m_7678_(info.pos.f_82479_, info.pos.f_82480_, info.pos.f_82481_, info.yRot, info.xRot);
            return this;
        });
    }
}
