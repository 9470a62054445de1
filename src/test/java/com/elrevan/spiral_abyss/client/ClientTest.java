/*
 * Drives a started server and its client through text commands given to Main.console, then checks
 * what the client shows and which packets cross in each direction. Before each test the server
 * starts in the shared temp directory and Alex logs in, and after each test the server is stopped.
 * The helpers read the results back. console captures what its commands print. screen and buttons
 * inspect the open screen's widgets. selected extracts floor choices from printed SelectFloor
 * packets. drawn records the text an overlay renders. Packets are seen only as printed lines
 * tagged [server] or [client], so the assertions depend on that printed format.
 */
package com.elrevan.spiral_abyss.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrevan.spiral_abyss.client.handler.JournalClientHandler;
import com.elrevan.spiral_abyss.client.portal.PortalEntryAnimation;
import com.elrevan.spiral_abyss.client.renderer.AbyssSkyEffects;
import com.elrevan.spiral_abyss.client.screen.AbyssJournalScreen;
import com.elrevan.spiral_abyss.client.screen.FloorSelectionScreen;
import com.elrevan.spiral_abyss.init.BlockEntityInit;
import com.elrevan.spiral_abyss.network.AbyssNetwork;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client side, driven through the host's console: packets both ways, keys and clicks into the screens. */
class ClientTest {
    @TempDir
    static Path run;
    private MinecraftServer server;

    @BeforeEach
    void start() throws Exception {
        // The returned server is kept so that tests can reach its player list.
        server = Main.start(run);
        // Every test begins with Alex logged in, and console lines that start with Alex act for
        // that player.
        Main.console("login Alex");
    }

    @AfterEach
    void stop() throws Exception {
        Main.console("stop");
    }

