// Stand-in for Minecraft's Blocks (host API): only what spiral_abyss calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    /**
     * Air here is a plain block whose render shape stays MODEL from BlockBehaviour, unlike
     * Minecraft's air, which renders as INVISIBLE.
     */
    public static final Block f_50016_ = register("air", new Block(Properties.of().noCollission()) {
        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return Shapes.m_83040_();
        }
    });
    public static final Block f_50752_ = register("bedrock", new Block(Properties.of().m_60913_(-1.0F, 3600000.0F)));
    public static final Block f_50652_ = register("cobblestone", new Block(Properties.of().m_60913_(2.0F, 6.0F)));
    public static final Block f_50080_ = register("obsidian", new Block(Properties.of().m_60913_(50.0F, 1200.0F)));
    public static final Block f_50493_ = register("dirt", new Block(Properties.of().m_60913_(0.5F, 0.5F)));
    public static final Block f_50440_ = register("grass_block", new Block(Properties.of().m_60913_(0.6F, 0.6F)));
    public static final Block f_50125_ = register("snow", new Block(Properties.of().noCollission().m_60913_(0.1F, 0.1F)));
    public static final Block f_49990_ = register("water", new LiquidBlock(Fluids.f_76193_, Properties.of().noCollission().m_60913_(100.0F, 100.0F)));
    public static final Block f_50077_ = register("tnt", new Block(Properties.of()));
    public static final Block f_50083_ = register("fire", new Block(Properties.of().noCollission().m_60953_(state -> 15)));
    public static final Block f_50084_ = register("soul_fire", new Block(Properties.of().noCollission().m_60953_(state -> 10)));
    public static final Block f_50142_ = register("nether_portal", new Block(Properties.of().noCollission().m_60913_(-1.0F, 0.0F)
            .m_60953_(state -> 11).m_278166_(PushReaction.BLOCK)));
    public static final Block f_50091_ = register("crafting_table", new Block(Properties.of().m_60913_(2.5F, 2.5F)));
    public static final Block f_50729_ = register("lodestone", new Block(Properties.of().m_60913_(3.5F, 3.5F)));
    public static final Block f_50602_ = register("polished_andesite_slab", new SlabBlock(Properties.of().m_60913_(1.5F, 6.0F)));

    static {
        // Each of these gets strength 3.0 and resistance 6.0 and no behaviour of its own, and none
        // is kept in a field, unlike Minecraft, where for example stone has strength 1.5 and a
        // magma block hurts entities standing on it.
        for (String id : new String[]{"stone", "end_stone", "end_stone_bricks", "deepslate", "cobbled_deepslate", "sculk", "soul_soil",
                "blackstone", "basalt", "magma_block"}) {
            register(id, new Block(Properties.of().m_60913_(3.0F, 6.0F)));
        }
    }

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        return ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block);
    }
}
