/*
 * Draws a living-entity preview for an enemy id inside a box, or a centred question mark when it
 * cannot. One entity per id is created against minecraft.f_91073_, cached, and remade when its
 * m_9236_() no longer matches. Ids whose type is unknown or not living, or whose creation or
 * rendering throws, go into unavailable and are not tried again until clear. Entities accepted by
 * OptionalGeoPreview.supports are handed to geoPortraits. Others are drawn with the entity render
 * dispatcher, whose camera orientation is swapped for the draw and put back in a finally block.
 */
package com.elrevan.spiral_abyss.client.screen;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Quaternionf;

final class EnemyPreviewRenderer {
    private final Map<ResourceLocation, LivingEntity> entities = new HashMap<>();
    private final Set<ResourceLocation> unavailable = new HashSet<>();
    private final BannerBossRenderer geoPortraits = new BannerBossRenderer(0L);

    /**
     * Falls back to the raw id text when the id has no registered type.
     */
    Component name(ResourceLocation id) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        return type == null ? Component.m_237113_(id.toString()) : type.m_20676_();
    }

    void clear() {
        entities.clear();
        unavailable.clear();
        geoPortraits.clear();
    }

    void render(GuiGraphics graphics, ResourceLocation id, int x, int y, int width, int height) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || unavailable.contains(id)) {
            fallback(graphics, x, y, width, height);
            return;
        }
        LivingEntity entity = entities.get(id);
        if (entity == null || entity.m_9236_() != minecraft.f_91073_) {
            try {
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.containsKey(id) ? ForgeRegistries.ENTITY_TYPES.getValue(id) : null;
                Entity object = type == null ? null : type.m_20615_(minecraft.f_91073_);
                // A missing type, a null created entity and a non-living one all end here, and the
                // id is marked so creation is not attempted again.
                if (!(object instanceof LivingEntity living)) {
                    unavailable.add(id);
                    fallback(graphics, x, y, width, height);
                    return;
                }
                living.m_146922_(180);
                living.f_20883_ = 180;
                living.f_20886_ = 180;
                living.f_20885_ = 180;
                entity = living;
                entities.put(id, entity);
            } catch (RuntimeException exception) {
                unavailable.add(id);
                LogUtils.getLogger().warn("Cannot create Abyss enemy preview {}", id, exception);
                fallback(graphics, x, y, width, height);
                return;
            }
        }
        if (OptionalGeoPreview.supports(entity)) {
            geoPortraits.render(graphics, id, x, y, width, height);
            return;
        }
        // The entity's two sizes are padded to 135% and 115%, at least 0.5 each, then fitted into
        // the box less 2 pixels per side. An entity of 0.6 by 1.95 in a 60x80 box gives 0.81 and
        // 2.2425, so the scale is min(69.1, 33.9) = 33.9.
        float modelWidth = Math.max(0.5F, entity.m_20205_() * 1.35F);
        float modelHeight = Math.max(0.5F, entity.m_20206_() * 1.15F);
        float scale = Math.min((width - 4F) / modelWidth, (height - 4F) / modelHeight);
        EntityRenderDispatcher dispatcher = minecraft.m_91290_();
        // Copied because the dispatcher's orientation is replaced with identity for this draw and
        // has to be put back in finally.
        Quaternionf previousCamera = new Quaternionf(dispatcher.m_253208_());
        graphics.m_280168_().m_85836_();
        graphics.m_280588_(x, y, x + width, y + height);
        try {
            // The origin moves to the bottom centre, 3 pixels up, so the model stands on the box
            // floor; the negative z scale and the half turn about z set it upright on the y-down
            // screen, and the 15 degree turn about y shows it slightly from the side.
            graphics.m_280168_().m_252880_(x + width / 2F, y + height - 3F, 100F);
            graphics.m_280168_().m_85841_(scale, scale, -scale);
            graphics.m_280168_().m_252781_(new Quaternionf().rotateZ((float) Math.PI)
                    .rotateY((float) Math.toRadians(15)));
            Lighting.m_166384_();
            dispatcher.m_252923_(new Quaternionf());
            dispatcher.m_114468_(false);
            LivingEntity model = entity;
            RenderSystem.runAsFancy(() -> dispatcher.m_114384_(model, 0, 0, 0, 0, 1.0F,
                    graphics.m_280168_(), graphics.m_280091_(), 15728880));
            graphics.m_280262_();
        } catch (RuntimeException exception) {
            unavailable.add(id);
            LogUtils.getLogger().warn("Cannot render Abyss enemy preview {}", id, exception);
        } finally {
            dispatcher.m_252923_(previousCamera);
            dispatcher.m_114468_(true);
            graphics.m_280168_().m_85849_();
            graphics.m_280618_();
            Lighting.m_84931_();
        }
        // The id was not in unavailable on entry, so only a failure during this call can make this
        // true.
        if (unavailable.contains(id)) fallback(graphics, x, y, width, height);
    }

    private void fallback(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, Component.m_237113_("?"),
                x + width / 2, y + height / 2, 0xFFD8E9FA);
    }
}
