/*
 * Rebuilds one player's arena in the Abyss dimension from the abyss_base structure template,
 * centred on the profile's slot bounds. initializeArena prepares the 3 × 3 chunks around that
 * centre through m_8602_ and m_6325_, then runs restoreArena. restoreArena does all block work
 * inside AbyssArchitectureRepair.edit. releaseArena turns the m_8602_ flag back off for the same
 * nine chunks. Only a successful template placement calls markPlaced on the profile.
 */
package com.elrevan.spiral_abyss.world;

import com.mojang.logging.LogUtils;
import com.elrevan.spiral_abyss.event.AbyssArchitectureRepair;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

public final class AbyssDimension {

    /**
     * Dimension key that initializeArena and restoreArena compare the level against before doing
     * anything; releaseArena does no such check.
     */
    public static final ResourceKey<Level> LEVEL = ResourceKey.m_135785_(
            Registries.f_256858_,
            ResourceLocation.fromNamespaceAndPath("spiral_abyss", "spiral_abyss")
    );

    private static final ResourceLocation ARENA =
            ResourceLocation.fromNamespaceAndPath("spiral_abyss", "abyss_base");

    private AbyssDimension() {}

    public static void initializeArena(ServerLevel level, AbyssPlayers.Profile profile) {
        if (!level.m_46472_().equals(LEVEL)) {
            throw new IllegalArgumentException("Not the Abyss");
        }
        Vec3 center = profile.bounds().center();
        for (int cx = -1; cx <= 1; ++cx) {
            for (int cz = -1; cz <= 1; ++cz) {
                // The chunk index comes from the truncated centre shifted right by 4. For slot 0
                // the centre x is -767.5, (int) gives -767, and -767 >> 4 is -48, so the loop
                // covers chunks -49 to -47.
                int chunkX = ((int) center.f_82479_ >> 4) + cx;
                int chunkZ = ((int) center.f_82481_ >> 4) + cz;
                // A chunk already in the m_8902_ set is not added again, but m_6325_ still runs
                // for all nine.
                if (!level.m_8902_().contains(ChunkPos.m_45589_(chunkX, chunkZ))) {
                    level.m_8602_(chunkX, chunkZ, true);
                }
                level.m_6325_(chunkX, chunkZ);
            }
        }
        restoreArena(level, profile);
    }

    public static void restoreArena(ServerLevel level, AbyssPlayers.Profile profile) {
        if (!level.m_46472_().equals(LEVEL)) {
            throw new IllegalArgumentException("Not the Abyss");
        }

        AbyssArchitectureRepair.edit(level, () -> restoreArenaBlocks(level, profile));
    }

    private static void restoreArenaBlocks(ServerLevel level, AbyssPlayers.Profile profile) {
        Vec3 center = profile.bounds().center();
        StructureTemplate template = level.m_215082_()
                .m_230407_(ARENA)
                .orElseThrow(() -> new IllegalStateException("Missing abyss_base template"));
        Vec3i size = template.m_163801_();
        // The footprint math below assumes exactly 65 × 6 × 65, so any other template size aborts
        // before a block is touched.
        if (size.m_123341_() != 65 || size.m_123342_() != 6 || size.m_123343_() != 65) {
            throw new IllegalStateException("abyss_base must fit its 65 x 6 x 65 spawn footprint");
        }
        // Integer division makes the offset -32 on x and z, so the 65-wide template spans 32
        // blocks either side of the centre block and starts one layer below it.
        BlockPos origin = BlockPos.m_274446_(center)
                .m_7918_(-size.m_123341_() / 2, -1, -size.m_123343_() / 2);
        // The cleared box uses the template's far x and z edges but a fixed top of y 185. For a
        // centre at y 65 it runs from y 64 to 185, far above the six template layers.
        BlockPos corner = new BlockPos(
                origin.m_123341_() + size.m_123341_() - 1,
                185,
                origin.m_123343_() + size.m_123343_() - 1);
        AbyssArchitectureRepair.forget(level, origin, corner.m_122029_());
        if (profile.needsLegacyCleanup()) {
            clearLegacyArena(level, BlockPos.m_274446_(center));
        }
        // Every position in the box that m_46859_ reports false for is set to the default state of
        // Blocks.f_50016_ with flag 2 before the template goes in.
        for (BlockPos position : BlockPos.m_121940_(origin, corner)) {
            if (!level.m_46859_(position)) {
                level.m_7731_(position, Blocks.f_50016_.m_49966_(), 2);
            }
        }
        boolean placed = template.m_230328_(
                level,
                origin,
                origin,
                new StructurePlaceSettings().m_74392_(true),
                level.f_46441_,
                2);
        // A failed placement throws before markPlaced, so the profile's placed state stays as it
        // was.
        if (!placed) {
            throw new IllegalStateException("Arena placement failed");
        }

        profile.markPlaced();
        LogUtils.getLogger().info("Restored Abyss arena for host {} in slot {} at {}",
                profile.owner, profile.slot, origin);
    }

    /**
     * The legacy footprint is offset from the centre by -32 to +33 on x, -1 to +19 on y and -32 to
     * +32 on z, which is a 66 × 21 × 65 box.
     */
    private static void clearLegacyArena(ServerLevel level, BlockPos center) {
        BlockPos low = center.m_7918_(-32, -1, -32);
        BlockPos high = center.m_7918_(33, 19, 32);
        for (BlockPos position : BlockPos.m_121940_(low, high)) {
            if (!level.m_46859_(position)) {
                level.m_7731_(position, Blocks.f_50016_.m_49966_(), 2);
            }
        }
    }

    /**
     * Reverses the chunk flag only for the nine chunks computed exactly as in initializeArena;
     * blocks and profile state are left as they are.
     */
    public static void releaseArena(ServerLevel level, AbyssPlayers.Profile profile) {
        Vec3 center = profile.bounds().center();
        for (int cx = -1; cx <= 1; ++cx) {
            for (int cz = -1; cz <= 1; ++cz) {
                int chunkX = ((int) center.f_82479_ >> 4) + cx;
                int chunkZ = ((int) center.f_82481_ >> 4) + cz;
                if (level.m_8902_().contains(ChunkPos.m_45589_(chunkX, chunkZ))) {
                    level.m_8602_(chunkX, chunkZ, false);
                }
            }
        }
    }
}
