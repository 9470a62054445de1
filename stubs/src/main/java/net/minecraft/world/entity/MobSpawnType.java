// Stand-in for Minecraft's MobSpawnType (host API): only what spiral_abyss calls.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL, CHUNK_GENERATION, COMMAND, PATROL
}
