// Stand-in for Forge's FMLEnvironment (host API): only what spiral_abyss calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
