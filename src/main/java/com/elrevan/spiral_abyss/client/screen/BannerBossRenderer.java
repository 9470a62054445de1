/*
 * Shows the model of the living entity named by a registry id as a portrait inside a GUI box, or,
 * when no model can be made, shows the type's wrapped name as text. render creates and caches a
 * posed entity per id, renders it off-screen through capture into a 512x512 TextureTarget, and
 * keeps that target together with the crop returned by BannerPortrait.finish. contentBounds reuses
 * the same crop to report where the fitted image lands. An id that fails once goes into
 * unavailable and gets only the text fallback until clear runs. clear frees every target and
 * empties all caches.
 */
package com.elrevan.spiral_abyss.client.screen;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

final class BannerBossRenderer {
    record Bounds(int x, int y, int width, int height) {
    }

    /**
     * Cached per id and replaced in render when the entity's world no longer matches the client's
     * current one.
     */
    private final Map<ResourceLocation, LivingEntity> entities = new HashMap<>();
    private final Map<ResourceLocation, TextureTarget> portraits = new HashMap<>();
    /**
     * Keyed by the integer taken from a target's m_83975_(). destroyPortrait and clear remove
     * entries here together with their targets.
     */
    private final Map<Integer, BannerPortrait.Crop> crops = new HashMap<>();
    private final Set<ResourceLocation> unavailable = new HashSet<>();
    private final long cycleSeed;
    /**
     * Reseeded in render before each samplePose call, so its initial seed of 0 never affects a
     * pose.
     */
    private final Random poses = new Random(0L);

    BannerBossRenderer(long cycleSeed) {
        this.cycleSeed = cycleSeed;
    }

