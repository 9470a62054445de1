// Stand-in for Forge's MobSpawnEvent (host API): only what spiral_abyss calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.event.entity.EntityEvent;

/**
 * getEntity gives a plain Entity here; Forge's MobSpawnEvent narrows it to Mob.
 */
public class MobSpawnEvent extends EntityEvent {
    private final ServerLevelAccessor level;

    public MobSpawnEvent(Mob mob, ServerLevelAccessor level) {
        super(mob);
        this.level = level;
    }

    public ServerLevelAccessor getLevel() {
        return level;
    }

    /**
     * Unlike Forge's check, it carries no entity type, position or random source.
     */
    public static class SpawnPlacementCheck extends Event {
        private final ServerLevelAccessor level;
        private final MobSpawnType spawnType;

        public SpawnPlacementCheck(ServerLevelAccessor level, MobSpawnType spawnType) {
            this.level = level;
            this.spawnType = spawnType;
        }

        public ServerLevelAccessor getLevel() {
            return level;
        }

        public MobSpawnType getSpawnType() {
            return spawnType;
        }
    }

    public static class FinalizeSpawn extends MobSpawnEvent {
        private final MobSpawnType spawnType;
        private boolean spawnCancelled;

        public FinalizeSpawn(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType) {
            super(mob, level);
            this.spawnType = spawnType;
        }

        public MobSpawnType getSpawnType() {
            return spawnType;
        }

        public boolean isSpawnCancelled() {
            return spawnCancelled;
        }

        public void setSpawnCancelled(boolean cancel) {
            spawnCancelled = cancel;
        }
    }
}
