/*
 * Stops ambient mob spawns in the abyss dimension at two stages: the placement check is denied
 * and, as a second guard, finalization is canceled. Only natural, chunk-generation and patrol
 * spawns are affected, so spawns made for other reasons still go through.
 */
package com.elrevan.spiral_abyss.event;

import com.elrevan.spiral_abyss.world.AbyssDimension;

import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "spiral_abyss")
public final class AbyssNaturalSpawns {
    private AbyssNaturalSpawns() {}

    /**
     * Spawn reasons outside these three are left alone.
     */
    private static boolean ambient(MobSpawnType reason) {
        return reason == MobSpawnType.NATURAL
            || reason == MobSpawnType.CHUNK_GENERATION
            || reason == MobSpawnType.PATROL;
    }

    /**
     * Running last, the DENY result overrides any earlier handler's verdict for ambient spawns.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void placement(MobSpawnEvent.SpawnPlacementCheck event) {
        if (event.getLevel().m_6018_().m_46472_().equals(AbyssDimension.LEVEL)
                && ambient(event.getSpawnType())) {
            event.setResult(Event.Result.DENY);
        }
    }

    /**
     * Receiving canceled events ensures the spawn is cancelled even if an earlier handler already
     * canceled this event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void finalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (event.getLevel().m_6018_().m_46472_().equals(AbyssDimension.LEVEL)
                && ambient(event.getSpawnType())) {
            event.setSpawnCancelled(true);
        }
    }
}
