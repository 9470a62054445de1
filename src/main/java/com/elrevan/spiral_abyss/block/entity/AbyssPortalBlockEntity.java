/*
 * Keeps a gate's persistent id, its bound host UUID and a cached floor/running indicator for
 * clients. The indicator comes from whatever session the party portal registry binds to this
 * entity. The static tick refreshes the indicator every 5 game ticks. Every 20 ticks it rebuilds
 * the frame from this block's position and state, then activates or deactivates it. Saving writes
 * only the id and host, while the update tag also carries the indicator, which load reads back.
 */
package com.elrevan.spiral_abyss.block.entity;

import com.elrevan.spiral_abyss.block.AbyssGateActivationBlock;
import com.elrevan.spiral_abyss.init.BlockEntityInit;
import com.elrevan.spiral_abyss.world.AbyssParties;
import com.elrevan.spiral_abyss.world.AbyssPortalFrame;
import com.elrevan.spiral_abyss.world.ArenaSession;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class AbyssPortalBlockEntity extends BlockEntity {

    /**
     * A fresh random id per instance; load overwrites it when the tag has PortalId, so a saved
     * gate keeps its id.
     */
    private UUID portalId = UUID.randomUUID();
    /**
     * Stays null until bindHost; it is written only when non-null, and load resets it to null when
     * the key is absent.
     */
    private UUID host;

    // Copy of the bound session's state, sent to clients through the update tag.
    private int displayedFloor;
    private boolean hostRunning;

    public UUID portalId() {
        return this.portalId;
    }

    public UUID host() {
        return this.host;
    }

    public int displayedFloor() {
        return this.displayedFloor;
    }

    public boolean hostRunning() {
        return this.hostRunning;
    }

    /**
     * Marks the entity for saving, then refreshes the indicator at once instead of waiting for the
     * next 5-tick refresh.
     */
    public void bindHost(UUID host) {
        this.host = host;
        this.m_6596_();
        this.refreshIndicator();
    }

    private void refreshIndicator() {
        // On a client level this returns early, so the cached values there change only through
        // load.
        if (!(this.f_58857_ instanceof ServerLevel serverLevel)) {
            return;
        }
        ArenaSession session = AbyssParties.get(serverLevel.m_7654_()).portals()
                .boundSession(this);
        // Having no bound session gives floor 0 and not running.
        int floor = session == null ? 0 : session.controller().currentFloor();
        boolean active = session != null && session.controller().active();
        // A block update goes out only when a value changed, so an unchanged gate sends nothing on
        // each 5-tick refresh.
        if (floor == this.displayedFloor && active == this.hostRunning) {
            return;
        }
        this.displayedFloor = floor;
        this.hostRunning = active;
        // Passing the same state as old and new with flag 2 only asks clients to resync this
        // block, which brings the new update tag.
        this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 2);
    }

    @Override
    public CompoundTag m_5995_() {
        // Starts from m_187482_, so clients also receive PortalId and Host alongside the
        // indicator.
        CompoundTag tag = this.m_187482_();
        tag.m_128405_("DisplayedFloor", this.displayedFloor);
        tag.m_128379_("HostRunning", this.hostRunning);
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128362_("PortalId", this.portalId);
        if (this.host != null) {
            tag.m_128362_("Host", this.host);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128403_("PortalId")) {
            this.portalId = tag.m_128342_("PortalId");
        }
        this.host = tag.m_128403_("Host") ? tag.m_128342_("Host") : null;
        // Clamps the floor to 0..ENDLESS_FLOOR, so -3 reads as 0, and a missing key reads as 0.
        this.displayedFloor = Math.max(0, Math.min(AbyssParties.ENDLESS_FLOOR,
                tag.m_128451_("DisplayedFloor")));
        this.hostRunning = tag.m_128471_("HostRunning");
    }

    public AbyssPortalBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityInit.ABYSS_PORTAL.get(), pos, state);
    }

    public AbyssPortalFrame frame() {
        // Rebuilt on every call from position and state; nothing is cached.
        return AbyssPortalFrame.fromActivation(this.f_58858_, this.m_58900_());
    }

    public static void tick(Level level, BlockPos pos, BlockState state) {
        // Refresh the floor indicator every 5 ticks; check the frame every 20.
        if (level.m_46467_() % 5L == 0 && level.m_7702_(pos) instanceof AbyssPortalBlockEntity portal) {
            portal.refreshIndicator();
        }

        if (level.m_46467_() % 20 != 0) {
            return;
        }
        AbyssPortalFrame frame = AbyssPortalFrame.fromActivation(pos, state);
        // Frame checks wait until the frame is loaded, so a half-loaded gate is not toggled.
        if (!frame.loaded(level)) {
            return;
        }
        // An ACTIVE gate is shut outside Level.f_46428_ or when its frame reports inactive. An
        // inactive gate gets activate on each 20-tick check, but only on the server.
        if (state.m_61143_(AbyssGateActivationBlock.ACTIVE)) {
            // Outside the overworld or with an inactive frame, the gate shuts.
            if (!level.m_46472_().equals(Level.f_46428_) || !frame.active(level)) {
                frame.deactivate(level);
            }
        } else if (level instanceof ServerLevel serverLevel) {
            frame.activate(serverLevel);
        }
    }

    @Override
    public AABB getRenderBoundingBox() {
        // Spans from the frame's lower corner at -RADIUS to one block past its top corner at
        // RADIUS, widened by 1 horizontally and 0.5 vertically.
        return new AABB(
                frame().at(-AbyssPortalFrame.RADIUS, 0), frame().at(AbyssPortalFrame.RADIUS, AbyssPortalFrame.TOP).m_7918_(1, 1, 1)).m_82377_(1.0, 0.5, 1.0);
    }

    @Override
    public Packet m_58483_() {
        // Delegates to getUpdatePacket, so clients receive the tag from m_5995_.
        return this.getUpdatePacket();
    }
}
