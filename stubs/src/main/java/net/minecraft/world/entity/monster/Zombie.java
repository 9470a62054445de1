// Stand-in for Minecraft's Zombie (host API): only what spiral_abyss calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.Level;

public class Zombie extends Mob {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public static class ZombieGroupData implements SpawnGroupData {
        /**
         * Both flags are ignored; Minecraft keeps them for spawn setup.
         */
        public ZombieGroupData(boolean baby, boolean canSpawnJockey) {
        }
    }
}
