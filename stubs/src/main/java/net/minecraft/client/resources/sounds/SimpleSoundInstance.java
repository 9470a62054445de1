// Stand-in for Minecraft's SimpleSoundInstance (host API): only what spiral_abyss calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected final SoundSource source;
    protected final float volume;
    protected final float pitch;
    protected final boolean looping;
    protected final Attenuation attenuation;
    protected final double x;
    protected final double y;
    protected final double z;
    protected final boolean relative;

    /**
     * The random source and delay arguments are dropped; Minecraft's sound instance keeps both.
     */
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch,
            RandomSource random, boolean looping, int delay, Attenuation attenuation, double x, double y, double z,
            boolean relative) {
        this.location = location;
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
        this.looping = looping;
        this.attenuation = attenuation;
        this.x = x;
        this.y = y;
        this.z = z;
        this.relative = relative;
    }
}
