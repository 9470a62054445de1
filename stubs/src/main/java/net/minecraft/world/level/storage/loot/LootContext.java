// Stand-in for Minecraft's LootContext (host API): only what spiral_abyss calls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;

public class LootContext {
    private final LootParams params;
    private ResourceLocation queriedLootTableId;

    public LootContext(LootParams params) {
        this.params = params;
    }

    public void setQueriedLootTableId(ResourceLocation id) {
        queriedLootTableId = id;
    }

    /**
     * Null when unset; Forge returns a placeholder id.
     */
    public ResourceLocation getQueriedLootTableId() {
        return queriedLootTableId;
    }
}
