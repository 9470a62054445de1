// Stand-in for Minecraft's ProfilerFiller (host API): only what spiral_abyss calls.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
