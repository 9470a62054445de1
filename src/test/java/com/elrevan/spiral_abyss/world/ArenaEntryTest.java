/*
 * Checks the floor-1 arena that /spiral_abyss floor 1 builds in the abyss dimension around the
 * fixed centre -767.5, 65, -767.5, and how ArenaBounds pulls players and mobs back. Each test
 * starts a server in one class-wide temp folder and stops it afterwards.
 */
package com.elrevan.spiral_abyss.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrevan.spiral_abyss.entity.KeyEntity;
import com.elrevan.spiral_abyss.init.BlockInit;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArenaEntryTest {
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

    @Test
    void floorOneBuildsTheArenaAndPlacesTheKey() throws Exception {
        Main.console("login Alex");
        Main.console("Alex /spiral_abyss floor 1");
        Main.console("tick 1");
        ServerPlayer alex = server.m_6846_().m_11314_().get(0);
        ServerLevel abyss = server.m_129880_(AbyssDimension.LEVEL);
        Vec3 center = new Vec3(-767.5, 65, -767.5);
        assertEquals(abyss, alex.m_9236_());
        // Players arrive 24 blocks south of the centre, at z -743.5, while the key stands on the
        // centre itself.
        assertEquals(center.m_82520_(0, 0, 24), alex.m_20182_());
        assertEquals(BlockInit.ABYSS_BASE_BLOCK.get(), abyss.m_8055_(BlockPos.m_274446_(center).m_7495_()).m_60734_());
        // The block 32 blocks out on both x and z, one below the centre's height, is the outer
        // border block.
        assertEquals(BlockInit.ABYSS_BORDER_OUTSIDE.get(), abyss.m_8055_(BlockPos.m_274446_(center).m_7918_(32, -1, 32)).m_60734_());
        List<KeyEntity> keys = abyss.m_45976_(KeyEntity.class, new ArenaBounds(center).structureArea());
        assertEquals(1, keys.size());
        assertEquals(center, keys.get(0).m_20182_());
    }

    private static Mob spawn(ServerLevel level, String id, double y) {
        // The cast throws for any id whose entity is not a Mob; each mob is placed on the centre
        // column at the given height.
        Mob mob = (Mob) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id)).m_20615_(level);
        mob.m_6034_(-767.5, y, -767.5);
        level.m_7967_(mob);
        return mob;
    }

    @Test
    void arenaBoundsBringPlayersBackAndRescueOnlyNonGhostMobsBelowTheFloor() throws Exception {
        Main.console("login Alex");
        Main.console("Alex /spiral_abyss floor 1");
        ServerPlayer alex = server.m_6846_().m_11314_().get(0);
        ServerLevel abyss = server.m_129880_(AbyssDimension.LEVEL);
        ArenaBounds bounds = new ArenaBounds(new Vec3(-767.5, 65, -767.5));
        assertFalse(bounds.outsidePlayer(alex));
        // This point is 40 blocks east of the centre, farther out than the border 32 blocks away.
        Main.console("Alex tp -727.5 65 -767.5");
        assertTrue(bounds.outsidePlayer(alex));
        // Both mobs start 15 blocks below the floor at 65.
        Mob zombie = spawn(abyss, "zombie", 50), vex = spawn(abyss, "vex", 50);
        Main.console("tick 1");
        // One tick later Alex is back at the entrance, the zombie is lifted to 65.1, just 0.1
        // above the floor, and the vex is left at 50.
        assertEquals(bounds.entrance(), alex.m_20182_());
        assertEquals(65.1, zombie.m_20186_(), 1e-9);
        assertEquals(50, vex.m_20186_());
    }
}
