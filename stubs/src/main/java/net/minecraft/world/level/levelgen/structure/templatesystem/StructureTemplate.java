// Stand-in for Minecraft's StructureTemplate (host API): only what spiral_abyss calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public class StructureTemplate {
    private record BlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }

    private final Vec3i size;
    private final List<BlockInfo> blocks = new ArrayList<>();

    /**
     * Only the single "palette" list and the block list are read; Minecraft also loads entities
     * and the multi-palette "palettes" list.
     */
    StructureTemplate(CompoundTag tag) {
        ListTag sizeTag = tag.m_128437_("size", 3);
        this.size = new Vec3i(intAt(sizeTag, 0), intAt(sizeTag, 1), intAt(sizeTag, 2));
        ListTag paletteTag = tag.m_128437_("palette", 10);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) {
            palette.add(readState((CompoundTag) paletteTag.get(i)));
        }
        ListTag blocksTag = tag.m_128437_("blocks", 10);
        for (int i = 0; i < blocksTag.size(); i++) {
            CompoundTag entry = (CompoundTag) blocksTag.get(i);
            ListTag pos = entry.m_128437_("pos", 3);
            blocks.add(new BlockInfo(new BlockPos(intAt(pos, 0), intAt(pos, 1), intAt(pos, 2)),
                    palette.get(entry.m_128451_("state")), entry.m_128441_("nbt") ? entry.m_128469_("nbt") : null));
        }
    }

    private static int intAt(ListTag list, int index) {
        return Integer.parseInt(list.get(index).m_7916_());
    }

    private static BlockState readState(CompoundTag tag) {
        ResourceLocation id = new ResourceLocation(tag.m_128461_("Name"));
        Block block = ForgeRegistries.BLOCKS.containsKey(id) ? ForgeRegistries.BLOCKS.getValue(id) : Blocks.f_50016_;
        BlockState state = block.m_49966_();
        CompoundTag properties = tag.m_128469_("Properties");
        for (Property<?> property : block.stateDefinition().properties()) {
            if (properties.m_128441_(property.name())) {
                state = withValue(state, property, properties.m_128461_(property.name()));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String name) {
        for (T value : property.values()) {
            String valueName = value instanceof StringRepresentable named ? named.m_7912_()
                    : value instanceof Enum<?> constant ? constant.name().toLowerCase(java.util.Locale.ROOT) : value.toString();
            if (valueName.equals(name)) {
                return state.m_61124_(property, value);
            }
        }
        return state;
    }

    public Vec3i m_163801_() {
        return size;
    }

    /**
     * Pivot, settings and random go unused: blocks are placed unrotated and unmirrored, with no
     * processors or entities, whereas Minecraft's placement applies them.
     */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos origin, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (blocks.isEmpty()) {
            return false;
        }
        for (BlockInfo info : blocks) {
            BlockPos pos = origin.m_7918_(info.pos().m_123341_(), info.pos().m_123342_(), info.pos().m_123343_());
            level.m_7731_(pos, info.state(), flags);
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity != null && info.nbt() != null) {
                // The tag is loaded as stored; Minecraft first writes the placed x, y and z into
                // it.
                blockEntity.m_142466_(info.nbt());
            }
        }
        return true;
    }
}
