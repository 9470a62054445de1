// Stand-in for Minecraft's LivingEntity (host API): only what spiral_abyss calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    private final RandomSource random = RandomSource.m_216335_(System.nanoTime());
    private boolean dead;
    private float absorption;
    public int f_20919_;
    public int f_20916_;
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    public float f_20920_;
    public float f_20921_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = m_21233_();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, a -> {
            AttributeSupplier supplier = AttributeSupplier.BY_TYPE.get(m_6095_());
            return new AttributeInstance(a, supplier == null ? a.m_22082_() : supplier.value(a));
        });
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public float m_21233_() {
        return (float) m_21051_(Attributes.f_22276_).m_22135_();
    }

    public boolean m_21224_() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_21224_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0) return false;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, hurt.getAmount());
        if (MinecraftForge.EVENT_BUS.post(damage) || damage.getAmount() <= 0) return false;
        // Health drops by the full event amount; Minecraft first applies armour, enchantments,
        // resistance and absorption, and enforces hurt invulnerability time.
        m_21153_(health - damage.getAmount());
        if (m_21224_()) m_6667_(source);
        return true;
    }

    public void m_6667_(DamageSource source) {
        if (dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            if (health <= 0.0F) health = 0.0F;
            return;
        }
        dead = true;
        if (!(m_9236_() instanceof ServerLevel level) || this instanceof Player) return;
        // Drops every non-empty equipment stack in full, with no loot table roll and none of the
        // per-slot drop chances that Minecraft applies.
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : equipment.values()) {
            ItemEntity item = new ItemEntity(EntityType.ITEM, level);
            item.m_32045_(stack.m_41777_());
            item.m_6034_(m_20185_(), m_20186_(), m_20189_());
            if (!stack.m_41619_()) drops.add(item);
        }
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, drops))) drops.forEach(level::m_7967_);
        // Always offers 5 experience to the event; Minecraft uses the type's own reward and drops
        // it only after a recent player hit.
        LivingExperienceDropEvent experience = new LivingExperienceDropEvent(this, 5);
        MinecraftForge.EVENT_BUS.post(experience);
        ExperienceOrb.m_147082_(level, m_20182_(), experience.getDroppedExperience());
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    public Collection<MobEffectInstance> m_21220_() {
        return effects.values();
    }

    /**
     * Accepts every effect; Minecraft refuses regeneration and poison on undead mobs.
     */
    public boolean m_7301_(MobEffectInstance effect) {
        return true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_21224_() && ++f_20919_ >= 20) remove(RemovalReason.KILLED);
    }

    public void m_5616_(float yaw) {
        f_20885_ = yaw;
    }

    public void m_5618_(float yaw) {
        f_20883_ = yaw;
    }

    public void m_7911_(float amount) {
        absorption = amount;
    }

    public void m_21219_() {
        effects.clear();
    }

    public ItemStack m_21211_() {
        return ItemStack.f_41583_;
    }

    public RandomSource m_217043_() {
        return random;
    }

    protected void m_7324_(Entity entity) {
    }

    /**
     * Does nothing; Minecraft pushes the entity away and fires a knockback event.
     */
    public void m_147240_(double strength, double x, double z) {
    }
}
