/*
 * Renders one still frame of a GeckoLib entity for a preview: a seeded random clip and time are
 * posed on the entity's own model and drawn through its own renderer. supports requires the entity
 * to be animatable and to have a GeoEntityRenderer. render first snapshots by reflection the
 * renderer fields, every mutable bone field and every Molang variable supplier, and resets the
 * bones. It then runs a private controller to the sample time and draws, and its finally block
 * puts all of that back. clips picks the candidate clip names from the animation JSON, and any
 * reflective, runtime or linkage failure records the entity class in failed.
 */
package com.elrevan.spiral_abyss.client.screen;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.function.DoubleSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.molang.LazyVariable;
import software.bernie.geckolib.core.molang.MolangParser;
import software.bernie.geckolib.core.object.DataTicket;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.core.state.BoneSnapshot;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

final class GeckoPreviewSampler {
    /**
     * Entity classes whose preview threw once; being static, they stay skipped for the rest of the
     * session.
     */
    private static final Set<Class<?>> failed = new HashSet<>();

    static boolean supports(LivingEntity entity) {
        return entity instanceof GeoAnimatable && Minecraft.m_91087_().m_91290_().m_114382_(entity) instanceof GeoEntityRenderer;
    }

    /**
     * Returns true only when a frame was drawn; false on a cached failure, no usable clip, a null
     * render type or an exception. The caller's pose, shared bones, renderer fields and Molang
     * suppliers are restored in finally in every case. The same seed with the same clip list
     * yields the same clip and time.
     */
    static boolean render(LivingEntity entity, long seed, PoseStack pose, MultiBufferSource buffers, int light) {
        if (failed.contains(entity.getClass())) return false;
        GeoEntityRenderer renderer = (GeoEntityRenderer) Minecraft.m_91087_().m_91290_().m_114382_(entity);
        GeoAnimatable animated = (GeoAnimatable) entity;
        List<SavedField> rendererState = new ArrayList<>();
        List<SavedField> boneState = new ArrayList<>();
        List<SavedField> queryState = new ArrayList<>();
        // Names present before the preview, so variables registered during it can be told apart in
        // finally.
        Set<String> originalQueries = new HashSet<>(MolangParser.VARIABLES.keySet());
        Field querySupplier = null;
        AnimationProcessor processor = null;
        boolean reload = false;
        // The pose entry opened here is closed at the end of finally, so transforms added while
        // drawing don't reach the caller.
        pose.m_85836_();
        try {
            querySupplier = Class.forName("software.bernie.geckolib.core.molang.LazyVariable").getDeclaredField("valueSupplier");
            querySupplier.setAccessible(true);
            // Each variable's current supplier is saved so any rebinding done while animating this
            // entity is undone afterwards.
            for (Object variable : MolangParser.VARIABLES.values()) queryState.add(new SavedField(variable, querySupplier, querySupplier.get(variable)));
            for (String name : List.of("animatable", "entityRenderTranslations", "modelRenderTranslations")) {
                Field field = GeoEntityRenderer.class.getDeclaredField(name);
                field.setAccessible(true);
                // Saved before the renderer is pointed at this entity; matrix values are copied so
                // the saved value is independent of the live object.
                rendererState.add(new SavedField(renderer, field, copy(field.get(renderer))));
                if (name.equals("animatable")) field.set(renderer, entity);
            }
            GeoModel model = renderer.getGeoModel();
            BakedGeoModel baked = model.getBakedModel(model.getModelResource(animated, renderer));
            processor = model.getAnimationProcessor();
            // Saved so it can be forced off while ticking and put back in finally.
            reload = processor.reloadAnimations;
            // Snapshot the mutable bone fields so the preview leaves the live model untouched.
            for (Object object : processor.getRegisteredBones()) {
                GeoBone bone = (GeoBone) object;
                for (Field field : GeoBone.class.getDeclaredFields()) {
                    // Static fields are skipped, and so are finals except matrices: a final matrix
                    // field is never reassigned, because restore copies the saved values into the
                    // existing object.
                    if (Modifier.isStatic(field.getModifiers()) || (Modifier.isFinal(field.getModifiers()) && field.getType() != Matrix4f.class && field.getType() != Matrix3f.class)) continue;
                    // Only primitive, Boolean and matrix fields are captured; other object
                    // references on the bone are left alone.
                    if (!field.getType().isPrimitive() && field.getType() != Boolean.class && field.getType() != Matrix4f.class && field.getType() != Matrix3f.class) continue;
                    field.setAccessible(true);
                    boneState.add(new SavedField(bone, field, copy(field.get(bone))));
                }
                // Reset after the snapshot, so the saved values are the live pose while the
                // preview starts from the initial pose.
                reset(bone);
            }
            List<String> choices = clips(model, animated);
            // Returns before drawing; finally still restores, and the class is not added to
            // failed, so the check runs again next call.
            if (choices.isEmpty()) return false;
            Random random = new Random(seed);
            // Names come back sorted, so the same seed picks the same clip whatever the JSON key
            // order.
            String clip = choices.get(random.nextInt(choices.size()));
            Animation animation = model.getAnimation(animated, clip);
            // Sample time is 20% to 70% of the clip length capped at 160, floored at 1: a 100-tick
            // clip gives 20 to 70, a 400-tick clip gives 32 to 112, and a 5-tick clip at the low
            // end gives max(1, 1.0) = 1.
            double sample = Math.max(1.0, Math.min(160.0, animation.length()) * (0.2 + random.nextDouble() * 0.5));
            RawAnimation raw = RawAnimation.begin().thenLoop(clip);
            // A fresh manager holding only this controller, so the entity's own controllers don't
            // drive the pose.
            AnimatableManager manager = new AnimatableManager(animated);
            manager.getAnimationControllers().clear();
            // Transition length 0 and a handler that always requests the looped clip, so the frame
            // comes from that clip alone.
            AnimationController controller = new AnimationController(animated, "abyss_preview", 0, state -> { state.setAnimation(raw); return PlayState.CONTINUE; });
            // No-op handlers keep sound, particle and instruction keyframes from acting during a
            // preview.
            controller.setSoundKeyframeHandler(event -> {});
            controller.setParticleKeyframeHandler(event -> {});
            controller.setCustomInstructionKeyframeHandler(event -> {});
            manager.addController(controller);
            AnimationState state = new AnimationState(animated, 0f, 0f, 0f, false);
            state.setData(DataTickets.ENTITY, entity);
            state.setData(DataTickets.ENTITY_MODEL_DATA, new EntityModelData(false, false, 0f, 0f));
            state.setData(DataTickets.TICK, sample);
            // Lets the model add its own tickets to the state, as it would for a normal render.
            model.addAdditionalStateData(animated, renderer.getInstanceId(entity), (ticket, data) -> state.setData((DataTicket) ticket, data));
            processor.reloadAnimations = false;
            // Two ticks at time 0 come before the one at the sample time; the pose left on the
            // bones is from the last tick.
            for (double time : new double[] { 0.0, 0.0, sample }) {
                state.animationTick = time;
                processor.preAnimationSetup(animated, time);
                processor.tickAnimation(animated, model, manager, time, state, false);
            }
            // Applied after ticking, so the model's custom bone changes see the sampled state.
            model.setCustomAnimations(animated, renderer.getInstanceId(entity), state);
            ResourceLocation texture = renderer.m_5478_(entity);
            RenderType type = renderer.getRenderType(animated, texture, buffers, 0f);
            if (type == null) return false;
            // Drawn in the caller's pose with no overlay, partial tick 0 and white, opaque colour.
            renderer.reRender(baked, pose, buffers, animated, type, buffers.m_6299_(type), 0f, light, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
            LogUtils.getLogger().debug("Abyss preview {} samples {} at {} ticks", entity.m_6095_(), clip, sample);
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            // Only failures are cached; the warning appears once per class because later calls
            // stop at the check at the top.
            failed.add(entity.getClass());
            LogUtils.getLogger().warn("Optional Abyss animation preview unavailable for {}", entity.m_6095_(), exception);
            return false;
        } finally {
            for (SavedField field : boneState) field.restore();
            for (SavedField field : rendererState) field.restore();
            for (SavedField field : queryState) field.restore();
            if (querySupplier != null) {
                // Variables added during the preview stay in the map but get a supplier returning
                // 0.0, so none keeps a supplier set during the preview.
                for (Map.Entry<String, LazyVariable> entry : MolangParser.VARIABLES.entrySet()) if (!originalQueries.contains(entry.getKey())) new SavedField(entry.getValue(), querySupplier, (DoubleSupplier) () -> 0.0).restore();
            }
            // Guarded because an exception can come before the processor is fetched.
            if (processor != null) processor.reloadAnimations = reload;
            pose.m_85849_();
        }
    }

    /**
     * Reads clip names straight from the model's animation JSON under its animations key. It drops
     * any name containing one of the listed words, ignoring case, and keeps the rest only if they
     * have a loaded animation whose finite length is above 4. The list is empty when the resource,
     * the key or the read is missing; a malformed file throws from the JSON parser into render's
     * catch.
     */
    private static List<String> clips(GeoModel model, GeoAnimatable entity) {
        ResourceLocation path = model.getAnimationResource(entity);
        Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(path);
        if (resource.isEmpty()) return List.of();
        try (BufferedReader reader = resource.get().m_215508_()) {
            JsonObject animations = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("animations");
            if (animations == null) return List.of();
            List<String> names = new ArrayList<>();
            for (String name : animations.keySet()) {
                String lower = name.toLowerCase(Locale.ROOT);
                if (lower.contains("death") || lower.contains("die") || lower.contains("spawn") || lower.contains("intro") || lower.contains("cinematic") || lower.contains("transform") || lower.contains("transition") || lower.contains("entrance") || lower.contains("layer") || lower.contains("overlay") || lower.contains("hurt") || lower.contains("stun") || lower.contains("knocked") || lower.contains("dive") || lower.contains("sand_move") || lower.contains("_old") || lower.contains("hit") || lower.contains("sleep") || lower.contains("frozen")) continue;
                Animation animation = model.getAnimation(entity, name);
                if (animation != null && animation.length() > 4.0 && Double.isFinite(animation.length())) names.add(name);
            }
            Collections.sort(names);
            return names;
        } catch (IOException exception) {
            return List.of();
        }
    }

    /**
     * Puts the bone back to its initial snapshot rotation, position and scale; it is hidden only
     * when shouldNeverRender is Boolean.TRUE, so null counts as visible.
     */
    private static void reset(GeoBone bone) {
        BoneSnapshot initial = bone.getInitialSnapshot();
        bone.setRotX(initial.getRotX());
        bone.setRotY(initial.getRotY());
        bone.setRotZ(initial.getRotZ());
        bone.setPosX(initial.getOffsetX());
        bone.setPosY(initial.getOffsetY());
        bone.setPosZ(initial.getOffsetZ());
        bone.setScaleX(initial.getScaleX());
        bone.setScaleY(initial.getScaleY());
        bone.setScaleZ(initial.getScaleZ());
        bone.setHidden(Boolean.TRUE.equals(bone.shouldNeverRender()));
        bone.resetStateChanges();
    }

    /**
     * Matrices are duplicated so the saved copy doesn't follow later changes to the live matrix;
     * other values, boxed on read, are kept as they are.
     */
    private static Object copy(Object value) {
        if (value instanceof Matrix4f matrix) return new Matrix4f(matrix);
        if (value instanceof Matrix3f matrix) return new Matrix3f(matrix);
        return value;
    }

    /**
     * One captured field value and the way to write it back; the order across lists is set by
     * render's finally.
     */
    private record SavedField(Object owner, Field field, Object value) {
        void restore() {
            try {
                // Matrices are written into the object currently in the field, which also works
                // for final matrix fields.
                if (value instanceof Matrix4f matrix) ((Matrix4f) field.get(owner)).set(matrix);
                else if (value instanceof Matrix3f matrix) ((Matrix3f) field.get(owner)).set(matrix);
                else field.set(owner, value);
            } catch (IllegalAccessException exception) {
                // An access failure here leaves as an unchecked exception out of render's finally.
                throw new IllegalStateException(exception);
            }
        }
    }
}
