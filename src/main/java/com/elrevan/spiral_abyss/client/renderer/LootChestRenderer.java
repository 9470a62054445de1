/*
 * Renders the three loot chest variants, plus a glow while the chest is in phase 2. Each factory
 * pairs a model baked from its layer with a texture named after the variant. m_7392_ lets the
 * parent draw the chest, then pushes a pose turned with the body. Into one LootGlow buffer it
 * draws the interior glow, 16 pairs of rising ribbons and 8 spiralling glints, then pops the pose.
 * All glow alpha is scaled by a ramp.
 */
package com.elrevan.spiral_abyss.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.elrevan.spiral_abyss.entity.LootChestEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class LootChestRenderer extends MobRenderer<LootChestEntity, LootChestModel> {
    private final ResourceLocation texture;

    private LootChestRenderer(EntityRendererProvider.Context context, LootChestModel model, String name) {
        // For example, copper gives spiral_abyss:textures/entity/copper_chest.png.
        this(context, model, ResourceLocation.fromNamespaceAndPath("spiral_abyss", "textures/entity/" + name + "_chest.png"));
    }

    protected LootChestRenderer(
            EntityRendererProvider.Context context, LootChestModel model, ResourceLocation texture
    ) {
        super(context, model, 0.6F);
        this.texture = texture;
    }

    public static LootChestRenderer copper(EntityRendererProvider.Context context) {
        return new LootChestRenderer(context, new CopperChestModel(context.m_174023_(CopperChestModel.LAYER_LOCATION)), "copper");
    }

    public static LootChestRenderer iron(EntityRendererProvider.Context context) {
        return new LootChestRenderer(context, new IronChestModel(context.m_174023_(IronChestModel.LAYER_LOCATION)), "iron");
    }

    public static LootChestRenderer golden(EntityRendererProvider.Context context) {
        return new LootChestRenderer(context, new GoldenChestModel(context.m_174023_(GoldenChestModel.LAYER_LOCATION)), "golden");
    }

    @Override
    public ResourceLocation m_5478_(LootChestEntity entity) {
        return texture;
    }

    @Override
    public void m_7392_(LootChestEntity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
        // This return comes before the push, so the pose stack stays balanced on every path.
        if (entity.phase() != 2) return;

        VertexConsumer vertices = buffers.m_6299_(LootGlow.TYPE);
        // Rare payouts glow gold, everything else silver.
        int color = entity.rarePayout() ? LootGlow.GOLD : LootGlow.SILVER;
        // The camera's position relative to the chest, which LootGlow uses to turn each ribbon
        // toward the view.
        Vec3 camera = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_().m_82546_(entity.m_20182_());
        float time = entity.f_19797_ + partialTick;

        // Two ticks into the phase gives 0.5; from four ticks on the ramp stays at 1, and negative
        // values clamp to 0.
        float ramp = Mth.m_14036_(
                (entity.m_9236_().m_46467_() - entity.phaseStart() + partialTick) / 4.0F, 0.0F, 1.0F);

        // Body yaw between f_20884_ and f_20883_. With 10 and 20 at partial tick 0.5, it is 15, so
        // yawDegrees is 165.
        float yawDegrees = 180.0F - Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);

        pose.m_85836_();
        // Turn the glow with the chest body.
        pose.m_252781_(Axis.f_252436_.m_252977_(yawDegrees));
        // Bring the camera offset into the same rotated space as the vertices.
        camera = camera.m_82524_((float)Math.toRadians(-yawDegrees));

        // Keeps the low 10 bits of the UUID hash, a value from 0 to 1023 that is fixed for each
        // chest. Each chest therefore gets its own, stable ribbon layout.
        int seed = entity.m_20148_().hashCode() & 0x3FF;
        // Interior glow first, then the ribbons.
        ChestInteriorGlow.render(pose, vertices, time, seed, color, ramp);

        // Light ribbons rising out of the chest.
        for (int i = 0; i < 16; i++) {
            double phase = seed + i * 2.39996D;
            double orbit = Math.sin(phase * 3.1D + time * 0.018D) * 0.48D;
            double drift = Math.sin(phase * 5.7D + time * 0.023D) * 0.33D;
            // pulse runs from 0.1 to 1.0, so the top of each ribbon sits between 1.53 and 2.25.
            // The base stays at 0.57, within 0.48 on x and 0.33 on z of the centre.
            float pulse = 0.55F + 0.45F * (float)Math.sin(time * 0.09D + phase);
            Vec3 low = new Vec3(orbit, 0.57D, drift);
            Vec3 high = new Vec3(
                    orbit * 1.7D + Math.sin(phase) * 0.15D,
                    1.45D + pulse * 0.80D,
                    drift * 1.7D + Math.cos(phase) * 0.15D);
            LootGlow.ribbon(pose, vertices, low, high, camera,
                    0.15F, 0.30F, color, (0.16F + 0.18F * pulse) * ramp, 0.0F);
            LootGlow.ribbon(pose, vertices, low, low.m_165921_(high, 0.65D), camera,
                    0.045F, 0.09F, 0xFFFFFF, pulse * 0.28F * ramp, 0.0F);
        }

        // Small glints spiralling upward.
        for (int i = 0; i < 8; i++) {
            // Each glint climbs through one cycle in about 59 ticks (1 / 0.017), an eighth of a
            // cycle ahead of the previous glint. Its sine alpha is 0 at both ends of the climb and
            // peaks at the middle.
            float progress = (time * 0.017F + i / 8.0F) % 1.0F;
            double angle = i * 2.4D + time * 0.01D;
            Vec3 point = new Vec3(
                    Math.cos(angle) * progress * 0.7D,
                    0.55D + progress * 1.6D,
                    Math.sin(angle) * progress * 0.7D);
            float alpha = (float)Math.sin(progress * Math.PI) * ramp;
            LootGlow.ribbon(
                    pose, vertices, point, point.m_82520_(0.0D, 0.09D, 0.0D), camera,
                    0.035F, 0.0F, color, alpha, 0.0F);
        }
        pose.m_85849_();
    }
}
