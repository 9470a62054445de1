/*
 * Immutable floor data: a floor's timing, rewards, waves and the challenge types offered per
 * difficulty, with nested records for waves, groups, staged wave types, enemies and reward
 * entries. Compact constructors copy every list and map, so a built instance cannot change. The
 * floor constructor also throws if any difficulty lacks a non-empty challenge list. A wave either
 * gives fixed category counts and bosses or offers alternative wave types, whose staged groups are
 * flattened for counting and boss checks. Shorter constructors fill defaults: role ANY, stage 0,
 * tier 1, not rare, no enchantments.
 */
package com.elrevan.spiral_abyss.encounter.data;

import com.elrevan.spiral_abyss.encounter.challenge.Challenge;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public record FloorDefinition(int number, int timeTicks, int waveDelayTicks, Rewards rewards, List<Wave> waves, Map<Challenge.Difficulty, List<Challenge.Type>> challenge) {
    public FloorDefinition {
        waves = List.copyOf(waves);
        EnumMap<Challenge.Difficulty, List<Challenge.Type>> choices = new EnumMap<>(Challenge.Difficulty.class);
        // Every Difficulty value is checked, so adding a difficulty makes floors without a list
        // for it fail to build.
        for (Challenge.Difficulty difficulty : Challenge.Difficulty.values()) {
            List<Challenge.Type> types = challenge.get(difficulty);
            if (types == null || types.isEmpty()) throw new IllegalArgumentException("Missing challenge." + difficulty.key());
            choices.put(difficulty, List.copyOf(types));
        }
        challenge = Map.copyOf(choices);
    }

    public record Wave(Map<MobCategory, Integer> categories, List<Enemy> bosses, List<WaveType> waveTypes) {
        public Wave {
            categories = Map.copyOf(categories);
            bosses = List.copyOf(bosses);
            waveTypes = List.copyOf(waveTypes);
        }

        public Wave(Map<MobCategory, Integer> categories, List<Enemy> bosses) {
            this(categories, bosses, List.of());
        }

        /**
         * Without wave types it adds category counts and boss counts, for example {3, 2} plus one
         * boss of count 1 gives 6. With wave types it returns the smallest total, for example 4
         * for types of 4 and 7.
         */
        public int minimumEnemies() {
            return waveTypes.isEmpty()
                    ? categories.values().stream().mapToInt(Integer::intValue).sum() + bosses.stream().mapToInt(Enemy::count).sum()
                    : waveTypes.stream().mapToInt(WaveType::count).min().orElse(0);
        }

        /**
         * Bosses are not checked, only categories; a wave with no categories and no wave types
         * counts as boss only.
         */
        public boolean bossOnly() { return waveTypes.isEmpty() ? categories.keySet().stream().allMatch(WaveGroup::bossCategory) : waveTypes.stream().allMatch(type -> type.groups().stream().allMatch(group -> WaveGroup.bossCategory(group.category()))); }
    }

    public record WaveGroup(MobCategory category, int count, CombatRole role) {
        public WaveGroup(MobCategory category, int count) { this(category, count, CombatRole.ANY); }
        private static boolean bossCategory(MobCategory category) { return category == MobCategory.MINI_BOSS || category == MobCategory.BOSS; }
    }

    public record WaveStage(List<WaveGroup> groups) { public WaveStage { groups = List.copyOf(groups); } }
    public record WaveType(ResourceLocation id, List<WaveStage> sequence, int tier) {
        public WaveType { sequence = List.copyOf(sequence); }
        /**
         * Each group becomes its own one-group stage, at tier 1.
         */
        public WaveType(ResourceLocation id, List<WaveGroup> groups) { this(id, groups.stream().map(group -> new WaveStage(List.of(group))).toList(), 1); }
        /**
         * Stages are flattened in order, so count() sums the groups across all stages.
         */
        public List<WaveGroup> groups() { return sequence.stream().flatMap(stage -> stage.groups().stream()).toList(); }
        public int count() { return groups().stream().mapToInt(WaveGroup::count).sum(); }
    }

    public record Enemy(ResourceLocation id, int count, MobCategory category, int stage, CombatRole role) {
        public Enemy(ResourceLocation id, int count, MobCategory category) { this(id, count, category, 0, CombatRole.ANY); }
        /**
         * The category is null when not given.
         */
        public Enemy(ResourceLocation id, int count) { this(id, count, null); }
    }

    public record RewardEntry(ResourceLocation id, boolean item, int minCount, int maxCount, int weight, double chance, boolean rare, Map<ResourceLocation, Integer> enchantments) {
        public RewardEntry { enchantments = Map.copyOf(enchantments); }
        /**
         * Defaults to no enchantments; the next constructor also defaults rare to false.
         */
        public RewardEntry(ResourceLocation id, boolean item, int minCount, int maxCount, int weight, double chance, boolean rare) { this(id, item, minCount, maxCount, weight, chance, rare, Map.of()); }
        public RewardEntry(ResourceLocation id, boolean item, int minCount, int maxCount, int weight, double chance) { this(id, item, minCount, maxCount, weight, chance, false); }
    }
    public record Rewards(List<RewardEntry> entries, int rolls, int experience) { public Rewards { entries = List.copyOf(entries); } }
}
