// Stand-in for Minecraft's FluidState (host API): only what spiral_abyss calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid type;
    private final boolean falling;

    FluidState(Fluid type, boolean falling) {
        this.type = type;
        this.falling = falling;
    }

    public Fluid m_76152_() {
        return type;
    }

    public boolean m_76178_() {
        return type == Fluids.EMPTY;
    }

    public boolean m_205070_(TagKey<Fluid> tag) {
        return type.tags().contains(tag);
    }
}
