// Stand-in for Forge's EventPriority (host API): only what spiral_abyss calls.
package net.minecraftforge.eventbus.api;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
