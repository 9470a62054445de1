// Stand-in for Minecraft's ServerScoreboard (host API): only what spiral_abyss calls.
package net.minecraft.server;

import net.minecraft.world.scores.Scoreboard;

public class ServerScoreboard extends Scoreboard {
}
