// Stand-in for Minecraft's Options (host API): only what spiral_abyss calls.
package net.minecraft.client;

public class Options {
    public boolean f_92062_;
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);

    public OptionInstance<ParticleStatus> m_231929_() {
        return particles;
    }
}
