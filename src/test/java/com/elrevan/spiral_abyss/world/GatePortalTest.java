/*
 * Builds an abyss gate in the overworld from the GATE lines before every test, then checks the
 * gate blocks' states, the portal that the complete frame opens, and the floor menu shown on
 * walking in. Floors are chosen through AbyssNetwork.select, or the portals' choose, using the
 * token held by the client's screen. The tests show which tokens are refused with
 * selection_expired, how floor 1 and the choice -1 move Alex between the abyss and the ground in
 * front of the gate, and how a guest joins the host's session.
 */
package com.elrevan.spiral_abyss.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrevan.spiral_abyss.block.AbyssGateActivationBlock;
import com.elrevan.spiral_abyss.block.AbyssGateCurveBlock;
import com.elrevan.spiral_abyss.block.AbyssGateSlabBlock;
import com.elrevan.spiral_abyss.block.AbyssGateVerticalBlock;
import com.elrevan.spiral_abyss.block.entity.AbyssPortalBlockEntity;
import com.elrevan.spiral_abyss.init.BlockInit;
import com.elrevan.spiral_abyss.network.AbyssNetwork;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The gate built from console lines at x -2..2, y 64..69, z 4, facing north, and the portal's floor menu. */
class GatePortalTest {
    /**
     * Each row places a block at x y z with a direction and, for some, under. The frame rings an
     * opening of x -1..1 by y 65..68, and the activation block at 0 69 4 is placed last, once the
     * rest stands. The dirt at 0 63 6 is where a returning player lands.
     */
    static final String GATE = """
            login Alex
            Alex place 0 63 6 minecraft:dirt
            Alex place 0 64 4 spiral_abyss:abyss_gate_horizontal east
            Alex place -1 64 4 spiral_abyss:abyss_gate_horizontal east under
            Alex place 1 64 4 spiral_abyss:abyss_gate_horizontal east under
            Alex place -2 65 4 spiral_abyss:abyss_gate_curve east under
            Alex place 2 65 4 spiral_abyss:abyss_gate_curve west under
            Alex place -2 66 4 spiral_abyss:abyss_gate_vertical east
            Alex place -2 67 4 spiral_abyss:abyss_gate_vertical east
            Alex place 2 66 4 spiral_abyss:abyss_gate_vertical west
            Alex place 2 67 4 spiral_abyss:abyss_gate_vertical west
            Alex place -2 68 4 spiral_abyss:abyss_gate_curve east
            Alex place 2 68 4 spiral_abyss:abyss_gate_curve west
            Alex place -1 69 4 spiral_abyss:abyss_gate_horizontal east
            Alex place 1 69 4 spiral_abyss:abyss_gate_horizontal east
            Alex place -2 64 4 spiral_abyss:abyss_rune_1 south
            Alex place 0 69 4 spiral_abyss:abyss_gate_activate_block south
            """;
    @TempDir
    static Path run;
    private MinecraftServer server;
    private ServerLevel overworld;

    @BeforeEach
    void start() throws Exception {
        server = Main.start(run);
        overworld = server.m_129783_();
        for (String line : GATE.lines().toList()) Main.console(line);
    }

    @AfterEach
    void stop() throws Exception {
        Main.console("stop");
    }

    private ServerPlayer player(String name) {
        return server.m_6846_().m_11314_().stream().filter(p -> p.m_6302_().equals(name)).findFirst().orElseThrow();
    }

    private static String last(ServerPlayer player) {
        return player.messages.get(player.messages.size() - 1).getString();
    }

    /** The token of the floor menu the client shows, as its screen holds it. */
    private static UUID token() throws Exception {
        // Reads the private state field of the open screen by reflection; this throws if no screen
        // is open or the screen has no such field.
        Object screen = Minecraft.m_91087_().f_91080_;
        Field state = screen.getClass().getDeclaredField("state");
        state.setAccessible(true);
        return ((AbyssNetwork.OpenFloors) state.get(screen)).token();
    }

