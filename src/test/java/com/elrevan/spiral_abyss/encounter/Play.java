package com.elrevan.spiral_abyss.encounter;

import com.elrevan.spiral_abyss.world.AbyssParties;
import com.elrevan.spiral_abyss.world.ArenaSession;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Console lines a player types to play a floor, shared by the encounter tests. */
final class Play {
    private Play() {}

    static ServerPlayer login(MinecraftServer server, String name) throws Exception {
        Main.console("login " + name);
        return server.m_6846_().m_11314_().stream().filter(p -> p.m_6302_().equals(name)).findFirst().orElseThrow();
    }

    static ArenaSession session(ServerPlayer player) {
        return AbyssParties.get(player.f_8924_).sessionFor(player);
    }

    /** Enters the floor, walks up to the key (4 blocks short of the centre, plus dz) and uses it. */
    static FloorController useKey(ServerPlayer player, int floor, double dx, double dz) throws Exception {
        Main.console(player.m_6302_() + " /spiral_abyss floor " + floor);
        Main.console("tick 1");
        walk(player, dx, dz);
        Main.console(player.m_6302_() + " use");
        return session(player).controller();
    }

    static void walk(ServerPlayer player, double dx, double dz) throws Exception {
        Vec3 center = session(player).bounds().center();
        Main.console(player.m_6302_() + " tp " + (center.f_82479_ + dx) + " " + center.f_82480_ + " " + (center.f_82481_ + dz));
    }

    /** Attacks until the current wave is over (at most 400 ticks); returns the wave's stars. */
    static int clearWave(ServerPlayer player) throws Exception {
        FloorController controller = session(player).controller();
        int wave = controller.currentWave();
        for (int tick = 0; tick < 400 && controller.state() == FloorController.State.RUNNING && controller.currentWave() == wave; tick++) {
            for (Mob ignored : controller.enemies()) Main.console(player.m_6302_() + " attack");
            Main.console("tick 1");
        }
        return controller.challengeTracker() == null ? 0 : controller.challengeTracker().stars();
    }
}
