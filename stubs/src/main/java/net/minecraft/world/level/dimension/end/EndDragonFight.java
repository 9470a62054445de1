// Stand-in for Minecraft's EndDragonFight (host API): only what spiral_abyss calls.
package net.minecraft.world.level.dimension.end;

public class EndDragonFight {
}
