/*
 * Drives a loot chest's keyframe animation from the entity's phase. Subclasses supply the root
 * part and three clips. On each frame, m_6973_ resets every part, picks a clip for the current
 * phase and turns the time since phaseStart into milliseconds. KeyframeAnimations then poses the
 * parts, reusing the one scratch vector.
 */
package com.elrevan.spiral_abyss.client.renderer;

import com.elrevan.spiral_abyss.entity.LootChestEntity;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;

public abstract class LootChestModel extends HierarchicalModel<LootChestEntity> {
    private final ModelPart root;
    private final AnimationDefinition spawn;
    private final AnimationDefinition idle;
    private final AnimationDefinition open;
    private final Vector3f scratch = new Vector3f();

    protected LootChestModel(
            ModelPart root, AnimationDefinition spawn, AnimationDefinition idle, AnimationDefinition open
    ) {
        this.root = root;
        this.spawn = spawn;
        this.idle = idle;
        this.open = open;
        // Needs the root to hold a chest part with a hitbox child; that child's f_104207_ flag is
        // set to false once, here.
        root.m_171324_("chest").m_171324_("hitbox").f_104207_ = false;
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(LootChestEntity entity, float limbSwing, float amount, float age, float yaw, float pitch) {
        // Reset every part before the clip is applied.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Takes level time minus phaseStart, plus the part of age beyond f_19797_, clamps it at 0
        // and scales it by 50. For example, 10 ticks plus a 0.5 fraction gives 525.
        long millis = (long)(Math.max(0.0F, entity.m_9236_().m_46467_() - entity.phaseStart() + age - entity.f_19797_)
                * 50.0F);

        AnimationDefinition clip = switch (entity.phase()) {
            case 0 -> idle;
            case 4 -> spawn;
            default -> open;
        };

        if (entity.phase() == 2 || entity.phase() == 3) {
            // Hold the final frame of the opening clip.
            millis = Math.round(open.f_232255_() * 1000.0F);
        } else if (!clip.f_232256_()) {
            // A clip whose f_232256_ is false stops at f_232255_ × 1000 rather than running past
            // it.
            millis = Math.min(millis, Math.round(clip.f_232255_() * 1000.0F));
        }
        KeyframeAnimations.m_232319_(this, clip, millis, 1.0F, scratch);
    }
}
