/*
 * Turns a floor's rewards into preview entries for the network. floor merges the mob rewards into
 * the base rewards, works out each loot table's share of the weighted table chance, and removes
 * duplicate entries. It then emits one preview per surviving entry, up to a cap. For loot tables
 * it serializes the table to JSON and walks the tree, collecting the item ids it can produce. When
 * limits are hit, or when types and functions it cannot follow appear, it marks the result
 * incomplete. Scanned contents are cached per table id for the life of the instance.
 */
package com.elrevan.spiral_abyss.encounter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.elrevan.spiral_abyss.encounter.data.FloorDefinition;
import com.elrevan.spiral_abyss.encounter.data.MobCatalog;
import com.elrevan.spiral_abyss.network.AbyssNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.Deserializers;
import net.minecraft.world.level.storage.loot.LootDataId;
import net.minecraft.world.level.storage.loot.LootDataType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.registries.ForgeRegistries;

/** Builds reward previews for a floor, expanding loot tables into the items they can produce. */
public final class RewardPreviews {
    /**
     * MAX_REWARDS caps the previews per floor. MAX_CONTENTS caps the item ids listed for one
     * table.
     */
    public static final int MAX_REWARDS = 128, MAX_CONTENTS = 128;

    private record Contents(List<ResourceLocation> items, boolean incomplete) {}
    /**
     * The enchantments are part of the key, so the same item with different enchantments gets
     * separate previews.
     */
    private record PreviewKey(ResourceLocation id, boolean item, boolean rare, Map<ResourceLocation, Integer> enchantments) {}

    private final MinecraftServer server;
    private final Gson gson = Deserializers.m_78800_().create();
    /**
     * Nothing ever removes entries, so a table is scanned only once per RewardPreviews instance.
     */
    private final Map<ResourceLocation, Contents> cache = new HashMap<>();

    public RewardPreviews(MinecraftServer server) { this.server = server; }

    public List<AbyssNetwork.RewardPreview> floor(FloorDefinition.Rewards base, Set<ResourceLocation> enemies) {
        var rewards = FloorRewards.withMobRewards(base, enemies, MobCatalog.rewards());
        // tableWeight adds up the weight of every table entry that resolves, including zero-chance
        // ones. tableChances adds weight × chance per id. Take table A with weight 3 and chance 1,
        // and table B with weight 1 and chance 0.5. The total is 4, so A shows 0.75 and B shows
        // 0.125.
        Map<ResourceLocation, Double> tableChances = new HashMap<>(); double tableWeight = 0;
        for (var entry : rewards.entries()) if (!entry.item() && table(entry.id()) != null) {
            tableWeight += entry.weight();
            tableChances.merge(entry.id(), entry.weight() * entry.chance(), Double::sum);
        }
        Map<PreviewKey, FloorDefinition.RewardEntry> unique = new LinkedHashMap<>(); double rareChance = RewardPool.rareChance();
        // Entries with zero effective chance are dropped, and rare entries are judged by the
        // configured rare chance. The stable sort puts tables first, then plain items, then rare
        // items. This means the MAX_REWARDS cap cuts rare items first, and putIfAbsent keeps the
        // earliest entry for each key.
        rewards.entries().stream().filter(entry -> (entry.rare() ? rareChance : entry.chance()) > 0)
            .sorted(Comparator.comparingInt(entry -> !entry.item() ? 0 : entry.rare() ? 2 : 1))
            .forEach(entry -> unique.putIfAbsent(new PreviewKey(entry.id(), entry.item(), entry.rare(), entry.enchantments()), entry));
        var result = new ArrayList<AbyssNetwork.RewardPreview>();
        for (var entry : unique.values()) {
            if (result.size() >= MAX_REWARDS) break;
            if (entry.item()) {
                // Items that are unregistered or map to Items.f_41852_ are skipped. Only rare
                // items carry a chance, and all others show 0.
                if (available(entry.id())) result.add(new AbyssNetwork.RewardPreview(entry.id(), false, entry.rare(), List.of(), false, RewardItems.stack(entry, 1), entry.rare() ? rareChance : 0));
            } else if (table(entry.id()) != null) {
                // The loader only fills a fresh Scan and does not touch the cache, so using
                // computeIfAbsent here does not modify the map during its own computation.
                var contents = cache.computeIfAbsent(entry.id(), id -> { var scan = new Scan(); scanTable(id, scan, 0); return new Contents(List.copyOf(scan.items), scan.incomplete); });
                double chance = tableWeight > 0 ? tableChances.getOrDefault(entry.id(), 0D) / tableWeight : 0;
                // The share is clamped to 1 before it is sent.
                result.add(new AbyssNetwork.RewardPreview(entry.id(), true, false, contents.items(), contents.incomplete(), ItemStack.f_41583_, Math.min(1, chance)));
            }
        }
        return List.copyOf(result);
    }

    /**
     * The state of one table scan. items is sorted and capped. visiting holds only the tables on
     * the current path. nodes counts every JSON element visited, across nested tables too.
     */
    private static final class Scan {
        final Set<ResourceLocation> items = new TreeSet<>();
        final Set<ResourceLocation> visiting = new HashSet<>();
        boolean incomplete; int nodes;
    }

