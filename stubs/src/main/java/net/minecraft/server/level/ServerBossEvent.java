// Stand-in for Minecraft's ServerBossEvent (host API): only what spiral_abyss calls.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    public void m_6543_(ServerPlayer player) {
        // Sends the add packet whenever the player is new, ignoring visibility; Minecraft also
        // requires the bar to be visible.
        if (players.add(player)) send(player, "add");
    }

    public void m_6539_(ServerPlayer player) {
        if (players.remove(player)) send(player, "remove");
    }

    public void m_7706_() {
        List.copyOf(players).forEach(this::m_6539_);
    }

    private void send(ServerPlayer player, String operation) {
        player.f_8906_.m_9829_(new ClientboundBossEventPacket(operation, name().getString(), progress()));
    }

    public Collection<ServerPlayer> m_8324_() {
        return Collections.unmodifiableSet(players);
    }
}