    /**
     * Swaps System.out for a buffer while the lines run, so the result holds only what these
     * commands printed, split into lines. The finally block restores the real stream even when a
     * command throws; without it, all later output would go into this buffer.
     */
    private static List<String> console(String... lines) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            for (String line : lines) Main.console(line);
        } finally {
            System.setOut(out);
        }
        return printed.toString().lines().toList();
    }

    private static Screen screen() {
        return Minecraft.m_91087_().f_91080_;
    }

    /**
     * Casts every child of the open screen to AbstractWidget and reads the text m_6035_ returns. A
     * child of another type would throw ClassCastException, and with no screen open, screen()
     * yields null and this throws.
     */
    private static List<String> buttons() {
        return screen().children().stream().map(child -> ((AbstractWidget) child).m_6035_().getString()).toList();
    }

    /**
     * Keeps the SelectFloor lines, cuts from "floor=" and drops the last character: a line ending
     * in "floor=1]" gives "floor=1". Several choices come back in printed order, and none gives an
     * empty list.
     */
    private static List<String> selected(List<String> printed) {
        return printed.stream().filter(line -> line.startsWith("[server] packet SelectFloor"))
                .map(line -> line.substring(line.indexOf("floor="), line.length() - 1)).toList();
    }

    /**
     * Renders the named overlay into an anonymous GuiGraphics whose three text methods record the
     * string instead of drawing it, so the list holds, in call order, the texts that pass through
     * those methods. Text drawn any other way is not recorded.
     */
    private static List<String> drawn(String overlay) {
        List<String> texts = new ArrayList<>();
        Main.overlays.get(overlay).render(null, new GuiGraphics() {
            @Override public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { texts.add(text.getString()); return x; }
            @Override public void m_280653_(Font font, Component text, int x, int y, int color) { texts.add(text.getString()); }
            @Override public void m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { texts.add(text.text()); }
        }, 0, 427, 240);
        return texts;
    }

    /**
     * Checks the registries after startup: the journal key, exactly two overlays in the order
     * encounter then rare_reward, five layers, six entity renderers, a renderer for the portal
     * block entity, and the sky effects stored under AbyssSkyEffects.ID.
     */
    @Test
    void registrationEventsCarryTheClientParts() {
        assertTrue(Main.keys.contains(JournalClientHandler.OPEN));
        assertEquals(List.of("encounter", "rare_reward"), List.copyOf(Main.overlays.keySet()));
        assertEquals(5, Main.layers.size());
        assertEquals(6, Main.entityRenderers.size());
        assertTrue(Main.blockEntityRenderers.containsKey(BlockEntityInit.ABYSS_PORTAL.get()));
        assertInstanceOf(AbyssSkyEffects.class, Main.skies.get(AbyssSkyEffects.ID));
    }

    @Test
    void journalOpensByKeyOrInventoryButtonAndSwitchesTabs() throws Exception {
        // Outside the Abyss, key 96 asks the server for the journal. Compare
        // insideTheAbyssTheJournalKeyOpensTheArenaMenu, where the same key leads to floor
        // selection instead.
        assertTrue(console("key 96", "tick 1").contains("[server] packet RequestJournal[]"));
        assertInstanceOf(AbyssJournalScreen.class, screen());
        // The first tab has three help buttons. Key 262 switches to the tab with three banner
        // buttons, and clicking a banner button returns to the help tab.
        assertEquals(3, buttons().stream().filter("screen.spiral_abyss.journal.help"::equals).count());
        Main.console("key 262");
        assertEquals(3, buttons().stream().filter("screen.spiral_abyss.journal.banner"::equals).count());
        Main.console("click screen.spiral_abyss.journal.banner");
        assertEquals(3, buttons().stream().filter("screen.spiral_abyss.journal.help"::equals).count());
        // A second press of 96 closes the journal, so no screen is left open.
        Main.console("key 96");
        assertNull(screen());
        // The second route to the journal: key 69 opens the screen that holds the floors button,
        // which the test's name calls the inventory, and clicking that button opens the journal.
        console("tick 5", "key 69", "click screen.spiral_abyss.floors");
        assertInstanceOf(AbyssJournalScreen.class, screen());
    }

    @Test
    void insideTheAbyssTheJournalKeyOpensTheArenaMenu() throws Exception {
        // After the floor 1 command Alex is inside the Abyss, so key 96 makes the client receive
        // OpenFloors instead of opening the journal.
        Main.console("Alex /spiral_abyss floor 1");
        List<String> printed = console("tick 1", "key 96", "tick 1");
        assertTrue(printed.contains("[client] packet OpenFloors"));
        assertInstanceOf(FloorSelectionScreen.class, screen());
        // The return button sends floor -1, which differs from both a floor number and the 0 that
        // escape sends.
        assertEquals(List.of("floor=-1"), selected(console("click screen.spiral_abyss.return_overworld")));
    }

    @Test
    void floorSelectionKeepsOpenAndSendsTheChoice() throws Exception {
        Main.console("Alex /spiral_abyss");
        // The top level lists six floor buttons, an endless button carrying 7, and close, in that
        // order.
        assertEquals(List.of("screen.spiral_abyss.floor[1]", "screen.spiral_abyss.floor[2]", "screen.spiral_abyss.floor[3]",
                "screen.spiral_abyss.floor[4]", "screen.spiral_abyss.floor[5]", "screen.spiral_abyss.floor[6]",
                "screen.spiral_abyss.endless[7]", "screen.spiral_abyss.close"), buttons());
        // Only lines from this 401-tick window are counted, because console captures just its own
        // commands. The open menu sends KeepFloorsOpen three times in that window.
        assertEquals(3, console("tick 401").stream().filter(line -> line.startsWith("[server] packet KeepFloorsOpen")).count());
        Main.console("click screen.spiral_abyss.floor[1]");
        Main.console("click screen.spiral_abyss.wave[2]");
        // After choosing floor 1 and wave 2 the screen shows back but not fight. One escape steps
        // back to a level that offers fight, and fight sends floor=1 and closes the menu.
        assertTrue(buttons().contains("gui.back") && !buttons().contains("screen.spiral_abyss.fight"));
        Main.console("key 256");
        assertEquals(List.of("floor=1"), selected(console("click screen.spiral_abyss.fight")));
        assertNull(screen());
        Main.console("Alex /spiral_abyss");
        // Escape on the top level closes the menu and still sends a SelectFloor, with floor 0.
        assertEquals(List.of("floor=0"), selected(console("key 256")));
    }

    @Test
    void escapeStepsBackOneLevelAndALockedFloorCannotFight() throws Exception {
        Main.console("Alex /spiral_abyss");
        Main.console("click screen.spiral_abyss.floor[2]");
        Main.console("click screen.spiral_abyss.wave[3]");
        // For floor 2, wave 3, the fight click after one escape sends nothing and the menu stays
        // open. The test's name puts this down to a locked floor. A second escape returns to the
        // floor list, and a third sends floor=0.
        assertEquals(List.of(), selected(console("key 256", "click screen.spiral_abyss.fight")));
        assertInstanceOf(FloorSelectionScreen.class, screen());
        Main.console("key 256");
        assertTrue(buttons().contains("screen.spiral_abyss.floor[2]"));
        assertEquals(List.of("floor=0"), selected(console("key 256")));
    }

    @Test
    void closeFloorsClosesTheMenuWithoutAChoice() throws Exception {
        // Level 4 in ops.json lets Alex run the reset subcommand. The file is deleted right after,
        // because the temp directory is shared by every test in the class.
        Files.writeString(run.resolve("ops.json"), "[{\"name\": \"Alex\", \"level\": 4}]");
        Main.console("Alex /spiral_abyss");
        List<String> printed = console("Alex /spiral_abyss reset");
        Files.delete(run.resolve("ops.json"));
        // The reset makes the client receive CloseFloors, and the menu closes without sending any
        // SelectFloor back.
        assertTrue(printed.contains("[client] packet CloseFloors"));
        assertEquals(List.of(), selected(printed));
        assertNull(screen());
    }

    @Test
    void walkingIntoTheGatePlaysTheCeremonyThenTheFloors() throws Exception {
        String walkIn = "Alex tp 0.5 65 4.5";
        // Builds the gate in the plane z 4: horizontal pieces along the bottom at y 64, curves,
        // upright pieces and upper curves at x -2 and 2, horizontal pieces at the top at y 69, a
        // rune, and the activate block at the top center. A dirt block is placed at 0 63 6, and
        // then Alex walks to x 0.5, z 4.5.
        console("Alex place 0 63 6 minecraft:dirt", "Alex place 0 64 4 spiral_abyss:abyss_gate_horizontal east",
                "Alex place -1 64 4 spiral_abyss:abyss_gate_horizontal east under", "Alex place 1 64 4 spiral_abyss:abyss_gate_horizontal east under",
                "Alex place -2 65 4 spiral_abyss:abyss_gate_curve east under", "Alex place 2 65 4 spiral_abyss:abyss_gate_curve west under",
                "Alex place -2 66 4 spiral_abyss:abyss_gate_vertical east", "Alex place -2 67 4 spiral_abyss:abyss_gate_vertical east",
                "Alex place 2 66 4 spiral_abyss:abyss_gate_vertical west", "Alex place 2 67 4 spiral_abyss:abyss_gate_vertical west",
                "Alex place -2 68 4 spiral_abyss:abyss_gate_curve east", "Alex place 2 68 4 spiral_abyss:abyss_gate_curve west",
                "Alex place -1 69 4 spiral_abyss:abyss_gate_horizontal east", "Alex place 1 69 4 spiral_abyss:abyss_gate_horizontal east",
                "Alex place -2 64 4 spiral_abyss:abyss_rune_1 south", "Alex place 0 69 4 spiral_abyss:abyss_gate_activate_block south",
                walkIn, "tick 1");
        assertTrue(PortalEntryAnimation.active());
        // The ceremony starts at the player's eye, then backs out through the portal, away from where the player looks.
        assertTrue(PortalEntryAnimation.camera().position().m_82554_(new Vec3(0.5, 66.53, 4.5)) < 0.1);
        // The wait is real time with no ticks run. Afterwards the camera has moved past z -2,
        // through the gate at z 4 and beyond it.
        Thread.sleep(1000);
        assertTrue(PortalEntryAnimation.camera().position().f_82481_ < -2);
        // Key 32 during the ceremony selects no floor, and the floor menu is open afterwards.
        assertEquals(List.of(), selected(console("key 32")));
        assertInstanceOf(FloorSelectionScreen.class, screen());
        // Closes the menu, steps outside to z -5, puts stone at 0 66 1 in the camera's backward
        // path, and runs 400 ticks before walking in a second time.
        console("key 256", "Alex tp 0.5 65 -5", "Alex place 0 66 1 minecraft:stone", "tick 400", walkIn, "tick 1");
        assertTrue(PortalEntryAnimation.active());
        // A block on the way stops the camera in front of it.
        Thread.sleep(1000);
        double z = PortalEntryAnimation.camera().position().f_82481_;
        // With stone at z 1, the camera stops between z 2 and 4.5, on the player's side of the
        // block rather than beyond z -2 as on the first entry.
        assertTrue(z > 2 && z < 4.5, "camera z " + z);
        assertEquals(List.of("floor=0"), selected(console("key 256")));
        assertNull(screen());
    }

    @Test
    void hudShowsTheEncounterAndRareRewardsUntilLogout() throws Exception {
        console("Alex /spiral_abyss floor 1", "tick 1");
        // Alex is the only player logged in, so index 0 is Alex.
        ServerPlayer alex = server.m_6846_().m_11314_().get(0);
        // The 90 in the status is drawn as time 01 and 30, one minute thirty. The 3 and 10 are
        // drawn as the defeated count, and the challenge view contributes its text.
        AbyssNetwork.encounterStatus(alex, new AbyssNetwork.EncounterStatus(true, false, 1, 2, 3, 10, 90, 0,
                List.of(new AbyssNetwork.ChallengeView(Component.m_237113_("No damage"), 0, 0, true, false)),
                List.of(new ResourceLocation("minecraft", "wither"))));
        List<String> hud = drawn("encounter");
        for (String text : List.of("hud.spiral_abyss.time[01, 30]", "hud.spiral_abyss.defeated[3, 10]", "No damage")) {
            assertTrue(hud.contains(text), text + " in " + hud);
        }
        assertTrue(hud.stream().anyMatch(text -> text.contains("wither")), hud.toString());
        // The same reward is broadcast twice. After 50 ticks the toast title is in the rare_reward
        // overlay's drawn text.
        AbyssNetwork.broadcastRareReward(Component.m_237113_("Alex"), new ItemStack(Items.f_42415_));
        AbyssNetwork.broadcastRareReward(Component.m_237113_("Alex"), new ItemStack(Items.f_42415_));
        console("tick 50");
        assertTrue(drawn("rare_reward").contains("toast.spiral_abyss.rare_reward.title"));
        Main.console("stop");
        // The test restarts the server and logs Alex in again; @AfterEach stops this second
        // server. After the restart the rare_reward overlay draws no text, so no toast survives
        // the logout.
        Main.start(run);
        console("login Alex", "tick 50");
        assertEquals(List.of(), drawn("rare_reward"));
    }
}
