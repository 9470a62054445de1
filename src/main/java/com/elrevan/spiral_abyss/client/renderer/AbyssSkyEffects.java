package com.elrevan.spiral_abyss.client.renderer;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Sky of the Abyss level: no clouds, no sky dome and a deep blue fog, which is also what the void
 * around the arenas shows. Light needs nothing here, since AbyssClientLightMixin already reports
 * full light on the client.
 */
public class AbyssSkyEffects extends DimensionSpecialEffects {
    /**
     * The effects id the Abyss dimension type names.
     */
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("spiral_abyss", "spiral_abyss");
    /**
     * 0x030B22, the darkest colour of the portal palette.
     */
    private static final Vec3 FOG = new Vec3(0x03 / 255.0D, 0x0B / 255.0D, 0x22 / 255.0D);

    /**
     * NaN puts no cloud layer anywhere. The lightmap is not forced bright and faces keep their
     * directional shading, so blocks stay readable under the full light.
     */
    public AbyssSkyEffects() {
        super(Float.NaN, false, SkyType.NONE, false, false);
    }

    /**
     * The same colour at any time of day and in any biome.
     */
    @Override
    public Vec3 m_5927_(Vec3 fogColor, float brightness) {
        return FOG;
    }

    /**
     * Never the thick fog: fights reach 60 blocks out on the dragon's rings, and thick fog would
     * hide them at short view distances. The darkness comes from the colour alone.
     */
    @Override
    public boolean m_5781_(int x, int y) {
        return false;
    }
}
