// Stand-in for Minecraft's SoundManager (host API): only what spiral_abyss calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void m_120367_(SoundInstance sound) {
    }

    public void m_120399_(SoundInstance sound) {
    }
}
