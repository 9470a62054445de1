/*
 * Chooses one challenge per difficulty from a seed, keeping earlier saved choices where they still
 * qualify. Saved challenges that pass every check are kept, and if all difficulties are covered
 * and the set is jointly accepted it is returned unchanged. Otherwise each difficulty gets a
 * seed-shuffled candidate list with the saved type first. A backtracking search then tries the
 * lists, first with the kept picks pinned and then without them. It throws
 * IllegalArgumentException when no set fits.
 */
package com.elrevan.spiral_abyss.encounter.challenge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

/** Pure side-selection law; Minecraft only supplies the candidate catalog. */
public final class ChallengePlan {
    public static final int VERSION = 6;

    /**
     * Holds one enemy count per wave plus an eligibility predicate. Every count must be at least
     * 1, and an empty list is rejected.
     */
    public record Context(List<Integer> populations, Predicate<Challenge> eligible) {
        public Context {
            populations = List.copyOf(populations);
            if (populations.isEmpty() || populations.stream().anyMatch(count -> count < 1))
                throw new IllegalArgumentException("Missing wave populations");
        }

        /**
         * A selection passes only if every challenge is eligible and ChallengeCatalog.feasible
         * holds for it at each wave population.
         */
        boolean accepts(List<Challenge> selected) {
            return selected.stream().allMatch(eligible) && populations.stream()
                    .allMatch(count -> ChallengeCatalog.feasible(selected, count));
        }
    }

    private ChallengePlan() {
    }

    public static List<Challenge> select(
            long seed,
            ChallengeCatalog.Snapshot catalog,
            Map<Challenge.Difficulty, List<Challenge.Type>> allowed,
            List<Challenge> saved,
            Context context
    ) {
        Map<Challenge.Difficulty, Challenge> retained = new EnumMap<>(Challenge.Difficulty.class);
        // A saved challenge is kept only if its type is still allowed, has a tier, is available
        // and passes on its own. A later saved entry with the same difficulty replaces an earlier
        // one.
        for (Challenge old : saved) {
            if (allowed.getOrDefault(old.difficulty(), List.of()).contains(old.type())
                    && catalog.tier(old.type(), old.difficulty()) != null
                    && ChallengeCatalog.available(old) && context.accepts(List.of(old)))
                retained.put(old.difficulty(), old);
        }
        // Returns early in Difficulty declaration order only when every difficulty has a kept pick
        // and the three together still pass.
        if (retained.size() == Challenge.Difficulty.values().length) {
            List<Challenge> ordered = Arrays.stream(Challenge.Difficulty.values()).map(retained::get).toList();
            if (context.accepts(ordered)) return ordered;
        }
        List<List<Challenge>> options = new ArrayList<>();
        for (Challenge.Difficulty difficulty : Challenge.Difficulty.values()) {
            List<Challenge.Type> types = new ArrayList<>(allowed.getOrDefault(difficulty, List.of()));
            // The shuffle seed is seed XOR the difficulty ordinal, so seed 10 and ordinal 1 give
            // Random(11), and the same inputs always give the same order.
            Collections.shuffle(types, new Random(seed ^ difficulty.ordinal()));
            Challenge old = saved.stream().filter(c -> c.difficulty() == difficulty && types.contains(c.type())).findFirst().orElse(null);
            // The saved type is moved to the front so its candidates are tried first in the
            // search.
            if (old != null) { types.remove(old.type()); types.add(0, old.type()); }
            List<Challenge> choices = new ArrayList<>();
            for (Challenge.Type type : types) {
                if (catalog.tier(type, difficulty) == null) continue;
                // The candidate seed puts the type ordinal in the high 32 bits. For type ordinal 2
                // and difficulty ordinal 1 it is seed ^ (2L << 32) ^ 1.
                for (Challenge candidate : catalog.candidates(type, difficulty, seed ^ ((long) type.ordinal() << 32) ^ difficulty.ordinal(), old))
                    if (context.accepts(List.of(candidate))) choices.add(candidate);
            }
            if (choices.isEmpty()) throw new IllegalArgumentException("No available challenge." + difficulty.key() + " choice for this floor");
            options.add(choices);
        }
        List<Challenge> result = new ArrayList<>();
        // Each pass gets its own 100,000-step budget. It is held in an array so that all recursive
        // calls draw from one counter.
        if (search(result, options, retained, context, new int[] { 100_000 }) || search(result, options, Map.of(), context, new int[] { 100_000 }))
            return List.copyOf(result);
        throw new IllegalArgumentException("No feasible easy, medium and hard challenge set for this floor");
    }

    /** Backtracks through the options without building the full product; the budget bounds the steps tried. */
    private static boolean search(List<Challenge> result, List<List<Challenge>> options, Map<Challenge.Difficulty, Challenge> retained, Context context, int[] budget) {
        if (result.size() == Challenge.Difficulty.values().length) return true;
        // The list index equals the difficulty ordinal. A pinned pick replaces that difficulty's
        // options with itself alone.
        Challenge fixed = retained.get(Challenge.Difficulty.values()[result.size()]);
        for (Challenge candidate : fixed == null ? options.get(result.size()) : List.of(fixed)) {
            // Every candidate tried costs one step. Once the count drops below zero, each
            // remaining attempt also fails, so the whole pass returns false.
            if (--budget[0] < 0) return false;
            result.add(candidate);
            // The partial list is checked before recursing, so a failing prefix is pruned without
            // trying later difficulties.
            if (context.accepts(result) && search(result, options, retained, context, budget)) return true;
            result.remove(result.size() - 1);
        }
        return false;
    }
}
