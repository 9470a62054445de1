/*
 * Runs floor 5 up to its boss wave on a server restarted with rare_reward_chance 1.0 and Dana as
 * operator. It then checks the built boss environment, the boss bar, the damage rejection until
 * the boss is recorded as beaten, the cleanup on completion and the rare reward message from the
 * chest. hit measures damage as the drop in summed health over one attack, so rejected and normal
 * damage can be compared directly.
 */
package com.elrevan.spiral_abyss.encounter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrevan.spiral_abyss.encounter.data.FloorCatalog;
import com.elrevan.spiral_abyss.encounter.data.FloorDefinition;
import com.elrevan.spiral_abyss.encounter.data.MobCategory;
import com.elrevan.spiral_abyss.world.AbyssParties;
import com.elrevan.spiral_abyss.world.BossProgress;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The boss waves, their environment, health bar and rejection; the rare reward of their chest. */
class BossWaveTest {
    @TempDir
    static Path run;

    /** Health that `attack 10` takes from the mobs. */
    private static double hit(List<Mob> mobs, ServerPlayer player) throws Exception {
        // Health is summed before and after one attack 10 command. Mobs that took no damage add
        // nothing to the difference.
        double before = mobs.stream().mapToDouble(Mob::m_21223_).sum();
        Main.console(player.m_6302_() + " attack 10");
        return before - mobs.stream().mapToDouble(Mob::m_21223_).sum();
    }

    @Test
    void floorFiveWaveThreeBuildsTheBossEnvironmentShowsItsBarAndRejectsUntilBeaten() throws Exception {
        Main.start(run);
        // A first start and stop creates the config file that is then edited. The regex matches a
        // number made only of digits and dots.
        Main.console("stop");
        Path toml = run.resolve("config/spiral_abyss/spiral_abyss-common.toml");
        Files.writeString(toml, Files.readString(toml).replaceAll("rare_reward_chance = [0-9.]+", "rare_reward_chance = 1.0"));
        // ops.json is written before the second start, so Dana's level 4 applies to the skip_floor
        // command.
        Files.writeString(run.resolve("ops.json"), "[{\"name\": \"Dana\", \"level\": 4}]");
        MinecraftServer server = Main.start(run);
        ServerPlayer dana = Play.login(server, "Dana");
        Main.console("Dana /spiral_abyss skip_floor 4");
        AbyssParties parties = AbyssParties.get(server);
        FloorDefinition six = FloorCatalog.snapshot().floors().get(6);
        for (int wave = 2; wave <= 3; wave++) {
            // Index 6 of the snapshot's floors is checked for a BOSS in the lineups of waves 2 and
            // 3; each wave's definition is at index wave - 1.
            assertTrue(parties.cycleLineup(6, wave, six.waves().get(wave - 1)).stream().anyMatch(enemy -> enemy.category() == MobCategory.BOSS));
        }
        // Records floor 5 as already cleared with nine stars before Dana uses the key on it.
        parties.profile(dana.m_20148_()).progress.commitClaim(5, 1, new int[] {3, 3, 3});
        FloorController floor = Play.useKey(dana, 5, 0, 4);
        // The first wave takes the full 10 from attack 10, so no rejection applies there.
        assertEquals(10, hit(floor.enemies(), dana), 1e-3);
        Play.clearWave(dana);
        Main.console("tick 100");
        Play.clearWave(dana);
        Main.console("tick 100");
        // Up to 100 rounds of one attack per enemy and a tick, until some enemy carries BOSS_TAG.
        // The boss is then taken as enemy 0.
        for (int tick = 0; tick < 100 && floor.enemies().stream().noneMatch(mob -> mob.getPersistentData().m_128471_(WaveSpawner.BOSS_TAG)); tick++) {
            floor.enemies().forEach(mob -> {
                try { Main.console("Dana attack"); } catch (Exception e) { throw new RuntimeException(e); }
            });
            Main.console("tick 1");
        }
        Mob boss = floor.enemies().get(0);
        Main.console("tick 60");
        assertTrue(floor.bossEnvironments().changedBlocks() > 0);
        assertTrue(dana.f_8906_.sent.contains(new ClientboundBossEventPacket("add", boss.m_5446_().getString(), 1)), dana.f_8906_.sent.toString());
        var center = Play.session(dana).bounds().center();
        // Scans a 41 by 7 by 41 box around the center for the first position the environment
        // protects. Breaking that position leaves its state unchanged.
        BlockPos terrain = BlockPos.m_121990_(BlockPos.m_274446_(center).m_7918_(-20, -3, -20), BlockPos.m_274446_(center).m_7918_(20, 3, 20))
                .map(BlockPos::m_7949_).filter(floor.bossEnvironments()::protects).findFirst().orElseThrow();
        var built = dana.m_9236_().m_8055_(terrain);
        Main.console("Dana break " + terrain.m_123341_() + " " + terrain.m_123342_() + " " + terrain.m_123343_());
        assertEquals(built, dana.m_9236_().m_8055_(terrain));
        double rejected = hit(List.of(boss), dana);
        BossProgress.recordKill(dana, boss.m_6095_().m_20615_(server.m_129783_()));
        // After recordKill registers a kill of the boss's type, the damage taken while unbeaten
        // equals the later damage times DAMAGE_MULTIPLIER.
        assertEquals(rejected / AbyssRejection.DAMAGE_MULTIPLIER, hit(List.of(boss), dana), 1e-3);
        Play.clearWave(dana);
        // Clearing the boss wave completes the floor, leaves zero changed blocks and sends a
        // remove operation for the bar.
        assertEquals(FloorController.State.COMPLETED, floor.state());
        assertEquals(0, floor.bossEnvironments().changedBlocks());
        assertTrue(dana.f_8906_.sent.stream().anyMatch(packet -> packet instanceof ClientboundBossEventPacket bar && bar.operation().equals("remove")));
        Main.console("tick 20");
        Play.walk(dana, 0, 1);
        Main.console("Dana use");
        Main.console("tick 80");
        // rare_reward_chance was set to 1.0 before the second start, so using the chest must
        // produce the rare reward message.
        assertTrue(dana.messages.stream().map(Component::getString).anyMatch(line -> line.startsWith("message.spiral_abyss.rare_reward[")),
                dana.messages.toString());
        Main.console("stop");
    }
}
