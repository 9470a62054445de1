// Stand-in for Minecraft's LootTable (host API): only what spiral_abyss calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.registries.ForgeRegistries;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(new JsonObject());
    private final JsonObject json;
    ResourceLocation lootTableId;

    LootTable(JsonObject json) {
        this.json = json;
    }

    JsonObject json() {
        return json;
    }

    public ObjectArrayList<ItemStack> m_287195_(LootParams params) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        roll(json, params, out, 0);
        LootContext context = new LootContext(params);
        context.setQueriedLootTableId(lootTableId);
        for (IGlobalLootModifier modifier : LootModifierManager.getAllLootMods()) out = modifier.apply(out, context);
        return out;
    }

    private static void roll(JsonObject table, LootParams params, List<ItemStack> out, int depth) {
        RandomSource random = params.random();
        for (JsonElement poolElement : array(table, "pools")) {
            JsonObject pool = poolElement.getAsJsonObject();
            if (!conditions(pool, random)) {
                continue;
            }
            // Bonus rolls are not read here, unlike Minecraft's pools.
            int rolls = number(pool.get("rolls"), random, 1);
            for (int i = 0; i < rolls; i++) {
                List<JsonObject> entries = new ArrayList<>();
                int total = 0;
                for (JsonElement entryElement : array(pool, "entries")) {
                    JsonObject entry = entryElement.getAsJsonObject();
                    if (conditions(entry, random)) {
                        entries.add(entry);
                        // Weights ignore quality and luck, which Minecraft adds to each entry's
                        // weight.
                        total += entry.has("weight") ? entry.get("weight").getAsInt() : 1;
                    }
                }
                if (total <= 0) {
                    continue;
                }
                int pick = random.m_188503_(total);
                for (JsonObject entry : entries) {
                    pick -= entry.has("weight") ? entry.get("weight").getAsInt() : 1;
                    if (pick < 0) {
                        emit(entry, params, out, depth);
                        break;
                    }
                }
            }
        }
    }

    private static void emit(JsonObject entry, LootParams params, List<ItemStack> out, int depth) {
        // Only item and nested loot_table entries give loot; Minecraft also handles tag, group,
        // alternatives and sequence entries.
        String type = entry.get("type").getAsString().replace("minecraft:", "");
        if (type.equals("item")) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entry.get("name").getAsString()));
            if (item == null) {
                return;
            }
            int count = 1;
            for (JsonElement function : array(entry, "functions")) {
                JsonObject object = function.getAsJsonObject();
                if (object.get("function").getAsString().replace("minecraft:", "").equals("set_count")) {
                    count = number(object.get("count"), params.random(), 1);
                }
            }
            if (count > 0) {
                // Stacks over the item's stack limit are kept whole here; Minecraft splits them
                // into legal stacks.
                out.add(new ItemStack(item, count));
            }
        } else if (type.equals("loot_table") && depth < 16) {
            LootTable table = params.level().m_7654_().m_278653_().m_278676_(new ResourceLocation(entry.get("name").getAsString()));
            roll(table.json, params, out, depth + 1);
        }
    }

    private static boolean conditions(JsonObject object, RandomSource random) {
        for (JsonElement condition : array(object, "conditions")) {
            JsonObject c = condition.getAsJsonObject();
            // Conditions other than random_chance always pass here, where Minecraft evaluates each
            // type.
            if (c.get("condition").getAsString().replace("minecraft:", "").equals("random_chance")
                    && random.m_188501_() >= c.get("chance").getAsFloat()) {
                return false;
            }
        }
        return true;
    }

    private static int number(JsonElement value, RandomSource random, int fallback) {
        if (value == null) {
            return fallback;
        }
        if (value.isJsonPrimitive()) {
            return (int) Math.floor(value.getAsDouble());
        }
        JsonObject range = value.getAsJsonObject();
        int min = (int) Math.floor(range.get("min").getAsDouble());
        int max = (int) Math.floor(range.get("max").getAsDouble());
        return max <= min ? min : min + random.m_188503_(max - min + 1);
    }

    private static JsonArray array(JsonObject object, String key) {
        return object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }
}
