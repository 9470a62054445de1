// Stand-in for Minecraft's ClientLevel (host API): only what spiral_abyss calls.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final Level server;

    public ClientLevel(ResourceKey<Level> dimension, Level server) {
        super(dimension, true);
        this.server = server;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Reads the given server level directly; Minecraft's ClientLevel keeps its own chunk copy.
        return server.m_8055_(pos);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return server.m_7702_(pos);
    }

    @Override
    public List<? extends Player> m_6907_() {
        return entities.values().stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }
}
