// Stand-in for Forge's ModConfig (host API): only what spiral_abyss calls.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type { COMMON }
}
