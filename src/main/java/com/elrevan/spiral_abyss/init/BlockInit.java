/*
 * Declares every block of the mod in one deferred register, from the portal and the indestructible
 * arena architecture to the gate pieces, and offers a membership test for the architecture set.
 * Two private helpers build the shared property chains, structural() for architecture and
 * gateProperties() for gate pieces. Each block's supplier calls its helper when the register
 * creates that block. The RegistryObject fields can only be read after BLOCKS has been registered
 * on the mod bus and the block registry has been filled.
 */
package com.elrevan.spiral_abyss.init;

import com.elrevan.spiral_abyss.block.AbyssGateActivationBlock;
import com.elrevan.spiral_abyss.block.AbyssGateCurveBlock;
import com.elrevan.spiral_abyss.block.AbyssGateSlabBlock;
import com.elrevan.spiral_abyss.block.AbyssGateVerticalBlock;
import com.elrevan.spiral_abyss.block.AbyssPortalBlock;
import com.elrevan.spiral_abyss.block.AbyssRuneBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class BlockInit {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "spiral_abyss");

    /**
     * Unlike structural(), the portal keeps the strength it copies and only fixes its light value
     * at 15 for every state.
     */
    public static final RegistryObject<AbyssPortalBlock> ABYSS_PORTAL = BLOCKS.register("abyss_portal",
            () -> new AbyssPortalBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50142_).m_222994_().m_60953_(s -> 15)));

    /**
     * Copies the same base block as structural() but skips its strength and light settings, and
     * isAbyssArchitecture leaves it out.
     */
    public static final RegistryObject<Block> SPINNING_BLOCK = BLOCKS.register("spinning_block",
                    () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50752_)));

    /** Unbreakable, blast-proof and fully lit properties for the Abyss architecture. */
    private static BlockBehaviour.Properties structural() {
        // Every architecture block takes exactly these values, so changing them here changes all
        // eight blocks tested by isAbyssArchitecture.
        return BlockBehaviour.Properties.m_60926_(Blocks.f_50752_).m_60913_(-1.0F, 3_600_000.0F).m_60953_(state -> 15);
    }

    public static final RegistryObject<Block> ABYSS_BASE_BLOCK = BLOCKS.register("abyss_base_block",
            () -> new Block(structural()));
    public static final RegistryObject<Block> ABYSS_PILLAR = BLOCKS.register("abyss_pillar",
            () -> new Block(structural()));
    /**
     * The four rune blocks share the AbyssRuneBlock class and differ only by registry name.
     */
    public static final RegistryObject<Block> ABYSS_RUNE_1 = BLOCKS.register("abyss_rune_1",
            () -> new AbyssRuneBlock(structural()));
    public static final RegistryObject<Block> ABYSS_RUNE_2 = BLOCKS.register("abyss_rune_2",
            () -> new AbyssRuneBlock(structural()));
    public static final RegistryObject<Block> ABYSS_RUNE_3 = BLOCKS.register("abyss_rune_3",
            () -> new AbyssRuneBlock(structural()));
    public static final RegistryObject<Block> ABYSS_RUNE_4 = BLOCKS.register("abyss_rune_4",
            () -> new AbyssRuneBlock(structural()));
    public static final RegistryObject<Block> ABYSS_BORDER_MIDDLE = BLOCKS.register("abyss_border_middle",
            () -> new Block(structural()));
    public static final RegistryObject<Block> ABYSS_BORDER_OUTSIDE = BLOCKS.register("abyss_border_outside",
            () -> new Block(structural()));

    /**
     * Shared by all four gate blocks. PushReaction.BLOCK stops pistons from moving them, and the
     * constant 15 gives every state the same light value.
     */
    private static BlockBehaviour.Properties gateProperties() {
        return BlockBehaviour.Properties.m_60926_(Blocks.f_50652_)
                .m_60955_()
                .m_278166_(PushReaction.BLOCK)
                .m_60953_(state -> 15);
    }

    public static final RegistryObject<AbyssGateVerticalBlock> ABYSS_GATE_VERTICAL =
            BLOCKS.register("abyss_gate_vertical", () -> new AbyssGateVerticalBlock(gateProperties()));
    public static final RegistryObject<AbyssGateSlabBlock> ABYSS_GATE_HORIZONTAL =
            BLOCKS.register("abyss_gate_horizontal", () -> new AbyssGateSlabBlock(gateProperties()));
    public static final RegistryObject<AbyssGateCurveBlock> ABYSS_GATE_CURVE =
            BLOCKS.register("abyss_gate_curve", () -> new AbyssGateCurveBlock(gateProperties()));
    /**
     * The activation block extends the shared gate chain with m_60988_() and two predicates that
     * return false for every state and position. It differs from the other gate pieces only in
     * these three settings and its class.
     */
    public static final RegistryObject<AbyssGateActivationBlock> ABYSS_GATE_ACTIVATE_BLOCK =
            BLOCKS.register("abyss_gate_activate_block", () -> new AbyssGateActivationBlock(gateProperties()
                    .m_60988_()
                    .m_60960_((state, reader, pos) -> false)
                    .m_60971_((state, level, pos) -> false)));

    /** Every indestructible Spiral Abyss architecture block. */
    public static boolean isAbyssArchitecture(Block block) {
        // Compares by identity against the eight structural() blocks only. Gate pieces, the portal
        // and SPINNING_BLOCK return false, so, for example, ABYSS_GATE_VERTICAL.get() is not
        // treated as architecture.
        return block == ABYSS_BASE_BLOCK.get() || block == ABYSS_PILLAR.get()
                || block == ABYSS_RUNE_1.get() || block == ABYSS_RUNE_2.get()
                || block == ABYSS_RUNE_3.get() || block == ABYSS_RUNE_4.get()
                || block == ABYSS_BORDER_MIDDLE.get() || block == ABYSS_BORDER_OUTSIDE.get();
    }
}
