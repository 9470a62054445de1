// Stand-in for Forge's LootModifier (host API): only what spiral_abyss calls.
package net.minecraftforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.datafixers.Products;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootModifier implements IGlobalLootModifier {
    protected final LootItemCondition[] conditions;

    protected LootModifier(LootItemCondition[] conditionsIn) {
        conditions = conditionsIn;
    }

    /**
     * Accepts only forge:loot_table_id conditions and throws IllegalArgumentException on any other
     * type, while Forge decodes every registered loot condition type.
     */
    public static <T extends LootModifier> Products.P1<RecordCodecBuilder.Mu<T>, LootItemCondition[]> codecStart(RecordCodecBuilder.Instance<T> instance) {
        return new Products.P1<>(new RecordCodecBuilder<T, LootItemCondition[]>(json -> {
            JsonElement list = json.getAsJsonObject().get("conditions");
            if (list == null || !list.isJsonArray()) throw new IllegalArgumentException("Loot modifier needs a conditions array");
            List<LootItemCondition> conditions = new ArrayList<>();
            for (JsonElement element : list.getAsJsonArray()) {
                JsonObject condition = element.getAsJsonObject();
                if (!condition.get("condition").getAsString().equals("forge:loot_table_id"))
                    throw new IllegalArgumentException("Unknown loot condition type " + condition.get("condition"));
                ResourceLocation table = new ResourceLocation(condition.get("loot_table_id").getAsString());
                conditions.add(context -> table.equals(context.getQueriedLootTableId()));
            }
            return conditions.toArray(LootItemCondition[]::new);
        }));
    }

    @Override
    public final ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        for (LootItemCondition condition : conditions) {
            if (!condition.test(context)) return generatedLoot;
        }
        return doApply(generatedLoot, context);
    }

    protected abstract ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);
}
