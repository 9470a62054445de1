/*
 * Loads challenge definitions from JSON resources into an immutable snapshot, then generates and
 * checks concrete challenges from it. On each resource reload, m_5944_ reads one file per
 * Challenge.Type, and parse turns each file into a Tier per difficulty. m_5787_ then publishes the
 * resulting Snapshot into the volatile current field that snapshot() returns. Snapshot.candidates
 * draws challenges from a tier through create, using a seeded Random. compatible and feasible then
 * check whether a group of chosen challenges can be met together, using registry lookups and a
 * backtracking placement of armor enchantments.
 */
package com.elrevan.spiral_abyss.encounter.challenge;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;
import net.minecraftforge.registries.ForgeRegistries;

public final class ChallengeCatalog extends SimplePreparableReloadListener<ChallengeCatalog.Snapshot> {
    /**
     * One difficulty's settings. target and percentage are copied into every generated challenge,
     * and choose is how many distinct ids create draws from pool (projectile challenges ignore
     * it). slotSets are alternative forbidden-slot lists, of which create picks one at random.
     */
    public record Tier(int target, double percentage, List<ResourceLocation> pool, int choose,
            List<List<EquipmentSlot>> slotSets) {
        /**
         * Copies the lists so later edits to the caller's lists cannot change a Tier; List.copyOf
         * also rejects null elements.
         */
        public Tier {
            pool = List.copyOf(pool);
            slotSets = slotSets.stream().map(List::copyOf).toList();
        }
    }

    public record Snapshot(Map<Challenge.Type, Map<Challenge.Difficulty, Tier>> types) {
        /**
         * Copies both map levels into immutable maps so readers of a published snapshot never see
         * it change.
         */
        public Snapshot {
            var copy = new EnumMap<Challenge.Type, Map<Challenge.Difficulty, Tier>>(Challenge.Type.class);
            types.forEach((type, tiers) -> copy.put(type, Map.copyOf(tiers)));
            types = Map.copyOf(copy);
        }

        /**
         * Returns null when either the type or the difficulty has no tier.
         */
        public Tier tier(Challenge.Type type, Challenge.Difficulty difficulty) {
            return types.getOrDefault(type, Map.of()).get(difficulty);
        }

        /**
         * Returns distinct challenges in insertion order. The existing challenge comes first if it
         * matches type and difficulty and all its ids are installed, then up to 32 repairs of it,
         * then up to 64 fresh draws. The same seed with the same registries and tier gives the
         * same list.
         */
        public List<Challenge> candidates(Challenge.Type type, Challenge.Difficulty difficulty, long seed,
                Challenge existing) {
            // The LinkedHashSet keeps first-seen order and drops repeated draws by Challenge
            // equality.
            var choices = new LinkedHashSet<Challenge>();
            if (existing != null
                    && existing.type() == type
                    && existing.difficulty() == difficulty
                    && available(existing)) {
                choices.add(existing);
            }
            var tier = tier(type, difficulty);
            // With no tier, only the kept existing challenge can be returned, so the list may be
            // empty.
            if (tier == null) return List.copyOf(choices);
            var random = new Random(seed);
            // Repair keeps the existing target, percentage, forbidden slots and still-installed
            // ids, and refills missing ids from the current pool. It runs even when the existing
            // challenge itself was unavailable. A single slot set means create always reuses the
            // existing forbiddenSlots.
            if (existing != null && existing.type() == type && existing.difficulty() == difficulty) {
                var retained = existing.ids().stream()
                        .filter(id -> installed(type, id))
                        .toList();
                var repair = new Tier(existing.target(), existing.percentage(), tier.pool(), tier.choose(),
                        List.of(existing.forbiddenSlots()));
                // Each attempt advances the shared Random, so later attempts shuffle differently;
                // create returns null when it cannot gather choose ids.
                for (int i = 0; i < 32; i++) {
                    var candidate = create(type, difficulty, repair, random, retained);
                    if (candidate != null) choices.add(candidate);
                }
            }
            // Fresh draws use the tier as configured and start from no retained ids.
            for (int i = 0; i < 64; i++) {
                var candidate = create(type, difficulty, tier, random, List.of());
                if (candidate != null) choices.add(candidate);
            }
            return List.copyOf(choices);
        }
    }

