// Stand-in for Minecraft's SimpleWaterloggedBlock (host API): only what spiral_abyss calls.
package net.minecraft.world.level.block;

public interface SimpleWaterloggedBlock {
}
