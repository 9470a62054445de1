/*
 * Rolls the chest contents for a cleared floor and later spawns them into the world. For each
 * roll, roll takes items from one loot table drawn from a RewardPool that yields something, then
 * tries every non-rare configured item as a chance-gated bonus; at tier 3 it adds one rare item
 * and records its index in the Bundle. Each RewardPool receives an availability test, so
 * unregistered items and unloadable tables are passed over, and a missing table is logged once per
 * id through a shared concurrent set. Bundle persists through NBT, and releaseItem and
 * releaseExperience turn the result into loot entities and experience orbs.
 */
package com.elrevan.spiral_abyss.encounter;

import com.elrevan.spiral_abyss.encounter.data.FloorDefinition;
import com.elrevan.spiral_abyss.entity.ChestLootEntity;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** Rolls, stores and releases Abyss floor rewards. */
public final class FloorRewards {
    /**
     * Holds the ids already reported as missing; add returns true only on the first report, so
     * each table is logged once until resetMissingTableLogs clears it.
     */
    private static final Set<ResourceLocation> MISSING_TABLES = ConcurrentHashMap.newKeySet();

    private FloorRewards() {}

    /** Forgets which missing loot tables were already logged. */
    static void resetMissingTableLogs() { MISSING_TABLES.clear(); }

    private static boolean availableTable(net.minecraft.server.level.ServerLevel level,
            FloorDefinition.RewardEntry reward) {
        // A table counts as available when the server's loot data has an entry for its id.
        if (level.m_7654_().m_278653_().m_278667_(new net.minecraft.world.level.storage.loot.LootDataId<>(
                net.minecraft.world.level.storage.loot.LootDataType.f_278413_, reward.id())) != null) return true;
        if (MISSING_TABLES.add(reward.id()))
            com.mojang.logging.LogUtils.getLogger().error(
                    "Abyss reward loot table {} is unavailable (missing or failed to load); skipping it and rolling other available configured tables. Check data/{}/loot_tables/{}.json and the providing mod/datapack.",
                    reward.id(), reward.id().m_135827_(), reward.id().m_135815_());
        return false;
    }

    /** 1.0 for one player plus 0.5 per additional player; 0 without players. */
    public static double partyScale(int players) {
        // Three players give 1.0 + 0.5 * 2 = 2.0.
        return players <= 0 ? 0.0 : 1.0 + .5 * (players - 1);
    }

    /** Copied reward items, experience, and the indices of rare items. */
    public record Bundle(List<ItemStack> items, int experience, Set<Integer> rareItems) {
        public Bundle {
            items = items.stream().map(ItemStack::m_41777_).toList();
            int count = items.size();
            // Drops rare indices that point past the item list: with 2 items, {1, 5} becomes {1}.
            rareItems = rareItems.stream().filter(index -> index >= 0 && index < count)
                    .collect(java.util.stream.Collectors.toUnmodifiableSet());
        }

        public Bundle(List<ItemStack> items, int experience) { this(items, experience, Set.of()); }
        public boolean rare(int index) { return rareItems.contains(index); }
        public boolean hasRareItems() { return !rareItems.isEmpty(); }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            ListTag stacks = new ListTag();
            items.forEach(stack -> stacks.add(stack.m_41739_(new CompoundTag())));
            tag.m_128365_("Items", stacks);
            tag.m_128405_("Experience", experience);
            tag.m_128385_("RareItems",
                    rareItems.stream().sorted().mapToInt(Integer::intValue).toArray());
            return tag;
        }

