// Stand-in for Minecraft's HoverEvent (host API): only what spiral_abyss calls.
package net.minecraft.network.chat;

import net.minecraft.world.item.ItemStack;

/**
 * This stub defines no equals, so two events compare by identity; Minecraft compares action and
 * value.
 */
public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) { this.action = action; this.value = value; }

    public static final class Action<T> {
        public static final Action<ItemStackInfo> f_130832_ = new Action<>();
    }

    public static class ItemStackInfo {
        private final ItemStack stack;

        public ItemStackInfo(ItemStack stack) { this.stack = stack; }
    }
}
