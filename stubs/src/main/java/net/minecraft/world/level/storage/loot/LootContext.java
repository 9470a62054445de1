// Stand-in for Minecraft's LootContext (host API): only what spiral_abyss calls.
package net.minecraft.world.level.storage.loot;

public class LootContext {
    private final LootParams params;

    public LootContext(LootParams params) {
        this.params = params;
    }
}
