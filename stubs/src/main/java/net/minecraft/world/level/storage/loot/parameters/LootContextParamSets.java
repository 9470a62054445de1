// Stand-in for Minecraft's LootContextParamSets (host API): only what spiral_abyss calls.
package net.minecraft.world.level.storage.loot.parameters;

public final class LootContextParamSets {
    public static final LootContextParamSet f_81411_ = new LootContextParamSet();

    private LootContextParamSets() {
    }
}
