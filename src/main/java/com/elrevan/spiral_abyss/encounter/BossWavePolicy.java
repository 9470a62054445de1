/*
 * validate throws IllegalArgumentException when a wave definition breaks the per-floor boss-count
 * rules. sequential rewrites an enemy list so that bosses spawn one at a time, each in its own
 * stage, with the stage numbers renumbered contiguously from 0.
 */
package com.elrevan.spiral_abyss.encounter;

import com.elrevan.spiral_abyss.encounter.data.CombatRole;
import com.elrevan.spiral_abyss.encounter.data.FloorDefinition;
import com.elrevan.spiral_abyss.encounter.data.MobCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/** Validation and scheduling rules for boss enemies in Abyss waves. */
public final class BossWavePolicy {
    private BossWavePolicy() {}

    public static void validate(int floor, int wave, FloorDefinition.Wave definition) {
        // Without wave types there is one count: the BOSS category amount plus all explicit boss
        // counts. With wave types there is one count per type, summing only that type's BOSS
        // groups and ignoring bosses().
        List<Integer> counts = definition.waveTypes().isEmpty()
                ? List.of(definition.categories().getOrDefault(MobCategory.BOSS, 0)
                        + definition.bosses().stream().mapToInt(FloorDefinition.Enemy::count).sum())
                : definition.waveTypes().stream().map(type -> type.groups().stream()
                        .filter(group -> group.category() == MobCategory.BOSS)
                        .mapToInt(FloorDefinition.WaveGroup::count).sum()).toList();
        // Bosses are forbidden on floors below 5, on floor 5 waves 1–2 and on floor 6 wave 1.
        // Exactly one boss is required on floor 5 wave 3 and floor 6 wave 2. Every count must
        // satisfy the rule, so a single wave type breaking it fails the whole wave.
        boolean forbidden = floor < 5 || floor == 5 && wave < 3 || floor == 6 && wave == 1;
        boolean single = (floor == 5 && wave == 3) || (floor == 6 && wave == 2);
        if (counts.stream().anyMatch(count -> forbidden ? count != 0 : single && count != 1))
            throw new IllegalArgumentException("Floor " + floor + " wave " + wave
                    + (forbidden ? " forbids boss groups" : " requires exactly one boss"));
        // Floor 6 wave 3 allows one or two bosses in each count. Floors above 6 have no count rule
        // here.
        if (floor == 6 && wave == 3 && counts.stream().anyMatch(count -> count < 1 || count > 2))
            throw new IllegalArgumentException("Floor 6 wave 3 requires one or two bosses");
        // Wherever bosses are allowed, the explicit bosses list must be empty and every BOSS group
        // must use role ANY.
        if (!forbidden && (!definition.bosses().isEmpty() || definition.waveTypes().stream()
                .flatMap(type -> type.groups().stream()).anyMatch(group ->
                        group.category() == MobCategory.BOSS && group.role() != CombatRole.ANY)))
            throw new IllegalArgumentException("Cycle boss slots require category boss with role any, not explicit fixed IDs");
    }

    public static List<FloorDefinition.Enemy> sequential(List<FloorDefinition.Enemy> enemies) {
        // The TreeMap walks the stages in ascending stage order; the original stage numbers are
        // discarded and replaced by next.
        SortedMap<Integer, List<FloorDefinition.Enemy>> stages = new TreeMap<>();
        enemies.forEach(enemy -> stages.computeIfAbsent(enemy.stage(), ignored -> new ArrayList<>()).add(enemy));
        List<FloorDefinition.Enemy> schedule = new ArrayList<>(); int next = 0;
        for (List<FloorDefinition.Enemy> stage : stages.values()) {
            boolean usedBoss = false;
            // Non-boss enemies keep their counts and are placed at the stage's first index. An
            // entry with a null category is treated as a boss slot.
            for (FloorDefinition.Enemy enemy : stage)
                if (enemy.category() != MobCategory.BOSS && enemy.category() != null)
                    schedule.add(new FloorDefinition.Enemy(enemy.id(), enemy.count(), enemy.category(), next, enemy.role()));
            for (FloorDefinition.Enemy enemy : stage) {
                if (enemy.category() != MobCategory.BOSS && enemy.category() != null) continue;
                // Each boss entry is split into single units. The first boss of a stage shares the
                // stage with its normal enemies, and every later boss gets the following index.
                // Example: stage 0 holding 3 zombies and a boss with count 2 gives zombies at 0,
                // one boss at 0 and one at 1. The next source stage then starts at 2.
                for (int i = 0; i < enemy.count(); i++) {
                    if (usedBoss) next++; usedBoss = true;
                    schedule.add(new FloorDefinition.Enemy(enemy.id(), 1, enemy.category(), next, enemy.role()));
                }
            }
            next++;
        }
        // The result is an immutable list.
        return List.copyOf(schedule);
    }
}
