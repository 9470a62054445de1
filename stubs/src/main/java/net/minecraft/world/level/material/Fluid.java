// Stand-in for Minecraft's Fluid (host API): only what spiral_abyss calls.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelAccessor;

public class Fluid {
    private final Set<TagKey<Fluid>> tags;
    private final int tickDelay;
    private final FluidState defaultState;

    public Fluid(Set<TagKey<Fluid>> tags, int tickDelay) {
        this.tags = tags;
        this.tickDelay = tickDelay;
        this.defaultState = new FluidState(this, false);
    }

    public Set<TagKey<Fluid>> tags() {
        return tags;
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }

    /**
     * The level is ignored; in Minecraft, lava's delay depends on the dimension.
     */
    public int m_6718_(LevelAccessor level) {
        return tickDelay;
    }
}
