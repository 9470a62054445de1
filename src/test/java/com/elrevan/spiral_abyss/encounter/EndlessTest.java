/*
 * Plays one endless run on floor 7 through console lines and checks its first checkpoint. Eve
 * skips to floor 6, opens the endless entry for floor 7 and uses the key. Play.clearWave then
 * clears ten numbered waves. After the tenth wave the floor waits on a single experience chest,
 * and using that chest pays out orbs and lets wave 11 begin.
 */
package com.elrevan.spiral_abyss.encounter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrevan.spiral_abyss.entity.ExperienceChestEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Endless waves on floor 7, with a checkpoint every ten waves paid from the experience chest. */
class EndlessTest {
    @TempDir
    static Path run;

    @Test
    void tenEndlessWavesReachACheckpointPaidFromTheExperienceChest() throws Exception {
        // Written before Main.start so the server loads Eve as a level-4 operator, and the
        // skip_floor line runs under that.
        Files.writeString(run.resolve("ops.json"), "[{\"name\": \"Eve\", \"level\": 4}]");
        MinecraftServer server = Main.start(run);
        ServerPlayer eve = Play.login(server, "Eve");
        Main.console("Eve /spiral_abyss skip_floor 6");
        for (String line : List.of("Eve /spiral_abyss", "click screen.spiral_abyss.endless[7]", "click screen.spiral_abyss.fight", "tick 1")) Main.console(line);
        Play.walk(eve, 0, 4);
        Main.console("Eve use");
        FloorController floor = Play.session(eve).controller();
        // currentWave must match the loop counter on each pass, so a wave that fails to advance
        // stops the test at the next check. The 100-tick gap is left out after wave 10 so that the
        // checkpoint, not a new wave, comes next.
        for (int wave = 1; wave <= 10; wave++) {
            assertEquals(wave, floor.currentWave());
            assertFalse(floor.enemies().isEmpty());
            Play.clearWave(eve);
            if (wave < 10) Main.console("tick 100");
        }
        Main.console("tick 20");
        assertTrue(floor.waitingForExperience());
        ServerLevel abyss = (ServerLevel) eve.m_9236_();
        List<ExperienceChestEntity> chest = abyss.m_45976_(ExperienceChestEntity.class, Play.session(eve).bounds().structureArea());
        assertEquals(1, chest.size());
        Play.walk(eve, 0, 1);
        Main.console("Eve use");
        Main.console("tick 20");
        assertFalse(floor.waitingForExperience());
        // get(0) throws on an empty list, so this fails unless using the chest dropped at least
        // one orb.
        assertTrue(abyss.m_45976_(ExperienceOrb.class, Play.session(eve).bounds().structureArea()).get(0).m_20182_() != null);
        Main.console("tick 100");
        assertEquals(11, floor.currentWave());
        Main.console("stop");
    }
}
