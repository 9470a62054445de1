/*
 * Builds the list of blocks that make up a boss arena's terrain. Ridge points are spread around
 * the center, and the ridges are joined in a closed loop of segments. Each column rises according
 * to its distance from the nearest segment, and may get a top block. The list is sorted from the
 * center outward and returned unmodifiable.
 */
package com.elrevan.spiral_abyss.boss_enviroment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class BossTerrainPlan {
    public record Placement(BlockPos pos, BlockState state, int priority) {}
    private BossTerrainPlan() {}

    /**
     * Reserved columns form a disc of radius 6 (x²+z² ≤ 36) plus a strip seven blocks wide running
     * from the center toward positive z; for example (5,1) and (0,20) are reserved, (4,5) is not.
     */
    public static boolean reserved(int x, int z) {
        return x * x + z * z <= 36 || (Math.abs(x) <= 3 && z >= 0);
    }

    public static double distance(BlockPos block, BlockPos center) {
        return Math.hypot(block.m_123341_() - center.m_123341_(), block.m_123343_() - center.m_123343_());
    }

    /**
     * Orders blocks by horizontal distance from the center, and lower blocks first at the same
     * distance.
     */
    public static Comparator<Placement> outward(BlockPos center) {
        return Comparator.comparingDouble((Placement p) -> distance(p.pos(), center))
                .thenComparingInt(p -> p.pos().m_123342_());
    }

    /**
     * An empty palette yields no blocks, even when snowDirt is set.
     */
    public static List<Placement> patches(BossEnvironmentCatalog.Profile profile, BlockPos center, RandomSource random) {
        if (profile.palette().isEmpty()) return List.of();
        record Ridge(double x, double z, double width) {}
        List<Ridge> ridges = new ArrayList<>();
        double phase = random.m_188500_() * Math.PI * 2.0;
        for (int i = 0; i < profile.patches(); i++) {
            // Ridges are spread evenly around a random starting phase, each moved forward by up to
            // 0.4 of its share of the circle; the radius is 9 plus up to max(1, radius - 15), and
            // the width is 3 to 7.
            double angle = phase + Math.PI * 2.0 * (i + random.m_188500_() * 0.4) / profile.patches();
            double radius = 9.0 + random.m_188500_() * Math.max(1, profile.radius() - 15);
            ridges.add(new Ridge(Math.cos(angle) * radius, Math.sin(angle) * radius,
                    3.0 + random.m_188500_() * 4.0));
        }
        List<Placement> result = new ArrayList<>();
        for (int x = -profile.radius(); x <= profile.radius(); x++) for (int z = -profile.radius(); z <= profile.radius(); z++) {
            int height = 1;
            if (!reserved(x, z)) for (int i = 0; i < ridges.size(); i++) {
                Ridge a = ridges.get(i), b = ridges.get((i + 1) % ridges.size());
                double dx = b.x() - a.x(), dz = b.z() - a.z();
                double length = dx * dx + dz * dz;
                // Projects the column onto segment a to b and clamps it to that segment; a
                // zero-length segment, as with a single ridge, uses point a.
                double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x()) * dx + (z - a.z()) * dz) / length));
                double width = a.width() + (b.width() - a.width()) * t;
                double offset = Math.hypot(x - a.x() - dx * t, z - a.z() - dz * t);
                double strength = Math.max(0, 1 - offset / width);
                // Strength falls linearly to zero at the interpolated width, and the highest
                // result over all segments wins. With height 5, width 4 and offset 1, the strength
                // is 0.75, ceil(3) is 3, and the column height is 4.
                height = Math.max(height, 1 + (int) Math.ceil(strength * (profile.height() - 1)));
            }
            for (int y = 0; y < height; y++) {
                // With snowDirt the top layer and the layers below use two fixed block types;
                // otherwise each block is a random palette entry.
                BlockState state = profile.snowDirt()
                        ? (y == height - 1 ? Blocks.f_50440_ : Blocks.f_50493_).m_49966_()
                        : profile.palette().get(random.m_188503_(profile.palette().size()));
                result.add(new Placement(center.m_7918_(x, y, z), state, 0));
            }
            // snowDirt puts a priority-1 block on top of every column, reserved ones included;
            // otherwise a decoration is rolled only on unreserved columns.
            if (profile.snowDirt()) {
                result.add(new Placement(center.m_7918_(x, height, z), Blocks.f_50125_.m_49966_(), 1));
            } else if (!reserved(x, z) && !profile.decorations().isEmpty() && random.m_188500_() < profile.hazardChance()) {
                result.add(new Placement(center.m_7918_(x, height, z), profile.decorations()
                        .get(random.m_188503_(profile.decorations().size())), 1));
            }
        }
        result.sort(outward(center));
        return List.copyOf(result);
    }
}
