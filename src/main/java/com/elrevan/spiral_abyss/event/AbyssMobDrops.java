/*
 * Removes loot, experience and stray entities tied to abyss encounters. suppress decides whether
 * an entity's drops and thrown items are discarded. suppressAuxiliary finds non-living, non-item
 * entities of types the mob catalog lists; these are canceled on join and discarded when a player
 * interacts with them. suppressFallingBlock lets a caller refuse a catalog-listed falling block
 * that lands on the exact position of a run mob that fails m_6084_. Arrows shot by suppressed
 * entities are marked so they cannot be picked up.
 */
package com.elrevan.spiral_abyss.event;

import com.elrevan.spiral_abyss.encounter.data.MobCatalog;
import com.elrevan.spiral_abyss.world.AbyssDimension;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "spiral_abyss")
public final class AbyssMobDrops {
    /**
     * Persistent-data key that keeps an arrow's no-pickup status across later joins.
     */
    public static final String NO_PICKUP = "spiral_abyss_no_pickup";

    private AbyssMobDrops() {}

    /**
     * Because && binds tighter than ||, an entity qualifies if it has the environment-owner entry,
     * or if it is a Mob that is in the abyss or has the run entry; players never qualify, and
     * neither does anything on a level with f_46443_ set.
     */
    public static boolean suppress(Entity entity) {
        return !entity.m_9236_().f_46443_
            && !(entity instanceof Player)
            && (entity.getPersistentData().m_128403_("spiral_abyss_environment_owner")
                || entity instanceof Mob
                && (entity.m_9236_().m_46472_().equals(AbyssDimension.LEVEL)
                    || entity.getPersistentData().m_128403_("spiral_abyss_run")));
    }

    /** Non-living, non-item entities listed in the mob catalog are suppressed inside the abyss. */
    public static boolean suppressAuxiliary(Entity entity) {
        return !entity.m_9236_().f_46443_
            && entity.m_9236_().m_46472_().equals(AbyssDimension.LEVEL)
            && !(entity instanceof LivingEntity)
            && !(entity instanceof ItemEntity)
            && MobCatalog.suppressesSpawn(
                ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()));
    }

    /**
     * The catalog maps a mob type to the block ids that mob may not leave behind; a block is
     * suppressed only when such a mob is found at that exact position.
     */
    public static boolean suppressFallingBlock(Level level, BlockPos position, BlockState state) {
        if (!(level instanceof ServerLevel serverLevel)
                || !level.m_46472_().equals(AbyssDimension.LEVEL)) return false;
        Map<ResourceLocation, Set<ResourceLocation>> blocked = MobCatalog.suppressedFallingBlocks();
        if (blocked.isEmpty()) return false;
        ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        // A block that appears in no set returns before the costly scan of every entity in the
        // level.
        if (blocked.values().stream().noneMatch(blocks -> blocks.contains(blockId))) {
            return false; // common fast path
        }
        // Candidates must be run-tagged mobs that fail m_6084_ and stand at this block position;
        // the block must be listed under that mob's own type.
        for (Entity entity : serverLevel.m_8583_()) {
            if (entity instanceof Mob mob && !mob.m_6084_()
                    && mob.m_20183_().equals(position)
                    && mob.getPersistentData().m_128403_("spiral_abyss_run")) {
                ResourceLocation mobId = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
                if (blocked.getOrDefault(mobId, Set.of()).contains(blockId)) return true;
            }
        }
        return false;
    }

    /**
     * Running last and also on events that are already canceled makes this the final word on
     * listed auxiliary entities.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void auxiliarySpawn(EntityJoinLevelEvent event) {
        if (suppressAuxiliary(event.getEntity())) event.setCanceled(true);
    }

    /**
     * Running first, this discards the target and reports success before any other interaction
     * handler or the entity itself can act.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void auxiliaryInteract(PlayerInteractEvent.EntityInteract event) {
        if (suppressAuxiliary(event.getTarget())) {
            event.getTarget().m_146870_();
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    /**
     * Same handling for the position-specific interaction event, so neither interaction path
     * reaches a listed entity.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void auxiliaryInteractAt(PlayerInteractEvent.EntityInteractSpecific event) {
        if (suppressAuxiliary(event.getTarget())) {
            event.getTarget().m_146870_();
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    /**
     * Both the drop list is emptied and the event is canceled, so nothing drops even if the
     * cancellation were overridden.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void drops(LivingDropsEvent event) {
        if (suppress(event.getEntity())) {
            event.getDrops().clear();
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void experience(LivingExperienceDropEvent event) {
        if (suppress(event.getEntity())) event.setDroppedExperience(0);
    }

    /**
     * An arrow is locked when it already carries the flag or when its m_19749_ entity is
     * suppressed; setting the flag keeps it locked on later joins even if m_19749_ then returns
     * null.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void thrownItem(EntityJoinLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel
                && event.getEntity() instanceof AbstractArrow arrow
                && (arrow.getPersistentData().m_128471_(NO_PICKUP)
                    || arrow.m_19749_() != null && suppress(arrow.m_19749_()))) {
            arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
            arrow.getPersistentData().m_128379_(NO_PICKUP, true);
        }
        // Item entities whose m_19749_ entity is suppressed are refused entry to the level instead
        // of being marked.
        if (event.getLevel() instanceof ServerLevel
                && event.getEntity() instanceof ItemEntity item) {
            Entity thrower = item.m_19749_();
            if (thrower != null && suppress(thrower)) event.setCanceled(true);
        }
    }
}
