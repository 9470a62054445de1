/*
 * Applies floor-specific gear to spawned mobs according to which whitelist in MobCatalog.Equipment
 * holds the mob's entity type id. The constructor resolves item IDs once: it picks one armor set
 * at random among the sets that fully resolve in head, chest, legs, feet order, so every mob of
 * this instance shares that set, and it keeps the weapons that resolve. apply clears and re-rolls
 * armor for armor-whitelisted mobs, then takes the first matching weapon list in the order
 * tridents, crossbows, bows, melee. enchant draws one to three mutually compatible enchantments
 * from a rule's entries.
 */
package com.elrevan.spiral_abyss.encounter;

import com.mojang.logging.LogUtils;
import com.elrevan.spiral_abyss.config.GearConfig;
import com.elrevan.spiral_abyss.encounter.data.MobCatalog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.registries.ForgeRegistries;

public final class WaveEquipment {
    /**
     * Armor sets are validated against this order and applied by index, so set entry i always goes
     * to ARMOR[i].
     */
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    private final MobCatalog.Equipment whitelist;
    private final GearConfig.Floor floor;
    private final List<Item> armor;
    private final List<Item> weapons;

    public WaveEquipment(MobCatalog.Equipment whitelist, GearConfig.Floor floor, RandomSource random) {
        this.whitelist = whitelist;
        this.floor = floor;
        var sets = new ArrayList<List<Item>>();
        for (var ids : floor.armorSets()) {
            var items = ids.stream().map(WaveEquipment::item).toList();
            // A set is kept only with exactly four items, each resolved and reported by
            // Mob.m_147233_ as belonging to the slot at the same index.
            boolean valid = items.size() == ARMOR.length;
            for (int i = 0; valid && i < ARMOR.length; i++) {
                valid = items.get(i) != null && Mob.m_147233_(new ItemStack(items.get(i))) == ARMOR[i];
            }
            if (valid) sets.add(items); else LogUtils.getLogger().warn("Skipping unavailable or incorrectly ordered Abyss armor set: {}", ids);
        }
        // With no valid set, armor is empty and apply only strips armor from whitelisted mobs.
        armor = sets.isEmpty() ? List.of() : sets.get(random.m_188503_(sets.size()));
        weapons = floor.weapons().stream().map(WaveEquipment::item).filter(Objects::nonNull).toList();
    }

    /**
     * Returns null for an ID that is not registered or resolves to Items.f_41852_, which lets the
     * constructor filter weapons with nonNull and reject armor sets.
     */
    private static Item item(ResourceLocation id) {
        var item = ForgeRegistries.ITEMS.containsKey(id) ? ForgeRegistries.ITEMS.getValue(id) : null;
        return item == Items.f_41852_ ? null : item;
    }

