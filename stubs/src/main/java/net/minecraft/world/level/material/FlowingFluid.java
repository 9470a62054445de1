// Stand-in for Minecraft's FlowingFluid (host API): only what spiral_abyss calls.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.TagKey;

public class FlowingFluid extends Fluid {
    private final FluidState falling = new FluidState(this, true);

    public FlowingFluid(Set<TagKey<Fluid>> tags, int tickDelay) {
        super(tags, tickDelay);
    }

    public FluidState m_76068_(boolean falling) {
        return falling ? this.falling : defaultFluidState();
    }
}
