/*
 * Parses one JSON list of named entity placements into Entry records, each holding an id, an
 * EnvironmentPosition and a count. Caps apply both to the number of entries and to the summed
 * count.
 */
package com.elrevan.spiral_abyss.boss_enviroment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.elrevan.spiral_abyss.encounter.data.FloorParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class EnvironmentPlacements {
    public record Entry(ResourceLocation id, EnvironmentPosition position, int count) {}
    private EnvironmentPlacements() {}

    /**
     * A missing field gives an empty list. The field must be an array of at most 64 objects whose
     * keys are limited to nameKey, position and count. position defaults to "middle", and count is
     * read with the arguments 1, 1 and 64.
     */
    public static List<Entry> parse(JsonObject json, String field, String nameKey) {
        if (!json.has(field)) return List.of();
        if (!json.get(field).isJsonArray()) throw new JsonParseException(field + " must be a list");
        JsonArray values = json.getAsJsonArray(field);
        if (values.size() > 64) throw new JsonParseException(field + " supports at most 64 entries");
        List<Entry> entries = new ArrayList<>();
        int total = 0;
        for (JsonElement raw : values) {
            JsonObject object = raw.getAsJsonObject();
            for (String key : object.keySet())
                if (!Set.of(nameKey, "position", "count").contains(key))
                    throw new JsonParseException("Unknown " + field + " field " + key);
            ResourceLocation id = FloorParser.id(object.get(nameKey));
            EnvironmentPosition position = EnvironmentPosition.parse(object.has("position")
                    ? object.get("position").getAsString() : "middle");
            int count = BossEnvironmentCatalog.integer(object, "count", 1, 1, 64);
            // The running total spans all entries, so counts of 40 and then 30 fail on the second
            // entry.
            if ((total += count) > 64) throw new JsonParseException(field + " supports at most 64 total placements");
            entries.add(new Entry(id, position, count));
        }
        return List.copyOf(entries);
    }
}
