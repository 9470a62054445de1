/*
 * Checks the cycle reset by editing the saved players file while the server is stopped, moving the
 * cycle start back so that the next start sees that much time as passed. With 20 days back, the
 * test expects a new seed, StartedAt advanced by exactly 20 days, and Frank sent to the overworld
 * with the global reset message. With reset_days set to 0 and 1000 days back, the seed stays the
 * same and Frank stays in the Abyss.
 */
package com.elrevan.spiral_abyss.encounter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrevan.spiral_abyss.world.AbyssCycle;
import com.elrevan.spiral_abyss.world.AbyssDimension;
import com.elrevan.spiral_abyss.world.AbyssParties;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The cycle resets once reset_days have passed since it began (saved start), and never with 0. */
class CycleTest {
    @TempDir
    static Path run;

    /** Stops the server, moves the saved cycle start back by the given days and starts again; returns the saved cycle. */
    private static CompoundTag startDaysLater(int days) throws Exception {
        // Stopping first makes the server write the file that is read next.
        Main.console("stop");
        Path file = run.resolve("world/data/spiral_abyss_players.dat");
        CompoundTag root;
        try (InputStream in = Files.newInputStream(file)) {
            root = NbtIo.readCompressed(in);
        }
        // The cycle sits under data, then Cycle, in the compressed NBT. StartedAt moves back by
        // days times DAY_MILLIS. The returned tag is the edited one, so its StartedAt already
        // holds the earlier time.
        CompoundTag cycle = root.m_128469_("data").m_128469_("Cycle");
        cycle.m_128356_("StartedAt", cycle.m_128454_("StartedAt") - days * AbyssCycle.DAY_MILLIS);
        try (OutputStream out = Files.newOutputStream(file)) {
            NbtIo.writeCompressed(root, out);
        }
        return cycle;
    }

    private static ServerPlayer enter(MinecraftServer server) throws Exception {
        ServerPlayer frank = Play.login(server, "Frank");
        Main.console("Frank /spiral_abyss floor 1");
        assertEquals(AbyssDimension.LEVEL, frank.m_9236_().m_46472_());
        return frank;
    }

    @Test
    void theCycleResetsAfterResetDaysSendingPlayersHomeAndNeverWithZero() throws Exception {
        Main.start(run);
        CompoundTag old = startDaysLater(20);
        MinecraftServer server = Main.start(run);
        ServerPlayer frank = enter(server);
        Main.console("tick 1");
        // The cycle is read after one tick on the running server.
        CompoundTag now = AbyssParties.get(server).cycle().save();
        assertNotEquals(old.m_128454_("Seed"), now.m_128454_("Seed"));
        // If the edited start is S, the new start is S plus 20 days and the seed differs from the
        // old one.
        assertEquals(old.m_128454_("StartedAt") + 20 * AbyssCycle.DAY_MILLIS, now.m_128454_("StartedAt"));
        assertEquals(Level.f_46428_, frank.m_9236_().m_46472_());
        assertTrue(frank.messages.stream().map(Component::getString).toList().contains("message.spiral_abyss.global_reset"));

        Path toml = run.resolve("config/spiral_abyss/spiral_abyss-common.toml");
        // The edited config is stopped and restarted by startDaysLater and the start that follows
        // it.
        Files.writeString(toml, Files.readString(toml).replaceAll("reset_days = \\d+", "reset_days = 0"));
        old = startDaysLater(1000);
        server = Main.start(run);
        frank = enter(server);
        Main.console("tick 1");
        // With reset_days 0, a start 1000 days back keeps the same seed and leaves Frank in the
        // Abyss.
        assertEquals(old.m_128454_("Seed"), AbyssParties.get(server).cycle().save().m_128454_("Seed"));
        assertEquals(AbyssDimension.LEVEL, frank.m_9236_().m_46472_());
        Main.console("stop");
    }
}