    private LootTable table(ResourceLocation id) { return server.m_278653_().m_278667_(new LootDataId<>(LootDataType.f_278413_, id)); }
    private static boolean available(ResourceLocation id) { return ForgeRegistries.ITEMS.containsKey(id) && ForgeRegistries.ITEMS.getValue(id) != Items.f_41852_; }

    private void add(ResourceLocation id, Scan scan) {
        if (!available(id)) return;
        // Once the list is full, only an id that is not already listed marks the scan incomplete.
        if (scan.items.size() < MAX_CONTENTS) scan.items.add(id);
        else if (!scan.items.contains(id)) scan.incomplete = true;
    }

    private void scanTable(ResourceLocation id, Scan scan, int depth) { scanTable(id, scan, depth, 0); }

    private void scanTable(ResourceLocation id, Scan scan, int depth, int transforms) {
        // Stops on a cycle or on excess depth. The depth passed in already includes JSON nesting
        // from the enclosing scan, so the limit of 16 counts nesting levels and not just table
        // hops.
        if (depth > 16 || !scan.visiting.add(id)) { scan.incomplete = true; return; }
        // Any runtime failure in lookup, serialization or walking marks the scan incomplete
        // instead of failing the whole preview.
        try {
            var table = table(id);
            if (table == null) scan.incomplete = true;
            else scan(gson.toJsonTree(table, LootTable.class), scan, depth + 1, transforms);
        } catch (RuntimeException ignored) { scan.incomplete = true; }
        finally { scan.visiting.remove(id); }
    }

    private void scan(JsonElement value, Scan state, int depth, int transforms) {
        // The node limit is shared by the whole scan, while the depth limit applies per path.
        if (++state.nodes > 8192 || depth > 32) { state.incomplete = true; return; }
        if (value.isJsonArray()) { for (var child : value.getAsJsonArray()) scan(child, state, depth + 1, transforms); return; }
        if (!value.isJsonObject()) return; var object = value.getAsJsonObject();
        // Function bits found here are OR-ed into those inherited from parents and passed down. A
        // function on a pool therefore also applies to its entries. Bit 1 is enchanting, 2 is an
        // exploration map, and 4 is enchanting under conditions.
        transforms |= transforms(object.get("functions"), state);
        if (object.has("type")) {
            String type = object.get("type").getAsString();
            if (!type.contains(":")) type = "minecraft:" + type;
            ResourceLocation id = object.has("name") && object.get("name").isJsonPrimitive() ? ResourceLocation.m_135820_(object.get("name").getAsString()) : null;
            switch (type) {
                case "minecraft:item" -> { if (id != null) addTransformed(id, state, transforms); }
                case "minecraft:loot_table" -> { if (id != null) scanTable(id, state, depth + 1, transforms); }
                case "minecraft:tag" -> {
                    // The value is copied into a local that never changes, so the lambda can use
                    // it.
                    int appliedTransforms = transforms;
                    if (id != null) server.m_206579_().m_175515_(Registries.f_256913_)
                        .m_203431_(TagKey.m_203882_(Registries.f_256913_, id))
                        .ifPresent(tag -> tag.forEach(item -> addTransformed(ForgeRegistries.ITEMS.getKey(item.m_203334_()), state, appliedTransforms)));
                }
                // These containers list nothing themselves, and their children are reached by the
                // descent below.
                case "minecraft:empty", "minecraft:alternatives", "minecraft:sequence", "minecraft:group", "minecraft:chest" -> {}
                // Unknown entry types make the result incomplete, unless the object carries pools
                // of its own.
                default -> { if (!object.has("pools")) state.incomplete = true; }
            }
        }
        // Descend into nested pools, entries and child entries.
        for (String key : List.of("pools", "entries", "children")) if (object.has(key)) scan(object.get(key), state, depth + 1, transforms);
    }

    private void addTransformed(ResourceLocation id, Scan state, int transforms) {
        if ((transforms & 1) != 0 && id.toString().equals("minecraft:book")) {
            add(ResourceLocation.fromNamespaceAndPath("minecraft", "enchanted_book"), state);
            // A guaranteed enchantment cannot fall back to the base item; conditional ones still can.
            if ((transforms & 4) == 0) return;
        }
        // Unlike the book case, the plain map is still listed next to the filled map.
        if ((transforms & 2) != 0 && id.toString().equals("minecraft:map")) add(ResourceLocation.fromNamespaceAndPath("minecraft", "filled_map"), state);
        add(id, state);
    }

    private static int transforms(JsonElement value, Scan state) {
        // A missing or non-array functions value adds no bits.
        if (value == null || !value.isJsonArray()) return 0; int result = 0;
        for (var element : value.getAsJsonArray()) {
            if (!element.isJsonObject()) { state.incomplete = true; continue; }
            var function = element.getAsJsonObject();
            if (!function.has("function")) continue;
            String name = function.get("function").getAsString();
            if (!name.contains(":")) name = "minecraft:" + name;
            if (name.equals("minecraft:enchant_randomly") || name.equals("minecraft:enchant_with_levels")) {
                result |= 1;
                // A conditions value that is not an array throws here, and the catch in scanTable
                // turns that into an incomplete scan.
                if (function.has("conditions") && !function.getAsJsonArray("conditions").isEmpty()) result |= 4;
            }
            else if (name.equals("minecraft:exploration_map")) result |= 2;
            else if (!name.startsWith("minecraft:") || name.equals("minecraft:furnace_smelt")) state.incomplete = true;
        }
        return result;
    }
}
