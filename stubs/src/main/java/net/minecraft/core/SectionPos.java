// Stand-in for Minecraft's SectionPos (host API): only what spiral_abyss calls.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    public SectionPos(int x, int y, int z) { super(x, y, z); }
}
