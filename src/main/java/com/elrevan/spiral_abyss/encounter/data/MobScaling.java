/*
 * Parses per-floor scaling JSON into Plan values and resolves a floor number to its health and
 * damage settings. parse layers a JSON object keyed by floor number onto a base plan, checking
 * keys, fields and numeric ranges and throwing JsonParseException on any violation; health and
 * number handle the two value forms and their limits. A floor missing from a plan resolves to
 * NORMAL, which is a health multiplier of 1.0 and damage of 1.0.
 */
package com.elrevan.spiral_abyss.encounter.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static members; the private constructor prevents instances.
 */
public final class MobScaling {
    /**
     * absolute chooses between a fixed health value (capped at 1,000,000 by parse) and a
     * multiplier (capped at 1,000).
     */
    public record Health(boolean absolute, double value) {}
    public record Floor(Health health, double damage) {}
    public record Plan(Map<Integer, Floor> floors) {
        public static final Floor NORMAL = new Floor(new Health(false, 1.0D), 1.0D);
        public static final Plan NORMAL_PLAN = new Plan(Map.of());
        public Plan { floors = Map.copyOf(floors); }
        /**
         * Floors not in the map, including 0 and any out-of-range number, return NORMAL.
         */
        public Floor at(int floor) { return floors.getOrDefault(floor, NORMAL); }
    }

    private MobScaling() {}

    /**
     * Starts from a copy of the base plan's floors, so base floors that the JSON omits are kept,
     * and named floors override only the fields they give.
     */
    public static Plan parse(JsonElement value, Plan base) {
        if (value == null || !value.isJsonObject()) {
            throw new JsonParseException("scaling must be an object keyed by floor 1..6");
        }
        var floors = new HashMap<>(base.floors());
        for (var entry : value.getAsJsonObject().entrySet()) {
            final int floor;
            try { floor = Integer.parseInt(entry.getKey()); }
            catch (NumberFormatException ex) {
                throw new JsonParseException("scaling floor must be 1..6: " + entry.getKey(), ex);
            }
            // The round-trip check rejects non-canonical keys: "01" and "+1" both parse to 1 but
            // differ from "1". The floor must also lie between 1 and FloorParser.MAX_FLOORS.
            if (floor < 1 || floor > FloorParser.MAX_FLOORS || !entry.getKey().equals(Integer.toString(floor))) {
                throw new JsonParseException("scaling floor must be 1..6: " + entry.getKey());
            }
            if (!entry.getValue().isJsonObject()) {
                throw new JsonParseException("scaling floor " + floor + " must be an object");
            }
            JsonObject spec = entry.getValue().getAsJsonObject();
            for (var key : spec.keySet()) {
                if (!Set.of("health", "damage").contains(key)) {
                    throw new JsonParseException("unknown scaling floor " + floor + " field: " + key);
                }
            }
            // Fields left out inherit from the base floor, or from NORMAL if the base has none;
            // for example {"damage": 2} over an empty base gives a health multiplier of 1.0 and
            // damage of 2.0.
            var inherited = floors.getOrDefault(floor, Plan.NORMAL);
            var health = spec.has("health") ? health(spec.get("health")) : inherited.health();
            var damage = spec.has("damage") ? number(spec.get("damage"),
                    "damage", 1_000D) : inherited.damage();
            floors.put(floor, new Floor(health, damage));
        }
        return new Plan(floors);
    }

    /**
     * A bare number is a multiplier; the object form needs exactly a type key and a value key.
     */
    private static Health health(JsonElement value) {
        if (value.isJsonPrimitive()) {
            return new Health(false, number(value, "health multiplier", 1_000D));
        }
        if (!value.isJsonObject()) {
            throw new JsonParseException("health must be a multiplier or {type,value}");
        }
        JsonObject spec = value.getAsJsonObject();
        if (!spec.has("type") || !spec.has("value") || spec.size() != 2) {
            throw new JsonParseException("health needs exactly type and value");
        }
        var type = spec.get("type").getAsString();
        if (!type.equals("absolute") && !type.equals("multiplier")) {
            throw new JsonParseException("health type must be absolute or multiplier");
        }
        // Absolute values may go up to 1,000,000, and multipliers up to 1,000.
        return new Health(type.equals("absolute"), number(spec.get("value"),
                "health value", type.equals("absolute") ? 1_000_000D : 1_000D));
    }

    /**
     * Only JSON numbers pass: a string such as "2" is rejected, as are zero, negatives, NaN,
     * infinities and any value above maximum.
     */
    private static double number(JsonElement value, String name, double maximum) {
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
            throw new JsonParseException(name + " must be a positive number");
        }
        var parsed = value.getAsDouble();
        if (!Double.isFinite(parsed) || parsed <= 0D || parsed > maximum) {
            throw new JsonParseException(name + " must be positive and at most " + maximum);
        }
        return parsed;
    }
}
