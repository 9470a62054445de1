// Stand-in for Forge's LivingUseTotemEvent (host API): only what spiral_abyss calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class LivingUseTotemEvent extends LivingEvent {
    private final ItemStack totem;

    public LivingUseTotemEvent(LivingEntity entity, ItemStack totem) {
        super(entity);
        this.totem = totem;
    }

    public ItemStack getTotem() {
        return totem;
    }
}
