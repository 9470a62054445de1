/*
 * Abstract mob base for arena objects that carries an optional host UUID, which is written under
 * the "ArenaHost" tag on save and read back on load. The constructor and the load method make the
 * same m_20242_(true) and m_21530_() calls, so a loaded entity ends up in the same configured
 * state as a newly built one. KeyEntity and LootChestEntity extend it and inherit its fixed-result
 * overrides and its tick handling.
 */
package com.elrevan.spiral_abyss.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class ArenaInteractable extends Mob {
    /**
     * Null means no host. It stays null until setArenaHost is called or a saved tag holds the key.
     */
    private UUID arenaHost;

    protected ArenaInteractable(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.m_21530_();
    }

    public UUID arenaHost() {
        return this.arenaHost;
    }

    public void setArenaHost(UUID host) {
        this.arenaHost = host;
    }

    @Override
    public void m_8119_() {
        // m_20256_(Vec3.f_82478_) is applied both before and after the parent tick, so the value
        // is in place while the parent runs and is restored afterwards if the parent changed it.
        this.m_20256_(Vec3.f_82478_);
        super.m_8119_();
        this.m_20256_(Vec3.f_82478_);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // A null host writes no key at all. The loader below maps that absent key back to null.
        if (this.arenaHost != null) tag.m_128362_("ArenaHost", this.arenaHost);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing key clears any host already held. For example, loading a tag saved without a
        // host over an entity that has one leaves arenaHost null.
        this.arenaHost = tag.m_128403_("ArenaHost") ? tag.m_128342_("ArenaHost") : null;
        // The constructor's calls are repeated after super.m_7378_, so they take precedence over
        // anything the saved tag set.
        this.m_6842_(false);
        this.m_20242_(true);
        this.m_21530_();
    }

    /**
     * Fixed-result overrides that ignore their arguments: m_6469_ always returns false, m_6673_
     * always returns true, and the void hooks m_6667_, m_147240_ and m_7324_ do nothing.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
    @Override public void m_6667_(DamageSource source) { }
    @Override public boolean m_6673_(DamageSource source) { return true; }
    @Override public boolean m_6097_() { return false; }
    @Override public boolean m_271807_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_21525_() { return true; }
    @Override public boolean m_6785_(double distance) { return false; }
    @Override public boolean m_142066_() { return false; }
    @Override public void m_147240_(double strength, double x, double z) { }
    @Override protected void m_7324_(Entity entity) { }
}
