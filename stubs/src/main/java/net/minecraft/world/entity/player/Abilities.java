// Stand-in for Minecraft's Abilities (host API): only what spiral_abyss calls.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35935_;
}
