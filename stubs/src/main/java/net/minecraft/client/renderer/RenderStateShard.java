// Stand-in for Minecraft's RenderStateShard (host API): only what spiral_abyss calls.
package net.minecraft.client.renderer;

/**
 * Only a name here; Minecraft's shards also set and clear state.
 */
public abstract class RenderStateShard {
    protected static final RenderStateShard f_173091_ = new RenderStateShard("position_color_shader") {
    };
    protected static final RenderStateShard f_110136_ = new RenderStateShard("translucent_transparency") {
    };
    protected static final RenderStateShard f_110110_ = new RenderStateShard("no_cull") {
    };
    protected static final RenderStateShard f_110115_ = new RenderStateShard("color_write") {
    };
    protected final String name;

    protected RenderStateShard(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
