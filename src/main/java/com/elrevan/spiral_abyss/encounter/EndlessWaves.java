/*
 * Chooses and scales endless-mode waves, which repeat in blocks of ten. Each wave number maps to a
 * position from 1 to 10 and a block index; the block index drives boss health, mob scaling and
 * experience. select keeps the templates that suit the wave's position and have non-empty mob
 * pools, then picks one by seeded weighted roll and builds its enemies with the same random
 * source.
 */
package com.elrevan.spiral_abyss.encounter;

import com.elrevan.spiral_abyss.encounter.data.FloorDefinition;
import com.elrevan.spiral_abyss.encounter.data.MobCatalog;
import com.elrevan.spiral_abyss.encounter.data.MobCategory;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.util.RandomSource;

public final class EndlessWaves {
    public static final int FLOOR = 7;

    /**
     * These ids are valid only at position 9 (NINTH) or position 10 (TENTH) and are excluded from
     * every other position.
     */
    private static final Set<String> NINTH = Set.of("boss_minions", "boss_vanguard", "solo_boss");
    private static final Set<String> TENTH = Set.of("dual_boss", "final_wave_boss", "final_escalation");

    private EndlessWaves() {}

    /**
     * Waves below 1 count as wave 1. Wave 23 gives position 3 and block 2, so boss health 2000 and
     * mob scale 1.2² = 1.44; the exponent stops growing at block 100.
     */
    public static int position(int wave) { return (Math.max(1, wave) - 1) % 10 + 1; }

    public static int block(int wave) { return (Math.max(1, wave) - 1) / 10; }

    public static double bossHealth(int wave) { return 1000 + 500 * (double) block(wave); }

    public static double mobScale(int wave) { return Math.pow(1.2, Math.min(100, block(wave))); }

    public static boolean eligible(FloorDefinition.WaveType type, int wave) {
        int position = position(wave);
        String id = type.id().m_135815_();
        if (position == 9) return NINTH.contains(id);
        if (position == 10) return TENTH.contains(id);
        if (NINTH.contains(id) || TENTH.contains(id)) return false;
        boolean boss = type.groups().stream().anyMatch(group -> group.category() == MobCategory.BOSS);
        boolean miniBoss = type.groups().stream().anyMatch(group -> group.category() == MobCategory.MINI_BOSS);
        boolean champion = type.groups().stream().anyMatch(group -> group.category() == MobCategory.CHAMPION_MOB);
        // The strongest category present decides: a boss group allows only position 8, a mini-boss
        // group positions 7 to 10, and a champion group positions 4 to 10.
        if (boss) return position == 8;
        if (miniBoss) return position >= 7;
        if (champion) return position >= 4;
        return true;
    }

    public static int weight(FloorDefinition.WaveType type, int wave) {
        int target;
        // Preferred tier is 1, 2, 2 for positions 1 to 3, then 3, then 5. A tier that matches
        // scores 8, and each step away costs 3, with a floor of 1, so tiers 4, 3 and 2 against
        // target 5 score 5, 2 and 1.
        if (position(wave) <= 3) target = 1 + position(wave) / 2;
        else if (position(wave) <= 6) target = 3;
        else target = 5;
        return Math.max(1, 8 - Math.abs(type.tier() - target) * 3);
    }

    public static WaveComposition.Selection select(int wave, long seed,
            Collection<FloorDefinition.WaveType> templates, MobCatalog.Pools pools,
            MobCatalog.Equipment equipment) {
        List<FloorDefinition.WaveType> eligible = templates.stream()
                .filter(type -> eligible(type, wave))
                .filter(type -> type.groups().stream().allMatch(group ->
                        !pools.entries().getOrDefault(group.category(), List.of()).isEmpty()))
                .sorted(Comparator.comparing(type -> type.id().toString())).toList();
        if (eligible.isEmpty()) throw new IllegalArgumentException(
                "No available endless archetype for wave " + wave);
        RandomSource random = RandomSource.m_216335_(seed);
        int total = eligible.stream().mapToInt(type -> weight(type, wave)).sum();
        // roll lies in 0 to total−1, so the loop always stops on a candidate, and the preset last
        // entry is never kept.
        int roll = random.m_188503_(total);
        FloorDefinition.WaveType type = eligible.get(eligible.size() - 1);
        for (FloorDefinition.WaveType candidate : eligible) {
            roll -= weight(candidate, wave);
            if (roll < 0) { type = candidate; break; }
        }
        WaveComposition.Selection selected = WaveComposition.select(
                new FloorDefinition.Wave(Map.of(), List.of(), List.of(type)), pools, equipment,
                random, Set.of());
        return new WaveComposition.Selection(selected.type(), BossWavePolicy.sequential(selected.enemies()));
    }

    public static int experience(int wave, RandomSource random) {
        // Wave 25 gives milestone 2, so 400 fixed plus 0 to 100 extra. Waves 1 to 19 share
        // milestone 1, and the result is capped at 1,000,000.
        long milestone = Math.max(1, wave / 10);
        long fixed = 100L * milestone * milestone;
        int variance = (int) Math.min(100_000L, 50L * milestone);
        return (int) Math.min(1_000_000L, fixed + random.m_188503_(variance + 1));
    }
}