        public static Bundle load(CompoundTag tag) {
            List<ItemStack> items = new java.util.ArrayList<>();
            tag.m_128437_("Items", 10).forEach(value -> items.add(ItemStack.m_41712_((CompoundTag) value)));
            Set<Integer> rareItems = new java.util.HashSet<>();
            for (int index : tag.m_128465_("RareItems")) rareItems.add(index);
            // Goes through the compact constructor, so out-of-range saved indices are filtered
            // again.
            return new Bundle(items, tag.m_128451_("Experience"), rareItems);
        }
    }

    /** Appends rewards linked to encountered mobs, skipping entries already in the base rewards. */
    public static FloorDefinition.Rewards withMobRewards(FloorDefinition.Rewards base,
            Set<ResourceLocation> encountered, Map<ResourceLocation, List<FloorDefinition.RewardEntry>> linked) {
        List<FloorDefinition.RewardEntry> entries = new java.util.ArrayList<>(base.entries());
        // LinkedHashSet keeps first-seen order and collapses entries linked to several mobs.
        // Mob-linked item entries are converted with RewardPool.rare before removeAll, so a base
        // entry removes an extra only if it equals the converted form.
        var extra = new LinkedHashSet<FloorDefinition.RewardEntry>();
        encountered.forEach(id -> linked.getOrDefault(id, List.of()).forEach(entry ->
                extra.add(entry.item() ? RewardPool.rare(entry) : entry)));
        extra.removeAll(base.entries());
        entries.addAll(extra);
        // Roll count and experience always come from the base rewards.
        return new FloorDefinition.Rewards(List.copyOf(entries), base.rolls(), base.experience());
    }

    /** Rolls one chest's items and experience for the given tier and party size. */
    public static Bundle roll(ServerLevel level, Vec3 position, FloorDefinition.Rewards rewards, int tier,
            int eligiblePlayers) {
        List<ItemStack> items = new java.util.ArrayList<>();
        Set<Integer> rareItems = new java.util.HashSet<>();
        net.minecraft.world.level.storage.loot.LootParams params =
                new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                        .m_287286_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81460_, position)
                        .m_287235_(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.f_81411_);
        int rolls = com.elrevan.spiral_abyss.encounter.ChallengeRewards.rollCount(tier, eligiblePlayers);
        var rewardPool = new RewardPool(rewards.entries(),
                reward -> reward.item() ? availableItem(reward) : availableTable(level, reward));
        List<FloorDefinition.RewardEntry> bonuses = rewards.entries().stream()
                .filter(e -> e.item() && !e.rare()).toList();
        List<FloorDefinition.RewardEntry> rareBonuses = rewards.entries().stream()
                .filter(e -> e.item() && e.rare()).toList();
        RewardPool bonusPool = new RewardPool(bonuses, FloorRewards::availableItem);
        RewardPool rarePool = new RewardPool(rareBonuses, FloorRewards::availableItem);
        for (int i = 0; i < rolls; i++) {
            // Try distinct tables until one yields items, giving up after 64 attempts.
            var attempted = new HashSet<ResourceLocation>();
            // Each attempt draws a table not yet tried. A failed chance draw or an empty result
            // moves on to another table, and a null draw means none are left. At most one table's
            // items land per roll.
            for (int attempt = 0; attempt < 64; attempt++) {
                FloorDefinition.RewardEntry table = rewardPool.table(level.f_46441_, attempted);
                if (table == null) break;
                attempted.add(table.id());
                if (level.f_46441_.m_188500_() >= table.chance()) continue;
                List<ItemStack> rolled = level.m_7654_().m_278653_()
                        .m_278676_(table.id()).m_287195_(params).stream()
                        .filter(stack -> !stack.m_41619_()).toList();
                if (rolled.isEmpty()) continue;
                items.addAll(rolled);
                break;
            }

            // Bonuses are rolled once per roll, even when no table produced items.
            rollBonuses(level, bonuses, bonusPool, items);
        }
        // Only tier 3 gets a rare item, once per chest however many rolls there were. The index is
        // taken before the add, so it points at the new stack.
        if (tier == 3) {
            FloorDefinition.RewardEntry rare = rarePool.singleBonus(rareBonuses,
                    level.f_46441_, eligiblePlayers);
            var item = rare == null ? null : ForgeRegistries.ITEMS.getValue(rare.id());
            if (item != null && item != Items.f_41852_) {
                rareItems.add(items.size());
                items.add(RewardItems.stack(rare, RewardPool.RARE_COUNT));
            }
        }
        // Experience is scaled by ChallengeRewards.scale for the party size and then rounded.
        int experience = (int) Math.round(rewards.experience()
                * com.elrevan.spiral_abyss.encounter.ChallengeRewards.scale(eligiblePlayers));
        return new Bundle(items, experience, rareItems);
    }

    private static void rollBonuses(ServerLevel level, List<FloorDefinition.RewardEntry> bonuses, RewardPool pool,
            List<ItemStack> items) {
        for (FloorDefinition.RewardEntry requested : bonuses) {
            // The pool may return a different entry than requested, or null, which skips this
            // bonus.
            FloorDefinition.RewardEntry entry = pool.bonus(requested, level.f_46441_);
            if (entry == null || level.f_46441_.m_188500_() >= entry.chance()) continue;
            var item = ForgeRegistries.ITEMS.getValue(entry.id());
            if (item == null || item == Items.f_41852_) continue;
            // The count is uniform over minCount..maxCount inclusive: min 2, max 5 adds a random
            // 0..3 to 2.
            int count = entry.minCount()
                    + level.f_46441_.m_188503_(entry.maxCount() - entry.minCount() + 1);
            // Splits the count into stacks capped at the item's stack limit, so 40 with a limit of
            // 16 gives 16, 16, 8.
            for (; count > 0; ) {
                ItemStack stack = RewardItems.stack(entry, 1);
                stack.m_41764_(Math.min(count, stack.m_41741_()));
                items.add(stack); count -= stack.m_41613_();
            }
        }
    }

    private static boolean availableItem(FloorDefinition.RewardEntry entry) {
        // An item is available only when it is registered and does not resolve to Items.f_41852_.
        return ForgeRegistries.ITEMS.containsKey(entry.id()) &&
                ForgeRegistries.ITEMS.getValue(entry.id()) != Items.f_41852_;
    }

    public static void releaseItem(ServerLevel level, Vec3 position, ItemStack stack) {
        releaseItem(level, position, stack, false);
    }

    public static void releaseItem(ServerLevel level, Vec3 position, ItemStack stack, boolean rare) {
        releaseItem(level, position, stack, rare, 0);
    }

    public static void releaseItem(ServerLevel level, Vec3 position, ItemStack stack, boolean rare,
            int floor) {
        // Empty stacks are ignored. Otherwise a copy spawns 0.8 above the position, is tagged for
        // the floor (0 from the shorter overloads), and gets a random sideways push within ±0.3
        // and an upward speed of 0.45 to 0.65.
        if (stack.m_41619_()) return;
        ChestLootEntity entity = new ChestLootEntity(level, position.f_82479_,
                position.f_82480_ + .8, position.f_82481_, stack.m_41777_(), rare);
        com.elrevan.spiral_abyss.event.RareRewardBroadcast.markDrop(entity, floor);
        entity.m_20334_((level.f_46441_.m_188500_() - .5) * .6,
                .45 + level.f_46441_.m_188500_() * .2,
                (level.f_46441_.m_188500_() - .5) * .6);
        entity.m_32060_(); level.m_7967_(entity);
    }

    public static void releaseExperience(ServerLevel level, Vec3 position, int experience) {
        // Zero or negative experience spawns no orbs.
        if (experience > 0) ExperienceOrb.m_147082_(level, position, experience);
    }
}
