/*
 * Describes an encounter objective from a type, a difficulty, a fixed target and, for counted
 * types, a percentage of a wave's enemies. The compact constructor validates the values and copies
 * the lists, so instances stay immutable. requiredCount turns the percentage into an enemy count,
 * which description uses both as the shown value and to choose between singular and plural
 * translation keys. save and load round-trip every field through NBT tags, and load falls back to
 * the difficulty default when no percentage was stored.
 */
package com.elrevan.spiral_abyss.encounter.challenge;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.registries.ForgeRegistries;

/** Immutable target/filter contract; the percentage applies to the current wave's enemy count. */
public record Challenge(Type type, Difficulty difficulty, int target, double percentage,
                        List<ResourceLocation> ids, List<EquipmentSlot> forbiddenSlots) {
    /**
     * key() gives the lowercase name used as a translation key suffix.
     */
    public enum Type {
        TIME,NO_ARMOR,TAKE_DAMAGE,ARMOR_ENCHANTMENT,WEAPON_ENCHANTMENT,WEAPON,PROJECTILE,
        PLAYER_EFFECT,MOB_EFFECT,EXPLOSION,PLAYER_BURNING,MOB_BURNING,FISHING,TOTEM,TRICKSHOT,
        ENDER_PEARL_HIT,SHIELD_BLOCK;
        public String key() {return name().toLowerCase(Locale.ROOT);}
    }

    public enum Difficulty {
        EASY,MEDIUM,HARD; public String key() {return name().toLowerCase(Locale.ROOT);}
    }

    /** Rejects non-positive targets and out-of-range percentages, then copies the lists. */
    public Challenge {
        Objects.requireNonNull(type);Objects.requireNonNull(difficulty);
        if (target < 1)throw new IllegalArgumentException("Challenge target must be positive");
        // NaN and infinite values are rejected. Non-counted types may hold zero because they use
        // target instead of a share.
        if (!Double.isFinite(percentage) || percentage < 0|| percentage > 100 || counted(type) && percentage == 0)throw new IllegalArgumentException("Counted challenge percentage must be greater than zero and at most 100");
        // List.copyOf also throws on null elements.
        ids = List.copyOf(ids);
        forbiddenSlots = List.copyOf(forbiddenSlots);
    }

    /** Uses the difficulty's default percentage for counted types. */
    public Challenge(Type type, Difficulty difficulty, int target, List<ResourceLocation> ids, List<EquipmentSlot> forbiddenSlots) {this(type,difficulty,target,counted(type)?defaultPercentage(difficulty):0,ids,forbiddenSlots);}
    /** Types whose goal is a share of the wave's enemies. */
    public static boolean counted(Type type) {return type!=Type.TIME&&type!=Type.NO_ARMOR&&type!=Type.ARMOR_ENCHANTMENT&&type!=Type.TOTEM;}
    /** Default 20/25/33.3 percent share per difficulty. */
    public static double defaultPercentage(Difficulty difficulty) {return switch(difficulty){case EASY->20;case MEDIUM->25;case HARD->100.0/3;};}
    /** Rounds up without treating 5.0000000002 as six. */
    public int requiredCount(int enemies) {return counted(type)?Math.max(1,(int)Math.ceil(Math.max(0,enemies)*percentage/100.0-1.0E-9)):target;}
    /**
     * Passing -1 shows the percentage itself instead of a concrete count.
     */
    public Component description(){return description(-1);}
    /** One per three participants, never below one. */
    public static int requiredEquipmentPlayers(int participants){return Math.max(1,(participants+2)/3);}
    /** Builds the translated description, using the singular key when one is required. */
    public Component description(int stageEnemies) {
        var names=Component.m_237119_();
        // A comma separator is added only once text is already present, so ids and then slots form
        // one list.
        for (var id:ids) {if(!names.m_7360_().isEmpty())names.m_130946_(", ");names.m_7220_(registryName(id));}
        for(var slot:forbiddenSlots){if(!names.m_7360_().isEmpty())names.m_130946_(", ");names.m_7220_(Component.m_237115_("challenge.spiral_abyss.slot."+slot.m_20751_()));}
        // For TIME, a target of 120 shows "2" and 90 shows "1.50". A counted type with 10 stage
        // enemies at 25 percent shows ceil(2.5) = 3. With no stage count it shows "25.00%".
        Object value=type==Type.TIME?target%60==0?Integer.toString(target/60):String.format(Locale.ROOT,"%.2f",target/60.0):counted(type)?stageEnemies>=0?requiredCount(stageEnemies):String.format(Locale.ROOT,"%.2f%%",percentage):target;
        // At HARD with 3 enemies, 3 * 33.33.../100 comes out slightly above 1. The epsilon in
        // requiredCount keeps the result at 1, so the ".one" key is chosen. TIME uses it only for
        // exactly 60 seconds.
        var variant=counted(type)&&stageEnemies>=0?requiredCount(stageEnemies)==1:type==Type.TIME&&target==60;
        return Component.m_237110_("challenge.spiral_abyss."+type.key()+(variant?".one":""),value,names);
    }
    /** Uses the registered name when present, otherwise the raw ID. */
    private Component registryName(ResourceLocation id) {
        // Each registry is checked with containsKey before getValue; unknown ids fall back to
        // their literal text.
        return switch(type){
            case MOB_EFFECT,PLAYER_EFFECT->ForgeRegistries.MOB_EFFECTS.containsKey(id)?ForgeRegistries.MOB_EFFECTS.getValue(id).m_19482_():Component.m_237113_(id.toString());
            case ARMOR_ENCHANTMENT,WEAPON_ENCHANTMENT->ForgeRegistries.ENCHANTMENTS.containsKey(id)?Component.m_237115_(ForgeRegistries.ENCHANTMENTS.getValue(id).m_44704_()):Component.m_237113_(id.toString());
            case WEAPON->ForgeRegistries.ITEMS.containsKey(id)?ForgeRegistries.ITEMS.getValue(id).m_41466_():Component.m_237113_(id.toString());
            case PROJECTILE->ForgeRegistries.ENTITY_TYPES.containsKey(id)?ForgeRegistries.ENTITY_TYPES.getValue(id).m_20676_():Component.m_237113_(id.toString());
            // The remaining types have no registry to look names up in.
            default->Component.m_237113_(id.toString());
        };
    }
    /** Serializes every field needed to reproduce the objective. */
    public CompoundTag save() {
        // The percentage is written even for non-counted types, where it is normally zero.
        var tag=new CompoundTag();tag.m_128359_("Type",type.name());tag.m_128359_("Difficulty",difficulty.name());tag.m_128405_("Target",target);tag.m_128347_("Percentage",percentage);
        var list=new ListTag();ids.forEach(id->list.add(StringTag.m_129297_(id.toString())));tag.m_128365_("Ids",list);
        // Slots are saved under the same name string that load parses back.
        var slots=new ListTag();forbiddenSlots.forEach(slot->slots.add(StringTag.m_129297_(slot.m_20751_())));tag.m_128365_("Slots",slots);return tag;
    }

    /** Rejects malformed ids by throwing. */
    public static Challenge load(CompoundTag tag) {
        // A null parse result marks a malformed id, and the whole load fails.
        var ids=new ArrayList<ResourceLocation>();for(var element:tag.m_128437_("Ids",8)){var id=ResourceLocation.m_135820_(element.m_7916_());if(id==null)throw new IllegalArgumentException("Invalid saved challenge ID");ids.add(id);}
        var slots=new ArrayList<EquipmentSlot>();for(var element:tag.m_128437_("Slots",8))slots.add(EquipmentSlot.m_20747_(element.m_7916_()));
        // valueOf throws on an unknown type or difficulty name.
        var type=Type.valueOf(tag.m_128461_("Type"));var difficulty=Difficulty.valueOf(tag.m_128461_("Difficulty"));
        // A missing Percentage uses the same default as the convenience constructor, and the
        // compact constructor validates the result again.
        return new Challenge(type,difficulty,tag.m_128451_("Target"),tag.m_128441_("Percentage")?tag.m_128459_("Percentage"):counted(type)?defaultPercentage(difficulty):0,ids,slots);
    }
}
