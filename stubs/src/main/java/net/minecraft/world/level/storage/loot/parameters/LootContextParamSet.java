// Stand-in for Minecraft's LootContextParamSet (host API): only what spiral_abyss calls.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSet {
}
