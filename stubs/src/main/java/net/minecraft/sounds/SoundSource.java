// Stand-in for Minecraft's SoundSource (host API): only what spiral_abyss calls.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS
}
