// Stand-in for Minecraft's SoundInstance (host API): only what spiral_abyss calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource m_235150_() {
        return RandomSource.m_216335_(System.nanoTime());
    }

    enum Attenuation {
        NONE, LINEAR
    }
}
