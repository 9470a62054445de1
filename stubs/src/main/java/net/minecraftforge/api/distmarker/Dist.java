// Stand-in for Forge's Dist (host API): only what spiral_abyss calls.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
