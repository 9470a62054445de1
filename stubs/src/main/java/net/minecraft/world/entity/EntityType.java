// Stand-in for Minecraft's EntityType (host API): only what spiral_abyss calls.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> f_20532_ = register("player", Builder.m_20704_((EntityFactory<Player>) null, MobCategory.MISC).m_20699_(0.6F, 1.8F));
    public static final EntityType<EndCrystal> f_20564_ = register("end_crystal", Builder.m_20704_(EndCrystal::new, MobCategory.MISC).m_20699_(2.0F, 2.0F).fireImmune());
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", Builder.<ExperienceOrb>m_20704_(ExperienceOrb::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));

    static {
        health(register("ender_dragon", Builder.m_20704_(EnderDragon::new, MobCategory.MONSTER).m_20699_(16.0F, 8.0F).fireImmune()), 200.0);
        health(register("warden", Builder.m_20704_(Warden::new, MobCategory.MONSTER).m_20699_(0.9F, 2.9F).fireImmune()), 500.0);
        register("vindicator", Builder.m_20704_(Vindicator::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
        register("piglin", Builder.m_20704_(Piglin::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
        register("slime", Builder.m_20704_(Slime::new, MobCategory.MONSTER).m_20699_(0.52F, 0.52F));
        register("magma_cube", Builder.m_20704_(Slime::new, MobCategory.MONSTER).m_20699_(0.52F, 0.52F).fireImmune());
        // Several ids share one constructor here, so husk, drowned and zombie villager all build a
        // plain Zombie, and magma_cube builds a Slime, unlike Minecraft's own subclasses.
        for (String id : new String[] {"zombie", "husk", "drowned", "zombie_villager"})
            register(id, Builder.m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
        register("zombified_piglin", Builder.m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).fireImmune());
        // All these ids get one 0.6 by 1.95 size and an anonymous Mob, so sizes such as the
        // spider's differ from Minecraft's, and pig is a MONSTER here rather than a creature.
        for (String id : new String[] {"skeleton", "stray", "witch", "pillager", "evoker", "illusioner", "creeper",
                "spider", "cave_spider", "enderman", "vex", "ravager", "guardian", "phantom", "hoglin", "endermite",
                "silverfish", "piglin_brute", "shulker", "elder_guardian", "pig"})
            register(id, Builder.<Mob>m_20704_(EntityType::monster, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
        health(register("wither", Builder.<Mob>m_20704_(EntityType::monster, MobCategory.MONSTER).m_20699_(0.9F, 3.5F).fireImmune()), 300.0);
        for (String id : new String[] {"wither_skeleton", "blaze", "ghast", "strider", "zoglin"})
            register(id, Builder.<Mob>m_20704_(EntityType::monster, MobCategory.MONSTER).m_20699_(0.7F, 2.4F).fireImmune());
        register("falling_block", Builder.m_20704_(FallingBlockEntity::new, MobCategory.MISC).m_20699_(0.98F, 0.98F));
        register("tnt", Builder.m_20704_(PrimedTnt::new, MobCategory.MISC).m_20699_(0.98F, 0.98F).fireImmune());
        register("area_effect_cloud", Builder.m_20704_(AreaEffectCloud::new, MobCategory.MISC).m_20699_(6.0F, 0.5F).fireImmune());
        register("evoker_fangs", Builder.m_20704_(EvokerFangs::new, MobCategory.MISC).m_20699_(0.5F, 0.8F));
        register("fishing_bobber", Builder.m_20704_(FishingHook::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
        register("ender_pearl", Builder.m_20704_(ThrownEnderpearl::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
        register("trident", Builder.m_20704_(ThrownTrident::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final boolean fireImmune;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, boolean fireImmune) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.fireImmune = fireImmune;
    }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        EntityType<T> type = builder.m_20712_(id);
        ForgeRegistries.ENTITY_TYPES.register(ResourceLocation.fromNamespaceAndPath("minecraft", id), type);
        return type;
    }

    /**
     * Only the ender dragon, warden and wither get a max health here; every other living type
     * falls back to the attribute's default in LivingEntity.m_21051_, unlike Minecraft, where each
     * living type has its own registered attribute set.
     */
    private static void health(EntityType<? extends LivingEntity> type, double health) {
        AttributeSupplier.BY_TYPE.put(type, Mob.m_21552_().m_22268_(Attributes.f_22276_, health).m_22265_());
    }

    private static Mob monster(EntityType<Mob> type, Level level) {
        return new Mob(type, level) {
        };
    }

    public static ResourceLocation m_20613_(EntityType<?> type) {
        return ForgeRegistries.ENTITY_TYPES.getKey(type);
    }

    public T m_20615_(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public Component m_20676_() {
        ResourceLocation id = m_20613_(this);
        return Component.m_237115_("entity." + id.m_135827_() + "." + id.m_135815_());
    }

    public boolean m_20672_() {
        return fireImmune;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    @SuppressWarnings("rawtypes")
    public interface EntityFactory<T extends Entity> {
        T create(EntityType type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        /**
         * The tracking range and the update interval in m_20717_ are ignored here, while
         * Minecraft's builder stores both.
         */
        public Builder<T> m_20702_(int range) {
            return this;
        }

        public Builder<T> m_20717_(int interval) {
            return this;
        }

        public EntityType<T> m_20712_(String name) {
            return new EntityType<>(factory, category, width, height, fireImmune);
        }
    }
}
