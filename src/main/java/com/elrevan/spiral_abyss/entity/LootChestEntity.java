/*
 * Base for the tiered arena chests, holding a fixed tier and three synced values: phase code,
 * phase start and rare flag. Interaction sends main-hand use by a server player to
 * AbyssParties.openChest, and setPhase stores the code and its start together. All three values
 * are saved and restored, and the load clamps the phase code into IDLE..SPAWN. The player lookup
 * that feeds m_7618_ runs only while the phase is IDLE.
 */
package com.elrevan.spiral_abyss.entity;

import com.elrevan.spiral_abyss.world.AbyssParties;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class LootChestEntity extends ArenaInteractable {
    /**
     * Phase codes run from IDLE at 0 to SPAWN at 4. The load clamp relies on SPAWN being the
     * highest code.
     */
    public static final int IDLE = 0;
    public static final int OPEN = 1;
    public static final int DISPENSING = 2;
    public static final int LOOTED = 3;
    public static final int SPAWN = 4;
    public static final int SPAWN_TICKS = 11;
    public static final int OPEN_TICKS = 10;
    public static final int DROP_INTERVAL_TICKS = 6;

    /**
     * PHASE, PHASE_START and RARE are registered with defaults in m_8097_ before any setter writes
     * them.
     */
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.m_135353_(LootChestEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Long> PHASE_START = SynchedEntityData.m_135353_(LootChestEntity.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Boolean> RARE = SynchedEntityData.m_135353_(LootChestEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Fixed by each subclass: 0 experience, 1 copper, 2 iron, 3 golden.
     */
    private final int tier;

    protected LootChestEntity(EntityType<? extends Mob> type, Level level, int tier) {
        super(type, level);
        this.tier = tier;
    }

    public int tier() { return this.tier; }

    @Override
    public AABB m_6921_() {
        // m_82377_ grows the m_20191_() box by 1.0, 2.0 and 1.0 on its three axes.
        return this.m_20191_().m_82377_(1.0D, 2.0D, 1.0D);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The parent tick still runs first in every phase. Only the player lookup below is skipped
        // once the phase leaves IDLE.
        if (this.phase() != IDLE) return;
        Player player = this.m_9236_().m_45930_(this, 10.0);
        if (player != null) this.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_20182_());
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(PHASE, IDLE);
        this.f_19804_.m_135372_(PHASE_START, 0L);
        this.f_19804_.m_135372_(RARE, false);
    }

    public int phase() { return this.f_19804_.m_135370_(PHASE); }
    public long phaseStart() { return this.f_19804_.m_135370_(PHASE_START); }
    public boolean rarePayout() { return this.f_19804_.m_135370_(RARE); }
    /**
     * The flag is ANDed with tier == 3, so every other tier stores false. For example, an iron
     * chest (tier 2) given true keeps false.
     */
    public void setRarePayout(boolean rare) { this.f_19804_.m_135381_(RARE, this.tier == 3 && rare); }

    /**
     * The code and start are always written together, so a reader never sees a new phase paired
     * with the previous start value.
     */
    public void setPhase(int phase, long start) {
        this.f_19804_.m_135381_(PHASE, phase);
        this.f_19804_.m_135381_(PHASE_START, start);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("ChestPhase", this.phase());
        tag.m_128356_("ChestPhaseStart", this.phaseStart());
        tag.m_128379_("RarePayout", this.rarePayout());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Out-of-range codes are clamped: a stored 7 becomes SPAWN (4) and -2 becomes IDLE (0).
        // Missing keys read as 0, which is IDLE with start 0.
        this.setPhase(Math.max(IDLE, Math.min(SPAWN, tag.m_128451_("ChestPhase"))), tag.m_128454_("ChestPhaseStart"));
        // The load goes through setRarePayout, so a saved true on a non-golden chest comes back
        // false.
        this.setRarePayout(tag.m_128471_("RarePayout"));
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Off-hand use returns PASS. Main-hand use always returns m_19078_ of the level's f_46443_
        // flag, and only a ServerPlayer reaches openChest.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player instanceof ServerPlayer serverPlayer) AbyssParties.get(serverPlayer.f_8924_).openChest(serverPlayer, this);
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }
}