    /**
     * Starts empty so lookups before the first reload find no tiers; volatile so a snapshot
     * replaced on reload is seen by other threads.
     */
    private static volatile Snapshot current = new Snapshot(Map.of());

    public static Snapshot snapshot() {
        return current;
    }

    /**
     * True for every type but the nine listed here. feasible uses it to require that each such
     * challenge's required count fits within the minimum enemy count.
     */
    public static boolean countsKills(Challenge.Type type) {
        return type != Challenge.Type.TIME
                && type != Challenge.Type.NO_ARMOR
                && type != Challenge.Type.ARMOR_ENCHANTMENT
                && type != Challenge.Type.TAKE_DAMAGE
                && type != Challenge.Type.FISHING
                && type != Challenge.Type.TOTEM
                && type != Challenge.Type.TRICKSHOT
                && type != Challenge.Type.ENDER_PEARL_HIT
                && type != Challenge.Type.SHIELD_BLOCK;
    }

    /**
     * Checks that an id resolves in the registry that matches the type, and types with no registry
     * ids always pass. For WEAPON, the value must also not be Items.f_41852_.
     */
    public static boolean installed(Challenge.Type type, ResourceLocation id) {
        return switch (type) {
            case WEAPON -> ForgeRegistries.ITEMS.containsKey(id) && ForgeRegistries.ITEMS.getValue(id) != Items.f_41852_;
            case PROJECTILE -> ForgeRegistries.ENTITY_TYPES.containsKey(id);
            case MOB_EFFECT, PLAYER_EFFECT -> ForgeRegistries.MOB_EFFECTS.containsKey(id);
            case ARMOR_ENCHANTMENT, WEAPON_ENCHANTMENT -> ForgeRegistries.ENCHANTMENTS.containsKey(id);
            default -> true;
        };
    }

    /**
     * A challenge with no ids counts as available, since allMatch on an empty stream is true.
     */
    public static boolean available(Challenge challenge) {
        return challenge.ids().stream().allMatch(id -> installed(challenge.type(), id));
    }

    /**
     * Builds one random challenge from a tier, or returns null when fewer than choose ids can be
     * gathered. The pool is first reduced to installed, distinct ids, then shuffled with the
     * caller's Random.
     */
    private static Challenge create(Challenge.Type type, Challenge.Difficulty difficulty, Tier tier,
            Random random, List<ResourceLocation> retained) {
        var pool = tier.pool().stream()
                .filter(id -> installed(type, id))
                .distinct()
                .collect(Collectors.toCollection(ArrayList::new));
        Collections.shuffle(pool, random);
        // Projectile challenges take the whole shuffled pool and ignore choose, retained ids and
        // slot sets.
        if (type == Challenge.Type.PROJECTILE) {
            return new Challenge(type, difficulty, tier.target(), tier.percentage(), pool, List.of());
        }
        // Retained ids count toward choose. If there are choose or more of them, no pool id is
        // added, and more than choose makes the size check fail.
        var ids = new ArrayList<>(retained);
        for (var id : pool) {
            if (ids.size() >= tier.choose()) break;
            if (ids.contains(id)) continue;
            ids.add(id);
            // An added weapon enchantment is kept only if all chosen ones are pairwise compatible
            // and some weapon accepts them all; otherwise it is removed and the next pool id is
            // tried.
            if (type == Challenge.Type.WEAPON_ENCHANTMENT && !weaponEnchantmentsFit(ids, null)) {
                ids.remove(ids.size() - 1);
            }
        }
        // Example: choose 2 with only one installed pool id leaves ids at size 1, so this attempt
        // yields null.
        if (ids.size() != tier.choose()) return null;
        // An empty slotSets list gives no forbidden slots; otherwise one set is picked uniformly
        // with the same Random.
        var slots = tier.slotSets().isEmpty() ? List.<EquipmentSlot>of()
                : tier.slotSets().get(random.nextInt(tier.slotSets().size()));
        return new Challenge(type, difficulty, tier.target(), tier.percentage(), ids, slots);
    }

