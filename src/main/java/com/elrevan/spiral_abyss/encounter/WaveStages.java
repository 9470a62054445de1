/*
 * Groups a floor's enemy lineup into stages in ascending stage number and spawns them one stage at
 * a time through a caller-supplied factory. The handles it returns are tracked, so the next stage,
 * and any new prepare, waits until every tracked enemy has been removed. clear resets all state
 * and hands any leftover handles to a discard callback.
 */
package com.elrevan.spiral_abyss.encounter;

import com.elrevan.spiral_abyss.encounter.data.FloorDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/** Owns one floor's stage order and prevents advancement before all spawned enemies end. */
public final class WaveStages<T> {
    /**
     * sequence holds each stage's enemy entries in stage order; enemies holds the current stage's
     * handles that are still tracked.
     */
    private List<List<FloorDefinition.Enemy>> sequence = List.of(); private final List<T> enemies = new ArrayList<>();
    /**
     * index -1 means no stage has spawned yet; removed counts handles dropped as invalid since the
     * last prepare; spawning is true only while a factory call runs.
     */
    private int index = -1, removed; private boolean spawning;

    public void prepare(List<FloorDefinition.Enemy> lineup) {
        if (enemies.isEmpty() && !spawning) {
            SortedMap<Integer, List<FloorDefinition.Enemy>> grouped = new TreeMap<>();
            // The TreeMap sorts by stage number, so stages 3, 1, 3 become [stage 1] then [both
            // stage 3 entries], with lineup order kept inside a stage.
            lineup.forEach(enemy -> grouped.computeIfAbsent(enemy.stage(), ignored -> new ArrayList<>()).add(enemy));
            if (grouped.isEmpty()) throw new IllegalArgumentException("Empty encounter lineup");
            sequence = grouped.values().stream().map(List::copyOf).toList(); index = -1; removed = 0;
        } else throw new IllegalStateException("Clear the previous encounter before preparing stages");
    }

    /** Reentrant spawns are rejected until callback finishes. */
    public boolean advance(Function<List<FloorDefinition.Enemy>, List<T>> create) {
        // Refuses while a factory call is in progress, while enemies remain, or once the last
        // stage has spawned.
        if (spawning || !enemies.isEmpty() || index + 1 >= sequence.size()) return false;
        // index moves forward before the factory runs, so a factory that throws still uses up that
        // stage.
        spawning = true; index++; try {
            List<T> spawned = create.apply(sequence.get(index));
            // Entries with counts 2 and 3 expect five spawned handles.
            int expected = sequence.get(index).stream().mapToInt(FloorDefinition.Enemy::count).sum();
            // Handles are tracked before the count check, so a short stage still keeps them for
            // removeInvalid or clear.
            enemies.addAll(spawned); if (spawned.size() != expected) throw new IllegalStateException("Stage spawned " + spawned.size() + " of " + expected + " enemies");
            return true;
        } finally {spawning = false;}
    }

    /** Drops invalid handles and counts them as removed. */
    public void removeInvalid(Predicate<T> invalid) {int before = enemies.size(); enemies.removeIf(invalid); removed += before - enemies.size();}

    public List<T> enemies() {return List.copyOf(enemies);}
    public int index() {return index;} public int size() {return sequence.size();} public int removed() {return removed;}
    /**
     * Sums the counts of all stages, whatever the current progress.
     */
    public int total() {return sequence.stream().flatMap(Collection::stream).mapToInt(FloorDefinition.Enemy::count).sum();}
    /**
     * True only once the final stage has spawned and all of its handles are gone.
     */
    public boolean complete() {return !spawning && index >= 0 && index + 1 == sequence.size() && enemies.isEmpty();}

    public void clear(Consumer<T> discard) {
        // State is reset before the discard callbacks run, so a callback that calls back into this
        // tracker sees it empty.
        List<T> current = List.copyOf(enemies); enemies.clear(); sequence = List.of(); index = -1; removed = 0; spawning = false;
        current.forEach(discard);
    }
}
