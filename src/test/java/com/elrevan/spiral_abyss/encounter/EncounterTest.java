/*
 * Plays floor runs through the Play helpers and console ticks and checks the waves, stars, the
 * time limit and chest rewards. The last test calls ChallengeRewards.eligible directly on
 * FloorProgress objects. hud renders the encounter overlay into a GuiGraphics that records only
 * text passed to its one overridden method. messages reads a player's chat messages as strings.
 */
package com.elrevan.spiral_abyss.encounter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrevan.spiral_abyss.entity.LootChestEntity;
import com.elrevan.spiral_abyss.world.AbyssDimension;
import com.elrevan.spiral_abyss.world.AbyssParties;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The key starts the waves, a cleared floor places its chests, which pay out. */
class EncounterTest {
    @TempDir
    static Path run;
    private MinecraftServer server;

    @BeforeEach
    void start() throws Exception {
        server = Main.start(run);
    }

    @AfterEach
    void stop() throws Exception {
        Main.console("stop");
    }

    private static List<String> hud() {
        List<String> texts = new ArrayList<>();
        Main.overlays.get("encounter").render(null, new GuiGraphics() {
            @Override public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { texts.add(text.getString()); return x; }
        }, 0, 427, 240);
        return texts;
    }

    private static List<String> messages(ServerPlayer player) {
        return player.messages.stream().map(Component::getString).toList();
    }

    @Test
    void theKeyStartsThreeWavesThatMoveOnWhenClearedAndScoreStars() throws Exception {
        ServerPlayer alex = Play.login(server, "Alex");
        // Each enemy of the first wave is in the Abyss level and carries the run's id under
        // RUN_TAG.
        FloorController floor = Play.useKey(alex, 1, 0, 4);
        List<Mob> wave = floor.enemies();
        assertFalse(wave.isEmpty());
        for (Mob mob : wave) {
            assertEquals(AbyssDimension.LEVEL, mob.m_9236_().m_46472_());
            assertEquals(floor.runId(), mob.getPersistentData().m_128342_(WaveSpawner.RUN_TAG));
        }
        Main.console("tick 1");
        // After one tick the HUD shows 0 defeated out of the wave's size.
        assertTrue(hud().contains("hud.spiral_abyss.defeated[0, " + wave.size() + "]"), hud().toString());
        // clearWave returns the stars earned for a wave. The three sums must appear in the
        // challenge result message for floor 1.
        int stars = Play.clearWave(alex);
        assertEquals(FloorController.State.BETWEEN_WAVES, floor.state());
        Main.console("tick 100");
        assertEquals(2, floor.currentWave());
        // A cleared wave waits in BETWEEN_WAVES, and 100 ticks later wave 2 is RUNNING.
        assertEquals(FloorController.State.RUNNING, floor.state());
        stars += Play.clearWave(alex);
        Main.console("tick 100");
        stars += Play.clearWave(alex);
        assertEquals(FloorController.State.COMPLETED, floor.state());
        assertTrue(messages(alex).contains("message.spiral_abyss.challenge_result[1, " + stars + "]"), messages(alex).toString());
    }

    @Test
    void aClearedFloorPlacesChestsByStarsAndAnEligibleOneLetsItsItemsOut() throws Exception {
        ServerPlayer bob = Play.login(server, "Bob");
        // Bob has cleared floor 1 with nine stars before and opened only the copper chest.
        AbyssParties.get(server).profile(bob.m_20148_()).progress.commitClaim(1, 1, new int[] {3, 3, 3});
        Play.useKey(bob, 1, 0, 4);
        // Three waves, each followed by 100 ticks, which also gives the chests time to be placed.
        for (int wave = 0; wave < 3; wave++) {
            Play.clearWave(bob);
            Main.console("tick 100");
        }
        ServerLevel abyss = (ServerLevel) bob.m_9236_();
        List<LootChestEntity> chests = abyss.m_45976_(LootChestEntity.class, Play.session(bob).bounds().structureArea());
        // Sorted by tier, phases 3, 0, 0 show the tier 1 chest already open, matching the earlier
        // claim.
        chests.sort(Comparator.comparingInt(LootChestEntity::tier));
        assertEquals(List.of(1, 2, 3), chests.stream().map(LootChestEntity::tier).toList());
        assertEquals(List.of(3, 0, 0), chests.stream().map(LootChestEntity::phase).toList());
        // Using the tier 1 chest again changes nothing: its phase stays 3 and the inventory stays
        // empty.
        Play.walk(bob, 4, 3);
        Main.console("Bob use");
        Main.console("tick 60");
        assertEquals(3, chests.get(0).phase());
        assertTrue(bob.inventory.isEmpty());
        Play.walk(bob, 0, 1);
        Main.console("Bob use");
        Main.console("tick 60");
        // Bob stands by the golden chest and picks up what comes out.
        assertFalse(bob.inventory.isEmpty());
        assertTrue(abyss.m_45976_(ExperienceOrb.class, Play.session(bob).bounds().structureArea()).size() > 0);
    }

    @Test
    void aWaveNotClearedIn6000TicksFailsTheRun() throws Exception {
        ServerPlayer cara = Play.login(server, "Cara");
        FloorController floor = Play.useKey(cara, 1, 0, 4);
        List<Mob> wave = floor.enemies();
        // At tick 5999 the wave is still running. The next tick fails the run, sends time_up and
        // leaves no mob of the wave alive.
        Main.console("tick 5999");
        assertEquals(FloorController.State.RUNNING, floor.state());
        Main.console("tick 1");
        assertEquals(FloorController.State.FAILED, floor.state());
        assertTrue(messages(cara).contains("message.spiral_abyss.time_up"), messages(cara).toString());
        assertTrue(wave.stream().noneMatch(Mob::m_6084_));
    }

    @Test
    void chestTiersNeedThreeStarsEachAndAreLockedOnceClaimedOrForOutsiders() {
        // Two progress records with empty callbacks. c has no record and is never eligible; in the
        // first two calls c is present but outside the set.
        FloorProgress alex = new FloorProgress(() -> { }), bob = new FloorProgress(() -> { });
        UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();
        var progress = java.util.Map.of(a, alex, b, bob);
        // Tier n needs 3n stars in total. 3+2+0 = 5 reaches tier 1 but not tier 2, and 3+3+0 = 6
        // reaches tier 2.
        assertEquals(List.of(a, b), ChallengeRewards.eligible(Set.of(a, b), List.of(a, b, c), progress::get, 1, 1, new int[] {3, 2, 0}));
        assertEquals(List.of(), ChallengeRewards.eligible(Set.of(a, b), List.of(a, b, c), progress::get, 1, 2, new int[] {3, 2, 0}));
        assertEquals(List.of(a, b), ChallengeRewards.eligible(Set.of(a, b), List.of(a, b), progress::get, 1, 2, new int[] {3, 3, 0}));
        // Alex now has a nine-star claim on floor 1. Tier 1 is locked for Alex even though {1,1,1}
        // reaches three stars. Tier 3 is open to Alex with {0,0,0}, because the nine recorded
        // stars count; Bob has no such record.
        alex.commitClaim(1, 1, new int[] {3, 3, 3});
        assertEquals(List.of(b), ChallengeRewards.eligible(Set.of(a, b), List.of(a, b), progress::get, 1, 1, new int[] {1, 1, 1}));
        assertEquals(List.of(a), ChallengeRewards.eligible(Set.of(a, b), List.of(a, b), progress::get, 1, 3, new int[] {0, 0, 0}));
    }
}
