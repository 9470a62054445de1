// Stand-in for Minecraft's RenderType (host API): only what spiral_abyss calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final boolean sorted;

    /**
     * The buffer size and the setup and clear actions are dropped, so no render state is ever
     * applied, unlike Minecraft.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean crumbling,
            boolean sorted, Runnable setup, Runnable clear) {
        super(name);
        this.format = format;
        this.mode = mode;
        this.sorted = sorted;
    }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean crumbling, boolean sorted, CompositeState state) {
        return new RenderType(name + state, format, mode, bufferSize, crumbling, sorted, () -> {}, () -> {});
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull[" + texture + "]", null, VertexFormat.Mode.QUADS, 256, true, false,
                () -> {}, () -> {});
    }

    /**
     * The outline argument is ignored here; Minecraft passes it into the render state.
     */
    public static RenderType m_234335_(ResourceLocation texture, boolean outline) {
        return new RenderType("entity_translucent_emissive[" + texture + "]", null, VertexFormat.Mode.QUADS, 256, true,
                true, () -> {}, () -> {});
    }

    public static final class CompositeState {
        private final List<RenderStateShard> shards;
        private final boolean outline;

        private CompositeState(List<RenderStateShard> shards, boolean outline) {
            this.shards = shards;
            this.outline = outline;
        }

        public static Builder m_110628_() {
            return new Builder();
        }

        @Override
        public String toString() {
            return shards + (outline ? "+outline" : "");
        }

        public static final class Builder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            private Builder add(RenderStateShard shard) {
                shards.add(shard);
                return this;
            }

            public Builder m_173292_(RenderStateShard shader) {
                return add(shader);
            }

            public Builder m_110685_(RenderStateShard transparency) {
                return add(transparency);
            }

            public Builder m_110661_(RenderStateShard cull) {
                return add(cull);
            }

            public Builder m_110687_(RenderStateShard writeMask) {
                return add(writeMask);
            }

            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(List.copyOf(shards), outline);
            }
        }
    }
}
