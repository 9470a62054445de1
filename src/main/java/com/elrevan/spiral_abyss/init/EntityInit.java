/*
 * Registers the mod's entity types on one deferred register: the key entity, four chest entities
 * and the small loot entity the chests drop. Each builder pairs a constructor reference with a
 * category and a width and height. register(bus) must be called on the mod bus before any
 * RegistryObject here is read, because get() only resolves after registration.
 */
package com.elrevan.spiral_abyss.init;

import com.elrevan.spiral_abyss.entity.ChestLootEntity;
import com.elrevan.spiral_abyss.entity.CopperChestEntity;
import com.elrevan.spiral_abyss.entity.ExperienceChestEntity;
import com.elrevan.spiral_abyss.entity.GoldenChestEntity;
import com.elrevan.spiral_abyss.entity.IronChestEntity;
import com.elrevan.spiral_abyss.entity.KeyEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class EntityInit {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "spiral_abyss");

    /**
     * The key entity is the only CREATURE and is 2.5 wide by 4 tall, far larger than the 1.3 by 1
     * chest boxes.
     */
    public static final RegistryObject<EntityType<KeyEntity>> KEY_ENTITY = ENTITY_TYPES.register("key_entity",
            () -> EntityType.Builder.m_20704_(KeyEntity::new, MobCategory.CREATURE).m_20699_(2.5F, 4).m_20712_("key_entity"));

    /**
     * The four chests differ only in class and name. They share the MISC category and the same 1.3
     * by 1 box, so a size change has to be made four times.
     */
    public static final RegistryObject<EntityType<CopperChestEntity>> COPPER_CHEST = ENTITY_TYPES.register("copper_chest",
            () -> EntityType.Builder.m_20704_(CopperChestEntity::new, MobCategory.MISC).m_20699_(1.3f, 1f).m_20712_("copper_chest"));
    public static final RegistryObject<EntityType<IronChestEntity>> IRON_CHEST = ENTITY_TYPES.register("iron_chest",
            () -> EntityType.Builder.m_20704_(IronChestEntity::new, MobCategory.MISC).m_20699_(1.3f, 1f).m_20712_("iron_chest"));
    public static final RegistryObject<EntityType<GoldenChestEntity>> GOLDEN_CHEST = ENTITY_TYPES.register("golden_chest",
            () -> EntityType.Builder.m_20704_(GoldenChestEntity::new, MobCategory.MISC).m_20699_(1.3f, 1f).m_20712_("golden_chest"));
    public static final RegistryObject<EntityType<ExperienceChestEntity>> EXPERIENCE_CHEST = ENTITY_TYPES.register("experience_chest",
            () -> EntityType.Builder.m_20704_(ExperienceChestEntity::new, MobCategory.MISC).m_20699_(1.3f, 1f).m_20712_("experience_chest"));

    // Small loot item entity dropped by the chests.
    public static final RegistryObject<EntityType<ChestLootEntity>> CHEST_LOOT = ENTITY_TYPES.register("chest_loot",
                    () -> EntityType.Builder.m_20704_(ChestLootEntity::new, MobCategory.MISC)
                            .m_20699_(0.25F, 0.25F).m_20702_(8).m_20717_(1)
                            .m_20712_("chest_loot"));

    /**
     * Attaching ENTITY_TYPES to the bus is what makes Forge create these types; without it, every
     * get() call on the fields above fails.
     */
    public static void register(IEventBus bus) {
        ENTITY_TYPES.register(bus);
    }
}
