// Stand-in for Minecraft's CommandSourceStack (host API): only what spiral_abyss calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel) {
        this.server = server; this.entity = entity; this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) { return permissionLevel >= level; }
    public MinecraftServer m_81377_() { return server; }
    public Entity m_81373_() { return entity; }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException(Component.m_237115_("permissions.requires.player"));
    }

    /**
     * Ignores broadcastToOps and prints non-player messages to standard output; Minecraft may also
     * tell online operators when it is set.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        if (entity instanceof ServerPlayer player) player.m_213846_(message.get());
        else System.out.println("[Server] " + message.get().getString());
    }
}
