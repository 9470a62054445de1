/*
 * Supplies the attribute set for each of the mod's five entity types when attribute creation runs
 * on the mod bus.
 */
package com.elrevan.spiral_abyss.event;

import com.elrevan.spiral_abyss.entity.KeyEntity;
import com.elrevan.spiral_abyss.init.EntityInit;

import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "spiral_abyss", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModEventBusEvents {

    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // All five types, chests included, take the result of
        // KeyEntity.createAttributes().m_22265_(), so editing createAttributes changes every one
        // of them at once.
        event.put(EntityInit.KEY_ENTITY.get(), KeyEntity.createAttributes().m_22265_());
        event.put(EntityInit.COPPER_CHEST.get(), KeyEntity.createAttributes().m_22265_());
        event.put(EntityInit.IRON_CHEST.get(), KeyEntity.createAttributes().m_22265_());
        event.put(EntityInit.GOLDEN_CHEST.get(), KeyEntity.createAttributes().m_22265_());
        event.put(EntityInit.EXPERIENCE_CHEST.get(), KeyEntity.createAttributes().m_22265_());
    }
}
