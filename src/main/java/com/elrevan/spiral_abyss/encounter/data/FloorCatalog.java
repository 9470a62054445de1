/*
 * Loads the Spiral Abyss floor definitions on each resource reload and publishes them in a static
 * snapshot. The prepare step first parses every JSON file under wave_types into named templates,
 * then gathers floor_N/floor.json and floor_N/wave_M.json files and groups them per floor.
 * FloorParser turns each complete floor into a FloorDefinition, given the templates. The apply
 * step swaps in the result under a new revision number. Readers call snapshot() and waveTypes()
 * and never see a half-built map, because both fields are replaced whole.
 */
package com.elrevan.spiral_abyss.encounter.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

public final class FloorCatalog extends SimplePreparableReloadListener<Map<Integer, FloorDefinition>> {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Group 1 is the floor number, group 3 the wave number, and neither can have a leading zero;
     * "floor_3/wave_12.json" gives floor 3, wave 12, while "floor_3/floor.json" leaves group 3
     * null.
     */
    private static final Pattern FILE = Pattern.compile("floor_([1-9][0-9]*)/(floor|wave_([1-9][0-9]*))\\.json");
    /**
     * Revision starts at 0 and rises by one per reload, so a holder of an older snapshot can tell
     * that the data changed.
     */
    private static volatile Snapshot current = new Snapshot(0, Map.of());
    private static volatile Map<ResourceLocation, FloorDefinition.WaveType> templates = Map.of();

    public record Snapshot(int revision, Map<Integer, FloorDefinition> floors) {
        public Snapshot { floors = Map.copyOf(floors); }
    }

    public static Snapshot snapshot() { return current; }
    public static Map<ResourceLocation, FloorDefinition.WaveType> waveTypes() { return templates; }

    @Override
    protected Map<Integer, FloorDefinition> m_5944_(ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, FloorDefinition.WaveType> waveTypes = new HashMap<>();
        manager.m_214159_("wave_types", id -> id.m_135815_().endsWith(".json")).forEach((id, resource) -> {
            // Strips the "wave_types/" prefix and ".json" suffix, so
            // "spiral_abyss:wave_types/swarm.json" becomes "spiral_abyss:swarm".
            ResourceLocation name = ResourceLocation.fromNamespaceAndPath(id.m_135827_(), id.m_135815_().substring("wave_types/".length(), id.m_135815_().length() - ".json".length()));
            try (Reader reader = resource.m_215508_()) {
                waveTypes.put(name, FloorParser.waveType(name, JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (Exception exception) { LOGGER.error("Invalid wave type {}: {}", id, exception.getMessage()); }
        });
        // Templates are published here, before the floors are applied, and a bad template file is
        // only logged and left out.
        templates = Map.copyOf(waveTypes);
        Map<Integer, JsonObject> settings = new HashMap<>();
        Map<Integer, SortedMap<Integer, JsonObject>> waves = new HashMap<>();
        Set<Integer> invalid = new HashSet<>();
        Map<ResourceLocation, Resource> resources = new HashMap<>();
        // Only the folders floor_1 to floor_MAX_FLOORS in the spiral_abyss namespace are listed,
        // so higher folders are never read.
        for (int number = 1; number <= FloorParser.MAX_FLOORS; number++) resources.putAll(manager.m_214159_("floor_" + number, id -> id.m_135827_().equals("spiral_abyss") && FILE.matcher(id.m_135815_()).matches()));
        resources.forEach((id, resource) -> {
            Matcher match = FILE.matcher(id.m_135815_());
            // The match is repeated to get the groups; a path the filter did not pass is dropped.
            if (!match.matches()) return;
            int floor;
            // The pattern allows any count of digits, so a number too large for int fails parsing
            // here instead of reaching the range check.
            try { floor = Integer.parseInt(match.group(1)); } catch (NumberFormatException exception) { LOGGER.error("Ignoring invalid floor path {}", id); return; }
            if (floor > FloorParser.MAX_FLOORS) { LOGGER.error("Ignoring {}: maximum floor is 6", id); return; }
            try (Reader reader = resource.m_215508_()) {
                JsonElement json = JsonParser.parseReader(reader);
                if (!json.isJsonObject()) throw new JsonParseException("file must contain an object");
                // A floor.json has no wave number and becomes the floor settings; the TreeMap
                // keeps waves in numeric order, so wave_2 comes before wave_10.
                if (match.group(3) == null) settings.put(floor, json.getAsJsonObject());
                else waves.computeIfAbsent(floor, key -> new TreeMap<>()).put(Integer.parseInt(match.group(3)), json.getAsJsonObject());
            } catch (Exception exception) {
                // One unreadable file marks the whole floor as invalid, so later checks skip it
                // even if its other files parsed.
                invalid.add(floor);
                LOGGER.error("Invalid floor resource {}: {}", id, exception.getMessage());
            }
        });
        Map<Integer, FloorDefinition> result = new HashMap<>();
        Set<Integer> numbers = new HashSet<>(settings.keySet());
        numbers.addAll(waves.keySet());
        for (int number : numbers) {
            // A floor with any broken file is dropped entirely, not loaded with a missing wave.
            if (invalid.contains(number)) continue;
            try {
                // Wave files alone are not enough: without floor.json the floor is logged as
                // disabled and left out.
                if (!settings.containsKey(number)) throw new JsonParseException("missing floor.json");
                result.put(number, FloorParser.parse(number, settings.get(number), waves.getOrDefault(number, new TreeMap<>()), waveTypes));
            } catch (Exception exception) { LOGGER.error("Floor {} disabled: {}", number, exception.getMessage()); }
        }
        return Map.copyOf(result);
    }

    @Override
    protected void m_5787_(Map<Integer, FloorDefinition> floors, ResourceManager manager, ProfilerFiller profiler) {
        // The revision rises even when no floor loaded, so an empty reload still counts as a
        // change.
        current = new Snapshot(current.revision() + 1, floors);
        LOGGER.info("Loaded SpiralAbyss floors: {}", new TreeSet<>(floors.keySet()));
    }
}
