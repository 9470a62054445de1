// Stand-in for Minecraft's MobEffect (host API): only what spiral_abyss calls.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffect {
    public Component m_19482_() {
        ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(this);
        return Component.m_237115_("effect." + id.m_135827_() + "." + id.m_135815_());
    }
}
