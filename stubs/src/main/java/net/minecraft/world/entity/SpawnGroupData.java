// Stand-in for Minecraft's SpawnGroupData (host API): only what spiral_abyss calls.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
