// Stand-in for Minecraft's FallingBlock (host API): only what spiral_abyss calls.
package net.minecraft.world.level.block;

public class FallingBlock extends Block {
    public FallingBlock(Properties properties) {
        super(properties);
    }
}
