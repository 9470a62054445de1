// Stand-in for Forge's NetworkDirection (host API): only what spiral_abyss calls.
package net.minecraftforge.network;

public enum NetworkDirection { PLAY_TO_SERVER, PLAY_TO_CLIENT }
