/*
 * Drives the /spiral_abyss command as console lines from Alex and Steve, with Steve listed as a
 * level-4 operator. The tests check the floor menu, floor locks, next_floor, the operator's
 * skip_floor and reset, and what survives a restart. Each test starts a server in one class-wide
 * temp folder and stops it afterwards, so whatever a test saves stays there for the tests after
 * it. Floor progress is read and changed straight through AbyssParties profiles, and the commands
 * then see those changes.
 */
package com.elrevan.spiral_abyss.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrevan.spiral_abyss.client.screen.FloorSelectionScreen;
import com.elrevan.spiral_abyss.encounter.FloorProgress;
import com.elrevan.spiral_abyss.world.AbyssDimension;
import com.elrevan.spiral_abyss.world.AbyssParties;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test starts with Alex (the client) and Steve (an operator) logged in, in one shared run folder. */
class CommandTest {
    @TempDir
    static Path run;
    private MinecraftServer server;
    private ServerPlayer alex;

    @BeforeEach
    void start() throws Exception {
        Files.writeString(run.resolve("ops.json"), "[{\"name\": \"Steve\", \"level\": 4}]");
        server = Main.start(run);
        Main.console("login Alex");
        Main.console("login Steve");
        // Index 0 is Alex because he logs in before Steve; the restart below logs them in in the
        // same order to keep that true.
        alex = server.m_6846_().m_11314_().get(0);
    }

    @AfterEach
    void stop() throws Exception {
        Main.console("stop");
    }

    private FloorProgress progress(String name) {
        ServerPlayer player = server.m_6846_().m_11314_().stream().filter(p -> p.m_6302_().equals(name)).findFirst().orElseThrow();
        // Returns the live progress held by the player's profile, looked up by UUID, so a
        // commitClaim made on it is what the next command sees.
        return AbyssParties.get(server).profile(player.m_20148_()).progress;
    }

    private String last() {
        // Alex's newest chat message as a string; a translatable message reads as its key, with
        // any arguments in brackets, as the floor_locked_player check shows.
        return alex.messages.get(alex.messages.size() - 1).getString();
    }

    @Test
    void menuOpensAndALockedFloorIsRefusedWhileAnUnlockedOneEnters() throws Exception {
        Main.console("Alex /spiral_abyss");
        assertTrue(Minecraft.m_91087_().f_91080_ instanceof FloorSelectionScreen);
        Main.console("Alex /spiral_abyss floor 2");
        assertEquals("message.spiral_abyss.floor_locked_player[Alex, 2]", last());
        assertFalse(alex.m_9236_().m_46472_().equals(AbyssDimension.LEVEL));
        Main.console("Alex /spiral_abyss floor 1");
        assertEquals(AbyssDimension.LEVEL, alex.m_9236_().m_46472_());
    }

    @Test
    void nextFloorMovesOnOnlyAfterAClearedFloor() throws Exception {
        Main.console("Alex /spiral_abyss floor 1");
        Main.console("Alex /spiral_abyss next_floor");
        assertEquals("message.spiral_abyss.claim_first", last());
        // Marks floor 1 claimed without playing it, which is what next_floor waits for.
        progress("Alex").commitClaim(1, 1, new int[] {1, 1, 1});
        Main.console("Alex /spiral_abyss next_floor");
        assertEquals(2, progress("Alex").floor());
        assertEquals(2, AbyssParties.get(server).sessionFor(alex).controller().currentFloor());
    }

    @Test
    void operatorSkipsFloorsAndResetsEveryoneAndProgressSurvivesARestart() throws Exception {
        Main.console("Steve /spiral_abyss skip_floor 3");
        Main.console("Alex /spiral_abyss floor 1");
        progress("Alex").commitClaim(1, 1, new int[] {1, 1, 1});
        // Taken before the stop so the restarted server can be shown to load the same cycle rather
        // than start a new one.
        long seed = AbyssParties.get(server).cycle().bannerPoseSeed();
        Main.console("stop");
        server = Main.start(run);
        Main.console("login Alex");
        Main.console("login Steve");
        alex = server.m_6846_().m_11314_().get(0);
        assertEquals(seed, AbyssParties.get(server).cycle().bannerPoseSeed());
        assertTrue(progress("Alex").claimed(1));
        assertTrue(progress("Steve").unlocked(3));
        Main.console("Steve /spiral_abyss floor 3");
        // Index 1 is Steve, the second to log in.
        assertEquals(AbyssDimension.LEVEL, server.m_6846_().m_11314_().get(1).m_9236_().m_46472_());
        Main.console("Steve /spiral_abyss reset");
        assertFalse(progress("Steve").unlocked(3));
        assertFalse(progress("Alex").claimed(1));
        // Steve runs reset, yet the message is read from Alex's chat, so it reaches players other
        // than the operator.
        assertEquals("message.spiral_abyss.global_reset", last());
    }
}
