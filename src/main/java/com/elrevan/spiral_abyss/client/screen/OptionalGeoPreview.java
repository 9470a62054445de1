/*
 * Gates the GeckoLib preview: only entities from one registry namespace qualify, only while
 * GeckoLib is loaded, and render delegates to GeckoPreviewSampler after that check.
 */
package com.elrevan.spiral_abyss.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

final class OptionalGeoPreview {
    private static boolean unavailable;

    private OptionalGeoPreview() {}

    static boolean supports(LivingEntity entity) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (unavailable || id == null || !id.m_135827_().equals("block_factorys_bosses")) return false;
        // Checked before GeckoPreviewSampler is touched, so its GeckoLib references are not
        // resolved when the library is absent.
        if (!ModList.get().isLoaded("geckolib")) return false;
        // A linkage error means the installed GeckoLib lacks something the sampler needs;
        // unavailable then turns the preview off for the rest of the session.
        try { return GeckoPreviewSampler.supports(entity); } catch (LinkageError exception) {
            unavailable = true;
            LogUtils.getLogger().warn("Installed GeckoLib API does not support Abyss preview sampling", exception);
            return false;
        }
    }

    static boolean render(LivingEntity entity, long seed, PoseStack pose, MultiBufferSource buffers, int light) {
        return supports(entity) && GeckoPreviewSampler.render(entity, seed, pose, buffers, light);
    }
}