    /**
     * Checks that a group of challenges can hold together. The union of NO_ARMOR slots must leave
     * an armor slot free, and armor enchantments must fit on the remaining slots. PLAYER_BURNING
     * may not appear alongside a PLAYER_EFFECT that lists minecraft:fire_resistance. Weapon
     * enchantments must fit every installed weapon that is listed.
     */
    public static boolean compatible(List<Challenge> challenges) {
        var forbidden = EnumSet.noneOf(EquipmentSlot.class);
        challenges.stream().filter(c -> c.type() == Challenge.Type.NO_ARMOR)
                .forEach(c -> forbidden.addAll(c.forbiddenSlots()));
        // Forbidding all four armor slots leaves nothing to wear, so the union fails here even
        // when each NO_ARMOR challenge alone leaves a slot free.
        if (forbidden.size() >= 4) return false;

        var armor = challenges.stream()
                .filter(c -> c.type() == Challenge.Type.ARMOR_ENCHANTMENT)
                .flatMap(c -> c.ids().stream())
                .distinct()
                .toList();
        // Armor enchantments are placed only on slots that no NO_ARMOR challenge forbids.
        if (!armor.isEmpty() && !armorEnchantmentsFit(armor, forbidden)) return false;

        if (challenges.stream().anyMatch(c -> c.type() == Challenge.Type.PLAYER_BURNING)
                && challenges.stream().anyMatch(c -> c.type() == Challenge.Type.PLAYER_EFFECT
                && c.ids().stream().anyMatch(id -> id.toString().equals("minecraft:fire_resistance")))) return false;

        var enchantments = challenges.stream()
                .filter(c -> c.type() == Challenge.Type.WEAPON_ENCHANTMENT)
                .flatMap(c -> c.ids().stream())
                .distinct()
                .toList();
        if (enchantments.isEmpty()) return true;
        var weapons = challenges.stream()
                .filter(c -> c.type() == Challenge.Type.WEAPON)
                .flatMap(c -> c.ids().stream())
                .filter(id -> installed(Challenge.Type.WEAPON, id))
                .toList();
        // With no weapon challenge, the enchantments only need some weapon-like item that accepts
        // all of them.
        if (weapons.isEmpty()) return weaponEnchantmentsFit(enchantments, null);
        return weapons.stream().allMatch(weapon -> weaponEnchantmentsFit(enchantments, weapon));
    }

    /**
     * Adds kill-budget checks on top of compatible. Each kill-counting challenge alone must need
     * at most minimumEnemies kills. The kills that must be made separately must also fit within
     * that budget together.
     */
    public static boolean feasible(List<Challenge> challenges, int minimumEnemies) {
        if (!compatible(challenges)) return false;
        if (challenges.stream().anyMatch(c -> countsKills(c.type())
                && c.requiredCount(minimumEnemies) > minimumEnemies)) return false;

        // WEAPON challenges with the same id list share kills, so only the largest requirement per
        // list counts, and distinct lists add up.
        var weaponTargets = new HashMap<List<ResourceLocation>, Integer>();
        challenges.stream().filter(c -> c.type() == Challenge.Type.WEAPON)
                .forEach(c -> weaponTargets.merge(c.ids(), c.requiredCount(minimumEnemies), Math::max));
        long weaponKills = weaponTargets.values().stream().mapToLong(Integer::longValue).sum();
        // Weapon-enchantment kills are compared with weapon kills, and the larger of the two
        // totals is used rather than their sum.
        int enchantedKills = challenges.stream()
                .filter(c -> c.type() == Challenge.Type.WEAPON_ENCHANTMENT)
                .mapToInt(c -> c.requiredCount(minimumEnemies))
                .max()
                .orElse(0);
        long separateKills = Math.max(weaponKills, enchantedKills);
        // The largest projectile requirement and the largest explosion requirement are each added
        // on top. Example: minimumEnemies 10, with weapon 6, projectile 3 and explosion 2, gives
        // 11, so the group is not feasible.
        for (var type : List.of(Challenge.Type.PROJECTILE, Challenge.Type.EXPLOSION)) {
            separateKills += challenges.stream().filter(c -> c.type() == type)
                    .mapToInt(c -> c.requiredCount(minimumEnemies))
                    .max()
                    .orElse(0);
        }
        return separateKills <= minimumEnemies;
    }

