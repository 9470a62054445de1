/*
 * Checks the Abyss's protective rules in two ways: by driving players through Main.console, and by
 * posting Forge events directly on MinecraftForge.EVENT_BUS. Each rule is checked in the Abyss
 * level and again in the overworld. Play.login, Play.session and Play.useKey set up a player and a
 * running floor, and block reads the block at an offset from the arena's center. A fresh server
 * starts before each test and is stopped after it.
 */
package com.elrevan.spiral_abyss.encounter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrevan.spiral_abyss.world.AbyssDimension;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Abyss rules, each beside the same case outside the Abyss. */
class AbyssRulesTest {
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

    /**
     * Offsets x and y from the center and keeps its z.
     */
    private static Block block(ServerLevel level, Vec3 center, int dx, int dy) {
        return level.m_8055_(BlockPos.m_274561_(center.f_82479_ + dx, center.f_82480_ + dy, center.f_82481_)).m_60734_();
    }

    @Test
    void playersPlaceNothingButAFighterMayPlaceHazards() throws Exception {
        ServerPlayer gus = Play.login(server, "Gus");
        Main.console("Gus /spiral_abyss floor 1");
        ServerLevel abyss = (ServerLevel) gus.m_9236_();
        Vec3 c = Play.session(gus).bounds().center();
        // The target is six blocks east of the arena center, at the center's height.
        String at = " " + (c.f_82479_ + 6) + " " + c.f_82480_ + " " + c.f_82481_ + " ";
        Main.console("Gus place" + at + "minecraft:tnt");
        assertEquals(Blocks.f_50016_, block(abyss, c, 6, 0));
        // Before the key is used, even TNT is refused. After useKey starts floor 1, stone is still
        // refused but TNT is placed.
        Play.useKey(gus, 1, 0, 4);
        Main.console("Gus place" + at + "minecraft:stone");
        assertEquals(Blocks.f_50016_, block(abyss, c, 6, 0));
        Main.console("Gus place" + at + "minecraft:tnt");
        assertEquals(Blocks.f_50077_, block(abyss, c, 6, 0));
    }

    @Test
    void naturalSpawnsRunMobLootBedrockAndExplosionsAreRefusedOnlyInTheAbyss() throws Exception {
        ServerPlayer gus = Play.login(server, "Gus");
        ServerLevel overworld = server.m_129783_(), abyss = server.m_129880_(AbyssDimension.LEVEL);
        List<Event.Result> results = new ArrayList<>();
        // The Abyss is checked first in each loop, so results holds the Abyss answer and then the
        // overworld answer.
        for (ServerLevel level : List.of(abyss, overworld)) {
            MobSpawnEvent.SpawnPlacementCheck check = new MobSpawnEvent.SpawnPlacementCheck(level, MobSpawnType.NATURAL);
            MinecraftForge.EVENT_BUS.post(check);
            results.add(check.getResult());
            Mob zombie = (Mob) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("zombie")).m_20615_(level);
            MobSpawnEvent.FinalizeSpawn spawn = new MobSpawnEvent.FinalizeSpawn(zombie, level, MobSpawnType.NATURAL);
            MinecraftForge.EVENT_BUS.post(spawn);
            // A natural FinalizeSpawn is cancelled in the Abyss and not in the overworld.
            assertEquals(level == abyss, spawn.isSpawnCancelled());
            BlockPos bedrock = new BlockPos(4000, 0, 4000);
            level.storeBlock(bedrock, Blocks.f_50752_.m_49966_());
            // Bedrock is stored at 4000 0 4000 and the chunk load event is posted. Afterwards the
            // Abyss position holds air and the overworld still holds bedrock.
            MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(level.m_46745_(bedrock), level));
            assertEquals(level == abyss ? Blocks.f_50016_ : Blocks.f_50752_, level.m_8055_(bedrock).m_60734_());
        }
        // Natural spawn placement is DENY in the Abyss, while the overworld keeps DEFAULT.
        assertEquals(List.of(Event.Result.DENY, Event.Result.DEFAULT), results);

        // One mob from the run and one overworld zombie hold the same item and are killed with
        // Float.MAX_VALUE player damage. Within two blocks of each, items and experience orbs
        // appear only around the overworld zombie.
        FloorController floor = Play.useKey(gus, 1, 0, 4);
        Mob runMob = floor.enemies().get(0);
        Mob outside = (Mob) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("zombie")).m_20615_(overworld);
        outside.m_6034_(0.5, 65, 0.5);
        overworld.m_7967_(outside);
        for (Mob mob : List.of(runMob, outside)) {
            mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42386_));
            mob.m_6469_(new DamageSource(DamageTypes.PLAYER_ATTACK, gus, gus), Float.MAX_VALUE);
            AABB around = mob.m_20191_().m_82400_(2);
            boolean dropped = mob == outside;
            ServerLevel level = (ServerLevel) mob.m_9236_();
            assertEquals(dropped, !level.m_45976_(ItemEntity.class, around).isEmpty());
            assertEquals(dropped, !level.m_45976_(ExperienceOrb.class, around).isEmpty());
        }

        Vec3 c = Play.session(gus).bounds().center();
        BlockPos tnt = BlockPos.m_274561_(c.f_82479_ + 6, c.f_82480_, c.f_82481_), base = tnt.m_7495_();
        Main.console("Gus place " + tnt.m_123341_() + " " + tnt.m_123342_() + " " + tnt.m_123343_() + " minecraft:tnt");
        for (ServerLevel level : List.of(abyss, overworld)) {
            // The TNT and the block under it are listed in a mutable list. After the event the
            // Abyss list holds only the TNT, so the block beneath survives, while the overworld
            // keeps both.
            ExplosionEvent.Detonate blast = new ExplosionEvent.Detonate(level, new ArrayList<>(List.of(tnt, base)));
            MinecraftForge.EVENT_BUS.post(blast);
            assertEquals(level == abyss ? List.of(tnt) : List.of(tnt, base), blast.getAffectedBlocks());
        }
    }
}
