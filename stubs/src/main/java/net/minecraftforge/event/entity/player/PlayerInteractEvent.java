// Stand-in for Forge's PlayerInteractEvent (host API): only what spiral_abyss calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class PlayerInteractEvent extends PlayerEvent {
    private final ItemStack itemStack;

    public PlayerInteractEvent(Player player, ItemStack itemStack) {
        super(player);
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public Level getLevel() {
        return getEntity().m_9236_();
    }

    /**
     * The body is empty, so the result is dropped. In Forge it is stored and returned as the
     * interaction's outcome when the event is canceled.
     */
    public void setCancellationResult(InteractionResult result) {
    }

    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player, ItemStack itemStack) {
            super(player, itemStack);
        }
    }

    public static class RightClickBlock extends PlayerInteractEvent {
        private final BlockPos pos;
        private final Direction face;

        public RightClickBlock(Player player, ItemStack itemStack, BlockPos pos, Direction face) {
            super(player, itemStack);
            this.pos = pos;
            this.face = face;
        }

        public BlockPos getPos() {
            return pos;
        }

        public Direction getFace() {
            return face;
        }
    }

    public static class EntityInteract extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteract(Player player, ItemStack itemStack, Entity target) {
            super(player, itemStack);
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }

    public static class EntityInteractSpecific extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteractSpecific(Player player, ItemStack itemStack, Entity target) {
            super(player, itemStack);
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }
}
