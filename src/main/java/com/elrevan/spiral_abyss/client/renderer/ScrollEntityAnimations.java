/*
 * Defines the scroll model's single keyframe animation as a static constant, built once and
 * applied by ScrollEntityModel on every frame.
 */
package com.elrevan.spiral_abyss.client.renderer;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

public final class ScrollEntityAnimations {

    /**
     * The root part's vector goes from (0, 0, 0) to (0, 2, 0) at 0.875 and back by 1.75, so the
     * first and last keyframes match and a repeating cycle has no jump.
     */
    public static final AnimationDefinition IDLE = AnimationDefinition.Builder.m_232275_(1.75f).m_232274_()
            .m_232279_("root", new AnimationChannel(
                    AnimationChannel.Targets.f_232250_,
                    new Keyframe(0f, KeyframeAnimations.m_253126_(0f, 0f, 0f), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.875f, KeyframeAnimations.m_253126_(0f, 2f, 0f), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.75f, KeyframeAnimations.m_253126_(0f, 0f, 0f), AnimationChannel.Interpolations.f_232229_)))
            .m_232282_();
}