    /**
     * Keeps the armor-type slots that are not forbidden and gives each an empty group, then tries
     * to assign every enchantment to one of them.
     */
    private static boolean armorEnchantmentsFit(List<ResourceLocation> ids, Set<EquipmentSlot> forbidden) {
        var slots = Arrays.stream(EquipmentSlot.values())
                .filter(slot -> slot.m_20743_() == EquipmentSlot.Type.ARMOR && !forbidden.contains(slot))
                .toList();
        var groups = new EnumMap<EquipmentSlot, List<ResourceLocation>>(EquipmentSlot.class);
        slots.forEach(slot -> groups.put(slot, new ArrayList<>()));
        return distributeArmor(ids, 0, groups);
    }

    // Backtracking: place each enchantment on an armor slot whose items accept the whole group.
    private static boolean distributeArmor(List<ResourceLocation> ids, int index,
            Map<EquipmentSlot, List<ResourceLocation>> groups) {
        // Success once every id is placed; an empty id list succeeds at once.
        if (index == ids.size()) return true;
        // Slots are tried in EquipmentSlot order. An id is added to a slot's group tentatively and
        // removed again if that choice or any later one fails.
        for (var entry : groups.entrySet()) {
            entry.getValue().add(ids.get(index));
            // Ids without a registered enchantment drop out of the check, so they never block a
            // slot.
            var enchantments = entry.getValue().stream()
                    .map(ForgeRegistries.ENCHANTMENTS::getValue)
                    .filter(Objects::nonNull)
                    .toList();
            boolean compatible = true;
            // Every pair in the group must pass m_44695_; after a failure the loop goes on, but
            // the flag stays false.
            for (int i = 0; i < enchantments.size(); i++) {
                for (int j = i + 1; j < enchantments.size(); j++) {
                    if (!enchantments.get(i).m_44695_(enchantments.get(j))) compatible = false;
                }
            }
            // The slot fits when some registered ArmorItem whose m_40402_ is that slot passes
            // m_6081_ for every enchantment in the group, each tested on a fresh ItemStack.
            boolean fits = compatible && ForgeRegistries.ITEMS.getValues().stream()
                    .filter(item -> item instanceof ArmorItem armor && armor.m_40402_() == entry.getKey())
                    .anyMatch(item -> enchantments.stream()
                            .allMatch(enchantment -> enchantment.m_6081_(new ItemStack(item))));
            if (fits && distributeArmor(ids, index + 1, groups)) return true;
            // Undoes the tentative placement before the next slot is tried, so groups hold only
            // accepted placements when the caller resumes.
            entry.getValue().remove(entry.getValue().size() - 1);
        }
        return false;
    }

    /**
     * With a weapon id, that one item must accept every enchantment. With null, any registered
     * TieredItem, ProjectileWeaponItem or TridentItem that accepts them all is enough.
     * Unregistered enchantment ids are ignored.
     */
    private static boolean weaponEnchantmentsFit(List<ResourceLocation> ids, ResourceLocation weapon) {
        var enchantments = ids.stream()
                .map(ForgeRegistries.ENCHANTMENTS::getValue)
                .filter(Objects::nonNull)
                .toList();
        for (int i = 0; i < enchantments.size(); i++) {
            for (int j = i + 1; j < enchantments.size(); j++) {
                // Any pair failing m_44695_ rules out the set, whatever the weapon.
                if (!enchantments.get(i).m_44695_(enchantments.get(j))) return false;
            }
        }
        if (weapon != null) {
            var item = ForgeRegistries.ITEMS.getValue(weapon);
            // A null item lookup fails the check.
            return item != null && enchantments.stream()
                    .allMatch(enchantment -> enchantment.m_6081_(new ItemStack(item)));
        }
        return ForgeRegistries.ITEMS.getValues().stream()
                .filter(item -> item instanceof TieredItem || item instanceof ProjectileWeaponItem
                        || item instanceof TridentItem)
                .anyMatch(item -> enchantments.stream()
                        .allMatch(enchantment -> enchantment.m_6081_(new ItemStack(item))));
    }

