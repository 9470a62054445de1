/*
 * Each time an abyss chunk loads, this handler checks the 256 columns at y=0 and replaces every
 * Blocks.f_50752_ it finds there with the default state of Blocks.f_50016_.
 */
package com.elrevan.spiral_abyss.event;

import com.elrevan.spiral_abyss.world.AbyssDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Clears an obsolete block layer at y=0 from abyss chunks as they load. */
@Mod.EventBusSubscriber(modid = "spiral_abyss")
public final class AbyssVoidMigration {
    private AbyssVoidMigration() {}

    @SubscribeEvent
    public static void load(ChunkEvent.Load event) {
        // Chunks in other dimensions or on non-server levels are left untouched.
        if (!(event.getLevel() instanceof ServerLevel level)
                || !level.m_46472_().equals(AbyssDimension.LEVEL)) return;
        ChunkAccess chunk = event.getChunk();
        BlockPos.MutableBlockPos scan = new BlockPos.MutableBlockPos();
        // The chunk's m_45604_ and m_45605_ origin plus 0 to 15 covers each column of the chunk
        // once, reusing one mutable position.
        for (int dx = 0; dx < 16; dx++) for (int dz = 0; dz < 16; dz++) {
            scan.m_122178_(chunk.m_7697_().m_45604_() + dx, 0, chunk.m_7697_().m_45605_() + dz);
            if (chunk.m_8055_(scan).m_60713_(Blocks.f_50752_)) {
                // The chunk is written directly and m_8092_(true) is called only when a block is
                // changed, so chunks without the layer are left as they were.
                chunk.m_6978_(scan, Blocks.f_50016_.m_49966_(), false);
                chunk.m_8092_(true);
            }
        }
    }
}
