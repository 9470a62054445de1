/*
 * Item entity used for chest payouts that adds a RARE flag, kept in synced entity data, and a
 * short position trail. The flag is set at construction, saved as "RareChestLoot" and restored on
 * load. Only when the level's f_46443_ flag is true does each tick record a trail point before the
 * parent tick runs. The trail is cleared when m_20096_() is true and is exposed only as a copy.
 * m_5654_ returns Forge's NetworkHooks spawning packet for this entity.
 */
package com.elrevan.spiral_abyss.entity;

import com.elrevan.spiral_abyss.init.EntityInit;

import java.util.ArrayDeque;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class ChestLootEntity extends ItemEntity {
    private static final EntityDataAccessor<Boolean> RARE = SynchedEntityData.m_135353_(ChestLootEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Oldest point is at the head and newest at the tail. At most 12 points are kept.
     */
    private final ArrayDeque<Vec3> trail = new ArrayDeque<>();

    public ChestLootEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    /**
     * Places the entity, hands the item stack to it through stack.m_41777_(), and takes the
     * lifespan from the stack's Forge getEntityLifespan for this level.
     */
    public ChestLootEntity(Level level, double x, double y, double z, ItemStack stack, boolean rare) {
        this(EntityInit.CHEST_LOOT.get(), level);
        this.m_6034_(x, y, z);
        this.m_32045_(stack.m_41777_());
        // RARE already has a default from m_8097_, so this call overwrites that default.
        this.f_19804_.m_135381_(RARE, rare);
        this.lifespan = stack.getEntityLifespan(level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Default is false, so entities built with the type-and-level constructor or loaded
        // without the key are not rare.
        this.f_19804_.m_135372_(RARE, false);
    }

    public boolean rare() { return this.f_19804_.m_135370_(RARE); }
    /**
     * List.copyOf gives callers an unmodifiable snapshot, so they cannot change the deque.
     */
    public List<Vec3> trail() { return List.copyOf(this.trail); }
    /**
     * The box from m_20191_() is grown by 4.0 through m_82400_.
     */
    @Override public AABB m_6921_() { return this.m_20191_().m_82400_(4.0D); }

    @Override
    public void m_8119_() {
        if (this.m_9236_().f_46443_) {
            // Each point is the m_20182_ position passed through m_82520_(0, 0.15, 0). Once a 13th
            // point is added, the oldest is dropped to keep 12.
            if (!this.m_20096_()) { this.trail.addLast(this.m_20182_().m_82520_(0, 0.15, 0)); while (this.trail.size() > 12) this.trail.removeFirst(); }
            else this.trail.clear();
        }
        super.m_8119_();
    }

    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128379_("RareChestLoot", this.rare()); }
    /**
     * A missing "RareChestLoot" key reads as false.
     */
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); this.f_19804_.m_135381_(RARE, tag.m_128471_("RareChestLoot")); }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
