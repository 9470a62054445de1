/*
 * Turns one wave of a floor definition into a concrete list of enemies with chosen mob IDs. If the
 * wave declares wave types, one usable type is picked at random, preferring types not in
 * usedTypes, and its stages are walked group by group, drawing an ID from the category pool after
 * role filtering. Otherwise the wave's bosses are copied and each category count is filled from
 * the pools. resolve and the shorter select delegate to the full select with the catalog equipment
 * and an empty used set; callers that track types per floor pass usedTypes and read
 * Selection.type.
 */
package com.elrevan.spiral_abyss.encounter;

import com.mojang.logging.LogUtils;
import com.elrevan.spiral_abyss.encounter.data.CombatRole;
import com.elrevan.spiral_abyss.encounter.data.FloorDefinition;
import com.elrevan.spiral_abyss.encounter.data.MobCatalog;
import com.elrevan.spiral_abyss.encounter.data.MobCategory;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public final class WaveComposition {
    private WaveComposition() {}

    /**
     * type is the chosen wave type id, or null on the count-based path; List.copyOf gives the
     * record an unmodifiable copy, so later edits to the caller's list do not reach it.
     */
    public record Selection(ResourceLocation type, List<FloorDefinition.Enemy> enemies) {
        public Selection {enemies = List.copyOf(enemies);}
    }

    public static List<FloorDefinition.Enemy> resolve(FloorDefinition.Wave wave, MobCatalog.Pools config, RandomSource random) {
        return select(wave, config, random).enemies();
    }

    public static Selection select(FloorDefinition.Wave wave, MobCatalog.Pools config, RandomSource random) {
        return select(wave, config, MobCatalog.equipment(), random, Set.of());
    }

    public static Selection select(FloorDefinition.Wave wave, MobCatalog.Pools config, MobCatalog.Equipment equipment, RandomSource random, Set<ResourceLocation> usedTypes) {
        if (!wave.waveTypes().isEmpty()) {
            // A type is usable only when every group in its groups() has a non-empty category pool
            // in config.
            var usable = wave.waveTypes().stream().filter(type -> usable(type, config)).toList();
            if (usable.isEmpty()) throw new IllegalArgumentException("No usable wave type: empty category pool in " + wave.waveTypes().stream().map(FloorDefinition.WaveType::id).toList());
            var candidates = usable.stream().filter(type -> !usedTypes.contains(type.id())).toList();
            // Exclusion of used types is soft: when every usable type was already used this floor,
            // all usable types become candidates again instead of failing.
            if (candidates.isEmpty()) {
                LogUtils.getLogger().warn("All usable configured wave types already used this floor: {}; reusing a configured difficulty-compatible candidate", usedTypes);
                candidates = usable;
            }
            var selected = candidates.get(random.m_188503_(candidates.size()));
            LogUtils.getLogger().debug("Wave candidates {}, excluded {}, selected {}", wave.waveTypes().stream().map(FloorDefinition.WaveType::id).toList(), usedTypes, selected.id());
            var groups = new ArrayList<FloorDefinition.Enemy>();
            for (int stage = 0; stage < selected.sequence().size(); stage++) {
                // chosen is rebuilt per stage, so an ID may repeat across stages while groups of
                // one category within a stage avoid repeats where possible.
                var chosen = new EnumMap<MobCategory, Set<ResourceLocation>>(MobCategory.class);
                for (var group : selected.sequence().get(stage).groups()) {
                    var used = chosen.computeIfAbsent(group.category(), unused -> new HashSet<>());
                    var pool = candidates(config.entries().getOrDefault(group.category(), List.of()), group.role(), equipment, selected.id() + " stage " + (stage + 1) + " category " + group.category().key());
                    // IDs already picked for this category in this stage are dropped unless that
                    // empties the pool, e.g. pool [a, b] with three groups in one stage yields a
                    // and b first, then a draw from both again.
                    var fresh = pool.stream().filter(candidate -> !used.contains(candidate)).toList();
                    if (!fresh.isEmpty()) pool = fresh;
                    var id = pool.get(random.m_188503_(pool.size()));
                    used.add(id);
                    // The stage index stored in the enemy is zero-based, while the log context
                    // above counts from 1.
                    groups.add(new FloorDefinition.Enemy(id, group.count(), group.category(), stage, group.role()));
                }
            }
            return new Selection(selected.id(), groups);
        }
        // The count-based path starts from the wave's bosses unchanged and appends category
        // enemies after them in MobCategory declaration order.
        var result = new ArrayList<FloorDefinition.Enemy>(wave.bosses());
        for (var category : MobCategory.values()) {
            int count = wave.categories().getOrDefault(category, 0);
            if (count == 0) continue;
            var pool = config.entries().getOrDefault(category, List.of());
            if (pool.isEmpty()) throw new IllegalArgumentException("No usable mob IDs configured for " + category.key());
            // Without mixMobs, one random ID takes the whole count, e.g. count 5 becomes a single
            // enemy entry with count 5.
            if (!config.mixMobs()) {
                result.add(new FloorDefinition.Enemy(pool.get(random.m_188503_(pool.size())), count, category));
                continue;
            }
            // With mixMobs, each of the count mobs is drawn independently and merged by ID in
            // first-draw order, e.g. draws a, b, a give (a, 2) then (b, 1).
            var counts = new LinkedHashMap<ResourceLocation, Integer>();
            for (int i = 0; i < count; i++) counts.merge(pool.get(random.m_188503_(pool.size())), 1, Integer::sum);
            counts.forEach((typeId, amount) -> result.add(new FloorDefinition.Enemy(typeId, amount, category)));
        }
        return new Selection(null, result);
    }

    /**
     * Removes duplicate IDs keeping first occurrence; ANY returns them all, otherwise only IDs
     * whose equipment role equals role. If nothing matches in a non-empty pool it warns and
     * returns the whole distinct pool, so the result is empty only when pool is empty.
     */
    public static List<ResourceLocation> candidates(List<ResourceLocation> pool, CombatRole role, MobCatalog.Equipment equipment, String context) {
        var distinct = pool.stream().distinct().toList();
        if (role == CombatRole.ANY) return distinct;
        var matching = distinct.stream().filter(id -> equipment.role(id) == role).toList();
        if (matching.isEmpty() && !distinct.isEmpty()) {
            LogUtils.getLogger().warn("No {} candidates found for {}; falling back to unfiltered category pool", role.key(), context);
            return distinct;
        }
        return matching;
    }

    private static boolean usable(FloorDefinition.WaveType type, MobCatalog.Pools config) {
        return type.groups().stream().allMatch(group -> !config.entries().getOrDefault(group.category(), List.of()).isEmpty());
    }
}
