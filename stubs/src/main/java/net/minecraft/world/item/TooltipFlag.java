// Stand-in for Minecraft's TooltipFlag (host API): only what spiral_abyss calls.
package net.minecraft.world.item;

public interface TooltipFlag {
    class Default implements TooltipFlag {
        public static final Default f_256752_ = new Default();
    }
}
