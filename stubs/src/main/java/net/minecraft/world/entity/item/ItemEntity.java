// Stand-in for Minecraft's ItemEntity (host API): only what spiral_abyss calls.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private UUID thrower;
    private int pickupDelay;
    public int lifespan = 6000;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public void m_32045_(ItemStack stack) {
        this.item = stack;
    }

    public void m_32060_() {
        this.pickupDelay = 10;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Counts down even from 32767, which Minecraft treats as an endless delay, and never
        // despawns the item at its lifespan.
        if (pickupDelay > 0) pickupDelay--;
    }

    public void m_6123_(Player player) {
        if (pickupDelay > 0 || item.m_41619_()) return;
        ItemStack taken = item.m_41777_();
        // The whole stack goes in with no capacity check or prior pickup event, unlike Minecraft.
        player.inventory.add(taken);
        item = ItemStack.f_41583_;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemPickupEvent(player, this, taken.m_41777_()));
        m_146870_();
    }

    public Entity m_19749_() {
        return thrower == null ? null : m_9236_() instanceof net.minecraft.server.level.ServerLevel level ? level.m_8791_(thrower) : null;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        tag.m_128405_("PickupDelay", pickupDelay);
        tag.m_128405_("Lifespan", lifespan);
        if (thrower != null) tag.m_128362_("Thrower", thrower);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        item = ItemStack.m_41712_(tag.m_128469_("Item"));
        pickupDelay = tag.m_128451_("PickupDelay");
        if (tag.m_128441_("Lifespan")) lifespan = tag.m_128451_("Lifespan");
        thrower = tag.m_128403_("Thrower") ? tag.m_128342_("Thrower") : null;
    }
}