    public void apply(Mob mob) {
        mob.m_21553_(false);
        for (var slot : EquipmentSlot.values()) mob.m_21409_(slot, 0F);
        var id = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        var random = mob.m_217043_();
        // Armor-whitelisted mobs always lose their armor first; the full set then goes on with
        // probability armorChance, and one roll against armor().chance() decides enchanting for
        // all four pieces together.
        if (whitelist.armor().contains(id)) {
            for (var slot : ARMOR) mob.m_8061_(slot, ItemStack.f_41583_);
            if (!armor.isEmpty() && random.m_188500_() < floor.armorChance()) {
                boolean enchanted = random.m_188500_() < floor.armor().chance();
                for (int i = 0; i < ARMOR.length; i++) {
                    var stack = new ItemStack(armor.get(i));
                    if (enchanted) enchant(stack, floor.armor(), random, true);
                    mob.m_8061_(ARMOR[i], stack);
                }
            }
        }
        if (whitelist.tridents().contains(id)) {
            var stack = new ItemStack(Items.f_42713_);
            // Loyalty at loyaltyLevel is added before the random roll, so enchant counts it as
            // already present and skips it and anything m_44695_ rejects against it.
            stack.m_41663_(Enchantments.f_44955_, floor.loyaltyLevel());
            maybeEnchant(stack, floor.trident(), random);
            weapon(mob, stack);
        } else if (whitelist.crossbows().contains(id)) {
            var stack = new ItemStack(Items.f_42717_);
            maybeEnchant(stack, floor.crossbow(), random);
            weapon(mob, stack);
        } else if (whitelist.bows().contains(id)) {
            var stack = new ItemStack(Items.f_42411_);
            maybeEnchant(stack, floor.bow(), random);
            weapon(mob, stack);
        } else if (whitelist.melee().contains(id)) {
            // Vindicators are only upgraded: an axe from weapons qualifies when its
            // m_43314_().m_6604_() value beats the held axe's, with Items.f_42386_ used as the
            // reference when the hand is empty; a held non-axe lets nothing qualify.
            if (mob instanceof Vindicator) {
                if (!weapons.isEmpty() && random.m_188500_() < floor.weaponChance()) {
                    var low = mob.m_21205_().m_41619_() ? Items.f_42386_ : mob.m_21205_().m_41720_();
                    var highers = weapons.stream().filter(AxeItem.class::isInstance).map(AxeItem.class::cast)
                            .filter(axe -> low instanceof AxeItem current && axe.m_43314_().m_6604_() > current.m_43314_().m_6604_())
                            .toList();
                    if (!highers.isEmpty()) {
                        var stack = new ItemStack(highers.get(random.m_188503_(highers.size())));
                        maybeEnchant(stack, floor.melee(), random);
                        weapon(mob, stack);
                    }
                }
                // A Vindicator left empty-handed always gets Items.f_42386_, and the return skips
                // the generic melee path below.
                if (mob.m_21205_().m_41619_()) weapon(mob, new ItemStack(Items.f_42386_));
                return;
            }
            // Other melee mobs are disarmed first, so a failed weaponChance roll leaves them with
            // empty hands.
            weapon(mob, ItemStack.f_41583_);
            if (!weapons.isEmpty() && random.m_188500_() < floor.weaponChance()) {
                var stack = new ItemStack(weapons.get(random.m_188503_(weapons.size())));
                maybeEnchant(stack, floor.melee(), random);
                weapon(mob, stack);
            }
        }
    }

    private static void weapon(Mob mob, ItemStack stack) {
        // The offhand is cleared every time a main-hand weapon is set.
        mob.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
        mob.m_8061_(EquipmentSlot.MAINHAND, stack);
    }

    private static void maybeEnchant(ItemStack stack, GearConfig.Rule rule, RandomSource random) {
        if (random.m_188500_() < rule.chance()) {
            enchant(stack, rule, random, false);
        }
    }

    /**
     * Candidates come from rule.entries resolved through the enchantment registry, without
     * duplicates, and for armor only those m_6081_ accepts for this stack.
     */
    private static void enchant(ItemStack stack, GearConfig.Rule rule, RandomSource random, boolean armor) {
        var pool = new ArrayList<Enchantment>();
        for (var id : rule.entries()) {
            var enchantment = ForgeRegistries.ENCHANTMENTS.getValue(id);
            if (enchantment != null && !pool.contains(enchantment) && (!armor || enchantment.m_6081_(stack))) pool.add(enchantment);
        }

        // count is fixed before drawing: 1 plus a random number below min(3, pool size), e.g. 5
        // candidates give 1 to 3 and 2 candidates give 1 or 2.
        int count = pool.isEmpty() ? 0 : 1 + random.m_188503_(Math.min(3, pool.size()));
        var selected = new ArrayList<Enchantment>(EnchantmentHelper.m_44831_(stack).keySet());
        // Draws without replacement and skips any pick incompatible either way with an existing or
        // earlier enchantment, so fewer than count may be added once the pool runs out.
        while (count > 0 && !pool.isEmpty()) {
            var next = pool.remove(random.m_188503_(pool.size()));
            if (selected.stream().anyMatch(previous -> previous == next || !previous.m_44695_(next) || !next.m_44695_(previous))) continue;
            // Enchantments.f_44960_ is capped at level 3 and f_44959_ always gets 1; for example
            // rule.level 5 gives 3 and 1 for those and 5 for the rest.
            int level = next == Enchantments.f_44960_ ? Math.min(3, rule.level()) : next == Enchantments.f_44959_ ? 1 : rule.level();
            stack.m_41663_(next, level);
            selected.add(next);
            count--;
        }
    }
}
