/*
 * Guards the abyss dimension against players, mobs and explosions. Breaking is canceled for
 * abyss-architecture blocks and for positions protected by any session's boss environments.
 * Players restricted in the abyss may not place blocks or use block items and buckets. The
 * exception is three combat-hazard blocks and their items, which active combatants may use inside
 * a box around their arena. Explosions in the abyss keep only hazard blocks in their affected
 * list, and clearCombatHazards removes primed TNT and hazard blocks around an arena.
 */
package com.elrevan.spiral_abyss.event;

import com.elrevan.spiral_abyss.init.BlockInit;
import com.elrevan.spiral_abyss.world.AbyssDimension;
import com.elrevan.spiral_abyss.world.AbyssParties;
import com.elrevan.spiral_abyss.world.ArenaBounds;
import com.elrevan.spiral_abyss.world.ArenaSession;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDestroyBlockEvent;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "spiral_abyss")
public final class AbyssBlockProtection {
    private AbyssBlockProtection() {}

    /**
     * Players who pass m_7500_ skip every check; for others the architecture test applies in any
     * dimension, while managedTerrain limits itself to the abyss.
     */
    @SubscribeEvent
    public static void preventBreaking(BlockEvent.BreakEvent event) {
        if (event.getPlayer().m_7500_()) return;
        if (BlockInit.isAbyssArchitecture(event.getState().m_60734_())
                || managedTerrain(event.getLevel(), event.getPos())) {
            event.setCanceled(true);
        }
    }

    /**
     * Scans every session on the server and is true as soon as one boss environment protects the
     * position.
     */
    private static boolean managedTerrain(LevelAccessor accessor, BlockPos position) {
        return accessor instanceof ServerLevel level
            && level.m_46472_().equals(AbyssDimension.LEVEL)
            && AbyssParties.get(level.m_7654_()).sessions().stream()
                .anyMatch(session -> session.controller().bossEnvironments()
                    .protects(position));
    }

    /**
     * Unlike the player break check, this cancels block destruction by any living entity, with no
     * exemption.
     */
    @SubscribeEvent
    public static void protectBossTerrain(LivingDestroyBlockEvent event) {
        if (BlockInit.isAbyssArchitecture(event.getState().m_60734_())
                || managedTerrain(event.getEntity().m_9236_(), event.getPos())) {
            event.setCanceled(true);
        }
    }

    /**
     * True only for players in the abyss who fail the m_7500_ check; every other player is left
     * unrestricted by these handlers.
     */
    private static boolean restricted(Player player) {
        return !player.m_7500_()
            && player.m_9236_().m_46472_().equals(AbyssDimension.LEVEL);
    }

    private static boolean combatHazard(BlockState state) {
        return state.m_60713_(Blocks.f_50077_) || state.m_60713_(Blocks.f_50083_)
            || state.m_60713_(Blocks.f_50084_);
    }

    /**
     * The session lookup requires a ServerPlayer in a session whose controller is active and who
     * is a combatant there; anything else refuses the hazard.
     */
    private static boolean canUseCombatHazard(Player player, BlockPos position) {
        if (player.m_9236_().f_46443_) return true;
        if (!(player instanceof ServerPlayer serverPlayer)) return false;
        ArenaSession session = AbyssParties.get(serverPlayer.f_8924_).sessionFor(serverPlayer);
        if (session == null || !session.controller().active()
                || !session.isCombatant(serverPlayer)) return false;
        // Adding .5 measures from block centres: with a centre x of 100.5, block x 70 to 130
        // passes (|130.5 - 100.5| = 30) and 131 fails, the same holds on z, and y must be from 65
        // to 119.
        Vec3 center = session.bounds().center();
        // Hazards are only allowed by active combatants inside the arena envelope.
        return Math.abs(position.m_123341_() + .5 - center.f_82479_) <= 30
            && Math.abs(position.m_123343_() + .5 - center.f_82481_) <= 30
            && position.m_123342_() >= 65 && position.m_123342_() < 120;
    }

    /**
     * For restricted players any non-hazard placement is canceled, and a hazard placement is
     * canceled unless canUseCombatHazard accepts the placed position.
     */
    @SubscribeEvent
    public static void preventPlacement(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof Player player
            && (restricted(player)
                && (!combatHazard(event.getPlacedBlock())
                    || !canUseCombatHazard(player, event.getPos())))) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void preventBlockItemUse(PlayerInteractEvent.RightClickBlock event) {
        Item item = event.getItemStack().m_41720_();
        // The three hazard items take their own path and return early, so the general block-item
        // and bucket ban below never applies to them.
        boolean hazardItem = item == Items.f_41996_
            || item == Items.f_42409_ || item == Items.f_42613_;
        if (restricted(event.getEntity()) && hazardItem) {
            BlockPos target = event.getPos();
            // Unless the clicked block is Blocks.f_50077_, the position checked is the neighbour
            // across the clicked face rather than the clicked block.
            if (!event.getLevel().m_8055_(target).m_60713_(Blocks.f_50077_)
                    && event.getFace() != null) {
                target = target.m_121945_(event.getFace());
            }
            if (!canUseCombatHazard(event.getEntity(), target)) {
                event.setCancellationResult(InteractionResult.FAIL);
                event.setCanceled(true);
            }
            return;
        }
        // Every other block item or bucket is refused outright for restricted players, whatever
        // the target.
        if (restricted(event.getEntity())
                && (event.getItemStack().m_41720_() instanceof BlockItem
                    || event.getItemStack().m_41720_() instanceof BucketItem)) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
        }
    }

    /**
     * Covers bucket use without a targeted block, which the RightClickBlock handler does not see.
     */
    @SubscribeEvent
    public static void preventBucketUse(PlayerInteractEvent.RightClickItem event) {
        if (restricted(event.getEntity())
                && event.getItemStack().m_41720_() instanceof BucketItem) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void preventBucketFill(FillBucketEvent event) {
        if (restricted(event.getEntity())) event.setCanceled(true);
    }

    /**
     * The list is filtered rather than the event canceled, so hazard blocks are still destroyed
     * while everything else in the abyss survives the blast.
     */
    @SubscribeEvent
    public static void preserveArenaDuringExplosion(ExplosionEvent.Detonate event) {
        if (!event.getLevel().m_46472_().equals(AbyssDimension.LEVEL)) return;
        event.getAffectedBlocks()
            .removeIf(position -> !combatHazard(event.getLevel().m_8055_(position)));
    }

    public static void clearCombatHazards(ServerLevel level, ArenaBounds bounds) {
        Vec3 center = bounds.center();
        // Primed TNT is collected from a 256-block-wide square around the arena centre spanning
        // the level's full height.
        AABB volume = new AABB(
            center.f_82479_ - 128, level.m_141937_(), center.f_82481_ - 128,
            center.f_82479_ + 128, level.m_151558_(), center.f_82481_ + 128);
        level.m_45976_(
            PrimedTnt.class, volume
        ).forEach(Entity::m_146870_);
        AABB area = bounds.structureArea();
        // The far corner is reduced by one so the scan stays inside the area; for example, a box
        // from 0 to 48 covers blocks 0 to 47.
        BlockPos.m_121990_(
            BlockPos.m_274561_(area.f_82288_, area.f_82289_, area.f_82290_),
            BlockPos.m_274561_(area.f_82291_ - 1, area.f_82292_ - 1, area.f_82293_ - 1)
        ).forEach(position -> {
            if (level.m_46805_(position)
                    && combatHazard(level.m_8055_(position))) {
                level.m_7731_(position, Blocks.f_50016_.m_49966_(), 3);
            }
        });
    }
}