    private UUID walkIn() throws Exception {
        // Stands Alex in the gate's opening; one tick later the menu is open and its token is
        // returned.
        Main.console("Alex tp 0.5 65 4.5");
        Main.console("tick 1");
        return token();
    }

    @Test
    void gateBlocksTakeTheirStatesAndTheFrameOpensAndClosesThePortal() throws Exception {
        // Blocks placed with a direction read back the opposite one: the side placed east faces
        // WEST, and the rune placed south faces NORTH below.
        assertEquals(Direction.WEST, overworld.m_8055_(new BlockPos(-2, 66, 4)).m_61143_(AbyssGateVerticalBlock.f_54117_));
        // The slab placed with under takes the TOP type, and the two shape bounds checked next are
        // 0.25 and 1.0.
        assertEquals(SlabType.TOP, overworld.m_8055_(new BlockPos(1, 64, 4)).m_61143_(SlabBlock.f_56353_));
        AABB topSlab = overworld.m_8055_(new BlockPos(1, 64, 4)).m_60812_(overworld, new BlockPos(1, 64, 4)).m_83215_();
        assertEquals(0.25, topSlab.f_82289_, 1e-9);
        assertEquals(1.0, topSlab.f_82292_, 1e-9);
        // The two top slabs, both placed east, each extend toward the activation block between
        // them.
        assertEquals(AbyssGateSlabBlock.Extension.EAST, overworld.m_8055_(new BlockPos(-1, 69, 4)).m_61143_(AbyssGateSlabBlock.EXTENSION));
        assertEquals(AbyssGateSlabBlock.Extension.WEST, overworld.m_8055_(new BlockPos(1, 69, 4)).m_61143_(AbyssGateSlabBlock.EXTENSION));
        assertEquals(Half.TOP, overworld.m_8055_(new BlockPos(2, 65, 4)).m_61143_(AbyssGateCurveBlock.HALF));
        assertEquals(Direction.NORTH, overworld.m_8055_(new BlockPos(-2, 64, 4)).m_61143_(AbyssGateActivationBlock.f_54117_));
        AbyssPortalFrame frame = new AbyssPortalFrame(new BlockPos(0, 64, 4), Direction.NORTH);
        assertTrue(frame.active(overworld));
        // The opening is 3 blocks wide by 4 high, so 12 portal blocks fill it.
        assertEquals(12, frame.opening().stream().filter(pos -> overworld.m_8055_(pos).m_60713_(BlockInit.ABYSS_PORTAL.get())).count());
        assertEquals("message.spiral_abyss.portal_activated", last(player("Alex")));
        // Breaking one side block undoes the portal: within 20 ticks the opening is empty and the
        // anchor's ACTIVE is false.
        Main.console("Alex break 2 66 4");
        Main.console("tick 20");
        assertTrue(frame.opening().stream().allMatch(overworld::m_46859_));
        assertTrue(!overworld.m_8055_(frame.anchor()).m_61143_(AbyssGateActivationBlock.ACTIVE));
    }

    @Test
    void walkingInOpensTheMenuFloorOneEntersTheArenaAndEarthReturns() throws Exception {
        UUID token = walkIn();
        ServerPlayer alex = player("Alex");
        AbyssNetwork.select(UUID.randomUUID(), 1);
        assertEquals("message.spiral_abyss.selection_expired", last(alex));
        AbyssNetwork.select(token, 1);
        assertEquals(AbyssDimension.LEVEL, alex.m_9236_().m_46472_());
        // The arrival point is 24 blocks south of the arena centre, as in ArenaEntryTest.
        assertEquals(new Vec3(-767.5, 65, -743.5), alex.m_20182_());
        Main.console("tick 5");
        // The block entity at the activation block's spot shows the floor being played.
        assertEquals(1, ((AbyssPortalBlockEntity) overworld.m_7702_(new BlockPos(0, 69, 4))).displayedFloor());
        // Reopening the menu by command gives a new screen and token; -1 returns Alex to 0.5 64
        // 6.5, above the dirt two blocks south of the gate.
        Main.console("Alex /spiral_abyss");
        AbyssNetwork.select(token(), -1);
        assertEquals(Level.f_46428_, alex.m_9236_().m_46472_());
        assertEquals(new Vec3(0.5, 64, 6.5), alex.m_20182_());
    }