    /**
     * Turns one type's JSON into a tier per difficulty, or throws JsonParseException on invalid
     * values. Null, JSON null or an empty array mean no tiers. Difficulties are read in enum
     * order, so an inherits entry can refer to a tier already built from the same file.
     */
    public static Map<Challenge.Difficulty, Tier> parse(Challenge.Type type, JsonElement json) {
        if (json == null || json.isJsonNull() || json.isJsonArray() && json.getAsJsonArray().size() == 0) {
            return Map.of();
        }
        if (!json.isJsonObject()) throw new JsonParseException("Challenge file must be an object or empty array");
        var root = json.getAsJsonObject();
        Map<Challenge.Difficulty, Tier> tiers = new EnumMap<>(Challenge.Difficulty.class);
        for (var difficulty : Challenge.Difficulty.values()) {
            // A missing or empty difficulty object yields no tier for that difficulty.
            if (!root.has(difficulty.key())) continue;
            var object = root.getAsJsonObject(difficulty.key());
            if (object.size() == 0) continue;
            // Counted types always use target 1. Other types read target, defaulting to 1, which
            // must lie between 1 and 10000, and TIME at most 300.
            int target = Challenge.counted(type) ? 1 : object.has("target") ? object.get("target").getAsInt() : 1;
            if (target < 1 || target > 10_000 || type == Challenge.Type.TIME && target > 300) {
                throw new JsonParseException("Invalid challenge target");
            }
            // Counted types read percentage, which must be finite, at most 100 and above 0; other
            // types keep 0.
            double percentage = Challenge.counted(type) ? object.get("percentage").getAsDouble() : 0;
            if (!Double.isFinite(percentage) || percentage < 0 || percentage > 100
                    || Challenge.counted(type) && percentage == 0) {
                throw new JsonParseException("Invalid challenge percentage");
            }
            var pool = new ArrayList<ResourceLocation>();
            if (object.has("pool")) for (var value : object.getAsJsonArray("pool")) {
                // A string that does not form a valid id gives null here and aborts the file.
                var id = ResourceLocation.m_135820_(value.getAsString());
                if (id == null) throw new JsonParseException("Invalid challenge registry ID: " + value);
                pool.add(id);
            }
            boolean requiresPool = type == Challenge.Type.ARMOR_ENCHANTMENT
                    || type == Challenge.Type.WEAPON_ENCHANTMENT || type == Challenge.Type.WEAPON
                    || type == Challenge.Type.PLAYER_EFFECT || type == Challenge.Type.MOB_EFFECT;
            // A pool type whose pool key is present but empty is skipped like a missing
            // difficulty, even if it inherits, so an empty list disables that tier.
            if (requiresPool && object.has("pool") && pool.isEmpty()) continue;
            if (object.has("inherits")) {
                Challenge.Difficulty inherited;
                try {
                    inherited = Challenge.Difficulty.valueOf(object.get("inherits").getAsString().toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException exception) {
                    throw new JsonParseException("Unknown inherited challenge tier", exception);
                }
                if (inherited.ordinal() >= difficulty.ordinal()) {
                    throw new JsonParseException("A challenge tier may inherit only an earlier difficulty");
                }
                // Inherited ids come first and duplicates are dropped in order; an earlier
                // difficulty without a tier adds nothing. Example: inherited [a, b] and own [b, c]
                // give [a, b, c].
                var combined = new ArrayList<ResourceLocation>(tiers.containsKey(inherited) ? tiers.get(inherited).pool() : List.of());
                combined.addAll(pool);
                pool = new ArrayList<>(new LinkedHashSet<>(combined));
            }
            // The cap applies after inherited ids are merged in.
            if (pool.size() > 256) throw new JsonParseException("Challenge pools allow at most 256 IDs");
            // Projectile defaults to the whole pool. Types defaulting to 0 may set any value in
            // range.
            int defaultChoose = switch (type) {
                case WEAPON, MOB_EFFECT, PLAYER_EFFECT -> 1;
                case ARMOR_ENCHANTMENT, WEAPON_ENCHANTMENT -> 1;
                case PROJECTILE -> pool.size();
                default -> 0;
            };
            int choose = object.has("choose") ? object.get("choose").getAsInt() : defaultChoose;
            if ((type == Challenge.Type.ARMOR_ENCHANTMENT || type == Challenge.Type.WEAPON_ENCHANTMENT
                    || type == Challenge.Type.PLAYER_EFFECT || type == Challenge.Type.MOB_EFFECT) && choose != 1) {
                throw new JsonParseException("Enchantment and effect challenges choose exactly one ID");
            }
            // Projectile allows up to 256 to match the pool cap, other types up to 32. A type with
            // a positive default may not choose 0.
            if (choose < 0 || choose > (type == Challenge.Type.PROJECTILE ? 256 : 32)
                    || defaultChoose > 0 && choose == 0) {
                throw new JsonParseException("Invalid challenge pool selection size");
            }
            var slotSets = new ArrayList<List<EquipmentSlot>>();
            if (object.has("slot_sets")) for (var entry : object.getAsJsonArray("slot_sets")) {
                var slots = new ArrayList<EquipmentSlot>();
                for (var value : entry.getAsJsonArray()) {
                    // Each name goes through EquipmentSlot.m_20747_ and must give an armor-type
                    // slot; repeats within a set are dropped.
                    var slot = EquipmentSlot.m_20747_(value.getAsString());
                    if (slot.m_20743_() != EquipmentSlot.Type.ARMOR) {
                        throw new JsonParseException("Only armor slots are allowed");
                    }
                    if (!slots.contains(slot)) slots.add(slot);
                }
                // Every set forbids between one and three of the four armor slots, so a drawn
                // NO_ARMOR challenge always leaves a slot free on its own.
                if (slots.isEmpty() || slots.size() == 4) {
                    throw new JsonParseException("Forbidden armor slots must leave at least one armor slot usable");
                }
                slotSets.add(slots);
            }
            // NO_ARMOR takes its forbidden slots from these sets through create, so it cannot be
            // built without them.
            if (type == Challenge.Type.NO_ARMOR && slotSets.isEmpty()) {
                throw new JsonParseException("no_armor requires slot_sets");
            }
            tiers.put(difficulty, new Tier(target, percentage, pool, choose, slotSets));
        }
        return Map.copyOf(tiers);
    }

    @Override
    protected Snapshot m_5944_(ResourceManager manager, ProfilerFiller profiler) {
        // Each type reads spiral_abyss:challenge/ plus its key plus .json; a missing file leaves
        // that type without tiers.
        var definitions = new EnumMap<Challenge.Type, Map<Challenge.Difficulty, Tier>>(Challenge.Type.class);
        for (var type : Challenge.Type.values()) {
            var id = ResourceLocation.fromNamespaceAndPath("spiral_abyss",
                    "challenge/" + type.key() + ".json");
            var resource = manager.m_213713_(id);
            if (resource.isEmpty()) continue;
            // Any read or parse failure is rethrown with the resource id, so no partial snapshot
            // is returned.
            try (var reader = resource.get().m_215508_()) {
                var json = JsonParser.parseReader(reader);
                definitions.put(type, parse(type, json));
            } catch (Exception exception) {
                throw new JsonParseException("Invalid Abyss challenge " + id, exception);
            }
        }
        return new Snapshot(definitions);
    }

    @Override
    protected void m_5787_(Snapshot snapshot, ResourceManager manager, ProfilerFiller profiler) {
        // Replaces the whole snapshot in one write; callers holding the previous one keep using it
        // unchanged.
        current = snapshot;
    }
}