    Component name(ResourceLocation id) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        // An id with no registered type shows its raw id string.
        return type == null ? Component.m_237113_(id.toString()) : type.m_20676_();
    }

    void clear() {
        // Saves the current framebuffer bindings and rebinds them afterwards, even if destroying a
        // target throws, so callers keep their framebuffer state.
        int framebuffer = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        int readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        try {
            portraits.values().forEach(RenderTarget::m_83930_);
        } finally {
            GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
        }
        portraits.clear();
        crops.clear();
        entities.clear();
        unavailable.clear();
    }

    void render(GuiGraphics graphics, ResourceLocation id, int x, int y, int width, int height) {
        // A box with zero or negative size draws nothing, not even the fallback text.
        if (width < 1 || height < 1)
            return;
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91073_ == null || unavailable.contains(id)) {
            fallback(graphics, id, x, y, width, height);
            return;
        }
        LivingEntity entity = entities.get(id);
        // When the world changes, the old portrait is discarded as well, because it was captured
        // from the previous entity.
        if (entity == null || entity.m_9236_() != client.f_91073_) {
            TextureTarget oldPortrait = portraits.remove(id);
            if (oldPortrait != null)
                destroyPortrait(oldPortrait);
            try {
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
                Entity created = type == null ? null : type.m_20615_(client.f_91073_);
                // Covers an unregistered id, a type that creates nothing, and a type that creates
                // a non-living entity.
                if (!(created instanceof LivingEntity living)) {
                    unavailable.add(id);
                    fallback(graphics, id, x, y, width, height);
                    return;
                }
                // FNV-style hash of the id so each boss gets a stable pose per cycle
                long seed = cycleSeed;
                // Uses 64-bit wrapping arithmetic. The same id and cycleSeed always give the same
                // seed, so the same pose.
                for (char c : id.toString().toCharArray())
                    seed = (seed ^ c) * 0x100000001b3L;
                poses.setSeed(seed);
                living.m_217043_().m_188584_(seed);
                // The UUID is (seed, ~seed). capture later passes its most significant bits, which
                // equal seed, to OptionalGeoPreview.render.
                living.m_20084_(new UUID(seed, ~seed));
                samplePose(living);
                entity = living;
                entities.put(id, living);
            } catch (RuntimeException | LinkageError exception) {
                unavailable.add(id);
                LogUtils.getLogger().warn("Cannot create Abyss banner model {}", id, exception);
                fallback(graphics, id, x, y, width, height);
                return;
            }
        }

        TextureTarget portrait = portraits.get(id);
        try {
            if (portrait == null) {
                graphics.m_280262_();
                // Zoom out until the model no longer touches the edges of the capture
                for (int attempt = 0; attempt < 10; ++attempt) {
                    // Zoom shrinks by a factor of 0.55 per attempt: 1, 0.55, 0.3025 and so on.
                    portrait = capture(graphics, entity, (float) Math.pow(0.55, attempt));
                    BannerPortrait.Crop crop = crops.get(portrait.m_83975_());
                    // Keeps a capture only if its crop leaves at least one pixel of margin on
                    // every side, or if it is the tenth attempt. Rejected targets are destroyed so
                    // their crops leave the map.
                    if (attempt == 9 || crop.x() > 0 && crop.y() > 0
                            && crop.x() + crop.width() < portrait.f_83915_
                            && crop.y() + crop.height() < portrait.f_83916_)
                        break;
                    destroyPortrait(portrait);
                }
                portraits.put(id, portrait);
            }
            BannerPortrait.draw(graphics, portrait, crops.get(portrait.m_83975_()), x, y, width, height);
        } catch (RuntimeException | LinkageError exception) {
            unavailable.add(id);
            LogUtils.getLogger().warn("Cannot render Abyss banner model {}", id, exception);
        }
        // Shows the text fallback in the same frame when drawing fails here.
        if (unavailable.contains(id))
            fallback(graphics, id, x, y, width, height);
    }

    private TextureTarget capture(GuiGraphics graphics, LivingEntity entity, float zoom) {
        Minecraft client = Minecraft.m_91087_();
        EntityRenderDispatcher dispatcher = client.m_91290_();
        // The camera orientation and the render state are saved before any change and restored in
        // the outermost finally block, whatever way capture exits.
        Quaternionf previousCamera = new Quaternionf(dispatcher.m_253208_());
        BannerPortrait.RenderState previous = new BannerPortrait.RenderState();
        TextureTarget target = null;
        boolean success = false;
        try {
            int pixelWidth = 512;
            int pixelHeight = 512;

            target = new TextureTarget(pixelWidth, pixelHeight, true, Minecraft.f_91002_);
            target.m_83936_(GL11.GL_LINEAR);
            target.m_83931_(0, 0, 0, 0);
            RenderSystem.disableScissor();
            RenderSystem.depthMask(true);
            target.m_83954_(Minecraft.f_91002_);
            target.m_83947_(true);
            // Uses an orthographic projection with y pointing down and depth from 1000 to 21000.
            // The model is placed at z -11000, in the middle of that range.
            RenderSystem.setProjectionMatrix(new Matrix4f()
                    .setOrtho(0, pixelWidth, pixelHeight, 0, 1000, 21000),
                    VertexSorting.f_276633_);

            RenderSystem.getModelViewStack().m_85836_();
            try {
                RenderSystem.getModelViewStack().m_166856_();
                RenderSystem.applyModelViewMatrix();
                RenderSystem.enableDepthTest();
                RenderSystem.depthMask(true);
                RenderSystem.setShaderColor(1, 1, 1, 1);
                Lighting.m_166384_();
                dispatcher.m_252923_(new Quaternionf());

                boolean dragon = entity instanceof EnderDragon;
                // The dragon uses a fixed 17 by 9 box. For other entities, width 0.6 and height
                // 1.95 give 1.08 by 2.379, so the scale at zoom 1 is 0.65 * min(451.9, 205.1) ≈
                // 133.3.
                float modelWidth = dragon ? 17 : Math.max(0.9F, entity.m_20205_() * 1.8F);
                float modelHeight = dragon ? 9 : Math.max(1, entity.m_20206_() * 1.22F);
                float scale = zoom * 0.65F * Math.min((pixelWidth - 24) / modelWidth, (pixelHeight - 24) / modelHeight);
                PoseStack modelPose = new PoseStack();
                // The model anchor is at y = 512 * 0.54 ≈ 276 for the dragon and for
                // OptionalGeoPreview entities, and at 512 * 0.82 ≈ 420 for all others.
                modelPose.m_252880_(pixelWidth / 2.0F, pixelHeight * (dragon || OptionalGeoPreview.supports(entity)
                        ? 0.54F : 0.82F), -11000);
                modelPose.m_85841_(scale, scale, -scale);
                // Rotating by pi around Z turns the model upright in the y-down projection. The Y
                // turn is -16 degrees, or 150 for the dragon.
                modelPose.m_252781_(new Quaternionf().rotateZ((float) Math.PI)
                        .rotateY((float) Math.toRadians(dragon ? 150 : -16)));

                RenderSystem.runAsFancy(() -> {
                    // Falls back to the dispatcher's renderer only when OptionalGeoPreview.render
                    // returns false.
                    if (!OptionalGeoPreview.render(entity, entity.m_20148_().getMostSignificantBits(), modelPose,
                            graphics.m_280091_(), 15728880))
                        dispatcher.m_114382_(entity).m_7392_(entity, 0, 1, modelPose, graphics.m_280091_(), 15728880);
                });
                graphics.m_280262_();
                // The crop is stored before success is set, so a failing finish leaves the target
                // to be destroyed in the finally blocks below.
                crops.put(target.m_83975_(), BannerPortrait.finish(target));
                success = true;
                return target;
            } finally {
                try {
                    // The nested finally blocks pop the model-view stack even if the call before
                    // them throws. This keeps push and pop balanced.
                    if (!success)
                        graphics.m_280262_();
                } finally {
                    RenderSystem.getModelViewStack().m_85849_();
                    RenderSystem.applyModelViewMatrix();
                }
            }
        } finally {
            try {
                // On failure only the new target is freed; on success the caller owns it.
                if (!success && target != null)
                    target.m_83930_();
            } finally {
                dispatcher.m_252923_(previousCamera);
                Lighting.m_84931_();
                previous.restore();
            }
        }
    }

    private void destroyPortrait(TextureTarget portrait) {
        // The crop entry is removed first, because the crop key comes from the target that is
        // about to be freed.
        crops.remove(portrait.m_83975_());
        int framebuffer = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        int readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        try {
            portrait.m_83930_();
        } finally {
            GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
        }
    }

    /**
     * Without a cached crop, returns the whole box. Otherwise it fits the crop's aspect ratio
     * inside the box and centres it. A 200x100 crop in a 300x300 box scales by 1.5 and gives
     * 300x150 at y+75.
     */
    Bounds contentBounds(ResourceLocation id, int x, int y, int width, int height) {
        TextureTarget target = portraits.get(id);
        BannerPortrait.Crop crop = target == null ? null : crops.get(target.m_83975_());
        if (crop == null)
            return new Bounds(x, y, width, height);
        float scale = Math.min((float) width / crop.width(), (float) height / crop.height());
        int fittedWidth = Math.round(crop.width() * scale);
        int fittedHeight = Math.round(crop.height() * scale);
        return new Bounds(x + (width - fittedWidth) / 2, y + (height - fittedHeight) / 2, fittedWidth,
                fittedHeight);
    }

    /**
     * Every random value comes from poses in a fixed order. Adding or removing a single draw
     * changes every later value for the same seed.
     */
    private void samplePose(LivingEntity entity) {
        // f_19797_ becomes 50..149. The Warden and exposed-animation starts are set relative to
        // this value.
        entity.f_19797_ = 50 + poses.nextInt(100);
        entity.m_146922_(180);
        entity.f_20884_ = 180;
        entity.f_20883_ = 180;
        entity.f_19859_ = 180;
        entity.f_20885_ = entity.f_20886_ = 168 + poses.nextFloat() * 24;
        entity.m_146926_(-8 + poses.nextFloat() * 12);
        entity.f_19860_ = entity.m_146909_();
        entity.f_20921_ = entity.f_20920_ = 0.22F + poses.nextFloat() * 0.52F;
        // Runs 5 to 20 updates with values from 0.65 to 0.95.
        int count = 5 + poses.nextInt(16);
        for (int step = 0; step < count; ++step)
            entity.f_267362_.m_267566_(0.65F + poses.nextFloat() * 0.3F, 1);
        if (entity instanceof Mob mob)
            mob.m_21561_(true);
        if (entity instanceof EnderDragon dragon) {
            dragon.f_31082_ = dragon.f_31081_ = 0.08F + poses.nextFloat() * 0.42F;
            dragon.f_31093_ = 63;
            for (int i = 0; i < dragon.f_31092_.length; ++i) {
                // Each segment index gets its own sine offset, so the rows form a smooth curve
                // rather than a straight line.
                dragon.f_31092_[i][0] = 180 + Math.sin(i * 0.16) * 7;
                dragon.f_31092_[i][1] = Math.sin(i * 0.12) * 0.35;
                dragon.f_31092_[i][2] = 0;
            }
        } else if (entity instanceof Warden warden) {
            // Starts one of two Warden states, either 16..35 or 3..7 ticks before f_19797_.
            if (poses.nextBoolean())
                warden.f_219312_.m_216977_(entity.f_19797_ - 16 - poses.nextInt(20));
            else
                warden.f_219313_.m_216977_(entity.f_19797_ - 3 - poses.nextInt(5));
        } else
            sampleExposedAnimation(entity);
        // Runs for every entity type, on top of any pose set above.
        sampleLibraryAnimation(entity);
    }

    /**
     * Looks up two optional interfaces by name without initialising them. A missing class is
     * skipped silently; any other failure is logged at debug level and the next name is tried. The
     * method stops after the first interface the entity implements, even if it has no usable
     * animation.
     */
    private void sampleLibraryAnimation(LivingEntity entity) {
        for (String api : List.of("com.github.alexthe666.citadel.animation.IAnimatedEntity",
                "com.github.L_Ender.lionfishapi.server.animation.IAnimatedEntity")) {
            try {
                Class<?> animated = Class.forName(api, false, entity.getClass().getClassLoader());
                if (!animated.isInstance(entity))
                    continue;
                Object[] animations = (Object[]) animated.getMethod("getAnimations").invoke(entity);
                Object none = animated.getField("NO_ANIMATION").get(null);
                List<Object> choices = new ArrayList<>();
                for (Object animation : animations)
                    if (animation != null && animation != none
                            && (int) animation.getClass().getMethod("getDuration").invoke(animation) > 4)
                        choices.add(animation);
                if (choices.isEmpty())
                    return;
                Object animation = choices.get(poses.nextInt(choices.size()));
                int duration = (int) animation.getClass().getMethod("getDuration").invoke(animation);
                animated.getMethod("setAnimation", animation.getClass()).invoke(entity, animation);
                animated.getMethod("setAnimationTick", int.class).invoke(entity,
                        Math.max(1, Math.round(duration * (0.2F + poses.nextFloat() * 0.5F))));
                return;
            } catch (ClassNotFoundException ignored) {
            } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
                LogUtils.getLogger().debug("Cannot sample optional Abyss banner animation {}", api, exception);
            }
        }
    }

    private void sampleExposedAnimation(LivingEntity entity) {
        List<AnimationState> candidates = new ArrayList<>();
        Field[] fields = entity.getClass().getFields();
        // Only public fields are considered. Sorting them by declaring class and name keeps
        // candidate order stable, so a seed always picks the same field.
        Arrays.sort(fields, Comparator
                .comparing(field -> field.getDeclaringClass().getName() + ":" + field.getName()));
        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers()) || field.getType() != AnimationState.class)
                continue;
            String name = field.getName().toLowerCase(Locale.ROOT);
            if (name.contains("attack") || name.contains("roar") || name.contains("swing")
                    || name.contains("walk") || name.contains("idle")) {
                try {
                    if (field.get(entity) instanceof AnimationState animation)
                        candidates.add(animation);
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        if (!candidates.isEmpty())
            candidates.get(poses.nextInt(candidates.size())).m_216977_(entity.f_19797_ - 4 - poses.nextInt(12));
    }

    /**
     * Wraps the name to width-8 and shows as many lines as fit, at least one, centred vertically.
     * For height 25 with a 9-unit line height, two lines are shown with top = y+3. Each line is
     * passed x + width/2 as its horizontal position.
     */
    private void fallback(GuiGraphics graphics, ResourceLocation id, int x, int y, int width, int height) {
        Font font = Minecraft.m_91087_().f_91062_;
        List<FormattedCharSequence> lines = font.m_92923_(name(id), Math.max(1, width - 8));
        int visibleLines = Math.min(lines.size(), Math.max(1, height / font.f_92710_));
        int top = y + (height - visibleLines * font.f_92710_) / 2;
        for (int i = 0; i < visibleLines; ++i) {
            FormattedCharSequence sequence = lines.get(i);
            graphics.m_280364_(font, sequence, x + width / 2, top + i * font.f_92710_, 0xffe9dcc4);
        }
    }
}