    @Test
    void cancelledForeignAndLapsedTokensAreRefused() throws Exception {
        UUID token = walkIn();
        ServerPlayer alex = player("Alex");
        // Choosing 0 cancels and uses up the token, so floor 1 with it is refused. Alex's messages
        // after the first, portal_activated from setup, hold only that one refusal, so cancelling
        // sent nothing.
        AbyssNetwork.select(token, 0);
        AbyssNetwork.select(token, 1);
        assertEquals(Level.f_46428_, alex.m_9236_().m_46472_());
        assertEquals(List.of("message.spiral_abyss.selection_expired"), alex.messages.subList(1, alex.messages.size()).stream().map(Component::getString).toList());
        Main.console("Alex /spiral_abyss");
        token = token();
        Main.console("login Bob");
        // Bob presents Alex's token directly to the portals and is refused, yet the token still
        // works for Alex afterwards.
        AbyssParties.get(server).portals().choose(player("Bob"), token, 1);
        assertEquals("message.spiral_abyss.selection_expired", last(player("Bob")));
        // With the screen still open, the token holds through 600 ticks.
        Main.console("tick 600");
        AbyssNetwork.select(token, 1);
        assertEquals(AbyssDimension.LEVEL, alex.m_9236_().m_46472_());
        Main.console("Alex /spiral_abyss");
        token = token();
        // The token taken just before the client's screen is cleared lapses within 401 ticks, so
        // -1 is refused and Alex stays in the abyss.
        Minecraft.m_91087_().f_91080_ = null;
        Main.console("tick 401");
        AbyssNetwork.select(token, -1);
        assertEquals(AbyssDimension.LEVEL, alex.m_9236_().m_46472_());
        assertEquals("message.spiral_abyss.selection_expired", last(alex));
    }

    @Test
    void guestJoinsThroughTheHostsGateDefeatsSpectateAndTheLeadPasses() throws Exception {
        AbyssNetwork.select(walkIn(), 1);
        Main.console("login Bob");
        // Bob steps into the same gate after Alex went through it, and after two ticks he is in
        // Alex's session with Alex as host.
        Main.console("Bob tp 0.5 65 4.5");
        Main.console("tick 2");
        ServerPlayer alex = player("Alex"), bob = player("Bob");
        ArenaSession session = AbyssParties.get(server).sessionFor(bob);
        assertEquals(alex.m_20148_(), session.host());
        Main.console("login Carol");
        Main.console("Carol /spiral_abyss floor 1");
        ServerPlayer carol = player("Carol");
        assertNotEquals(session, AbyssParties.get(server).sessionFor(carol));
        alex.m_6469_(new DamageSource(DamageTypes.PLAYER_ATTACK, carol, carol), 5);
        assertEquals(alex.m_21233_(), alex.m_21223_());
        // Alex stands 6 blocks south of the centre and uses the key to start the floor.
        Main.console("Alex tp -767.5 65 -761.5");
        Main.console("Alex use");
        Main.console("tick 1");
        assertTrue(session.controller().active());
        // Bob, a guest, takes 1000 damage and ends up a spectator with a message while the run
        // goes on.
        Main.console("Bob hurt 1000");
        assertTrue(bob.m_6084_());
        assertEquals(GameType.SPECTATOR, bob.gameMode());
        assertEquals("message.spiral_abyss.spectating", last(bob));
        // When Alex falls too, the floor stops and Bob is set back to survival.
        Main.console("Alex hurt 1000");
        assertTrue(!session.controller().active());
        assertEquals(GameType.SURVIVAL, bob.gameMode());
        Main.console("Alex /spiral_abyss");
        // Alex leaving through the menu hands the lead to Bob, who is told.
        AbyssNetwork.select(token(), -1);
        assertTrue(session.isLeader(bob));
        assertEquals("message.spiral_abyss.host_changed[Bob]", last(bob));
    }
}
