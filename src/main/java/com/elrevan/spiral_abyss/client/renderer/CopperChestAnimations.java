/*
 * Defines five keyframe animations for the copper chest model, each built once as a static
 * AnimationDefinition that targets the parts named chest and lid. Keyframe times, in seconds, sit
 * on a 1/24 grid (e.g. 0.5417 = 13/24, 0.1667 = 4/24). Every builder value except idle's equals
 * that definition's last keyframe time. Only idle and looted also call m_232274_() on the builder.
 * looted and death both start the lid at -95, the value open ends on.
 */
package com.elrevan.spiral_abyss.client.renderer;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/** Keyframe animations for the copper chest model's states. */
public final class CopperChestAnimations {
    /**
     * spawn runs 13/24 s. On f_232250_ the chest starts 7 up in its second component and holds
     * there until 0.25, drops to about 1.1 by 0.375, hovers near it, and lands at 0 at 0.5417.
     * Meanwhile f_232252_ grows from 0 to 1 over the first 0.25, and f_232251_ tips the third
     * component to -5 and -6, swings to +6 at 0.4583 and settles at 0 with the landing.
     */
    public static final AnimationDefinition spawn = AnimationDefinition.Builder.m_232275_(0.5417F).
            m_232279_("chest", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0F, KeyframeAnimations.m_253186_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.25F, KeyframeAnimations.m_253186_(0F, 0F, -5F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.375F, KeyframeAnimations.m_253186_(0F, 0F, -6F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.4583F, KeyframeAnimations.m_253186_(0F, 0F, 6F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.5417F, KeyframeAnimations.m_253186_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232230_))).
            m_232279_("chest", new AnimationChannel(AnimationChannel.Targets.f_232250_,
                    new Keyframe(0F, KeyframeAnimations.m_253126_(0F, 7F, 0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.25F, KeyframeAnimations.m_253126_(0F, 7F, 0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.375F, KeyframeAnimations.m_253126_(-0.0959F, 1.0958F, 0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.4167F, KeyframeAnimations.m_253126_(-0.1F, 1.1F, 0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.4583F, KeyframeAnimations.m_253126_(-0.1063F, 0.9964F, 0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.5417F, KeyframeAnimations.m_253126_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232230_))).
            m_232279_("chest", new AnimationChannel(AnimationChannel.Targets.f_232252_,
                    new Keyframe(0F, KeyframeAnimations.m_253004_(0D, 0D, 0D), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.25F, KeyframeAnimations.m_253004_(1D, 1D, 1D), AnimationChannel.Interpolations.f_232230_))).m_232282_();
    /**
     * idle's keyframes end at 0.5417 of the 1.25 given to the builder, so the last 0.7083 holds
     * the zero values of the final keyframes, a pause between hops. In the active part f_232251_
     * rocks the third component -5, +6.5, -5, +6.5 in steps of 0.125, while f_232250_ raises the
     * second component by 1 from 0.0833 to 0.4583. Only the first keyframe of each channel uses
     * f_232229_.
     */
    public static final AnimationDefinition idle = AnimationDefinition.Builder.m_232275_(1.25F).m_232274_().
            m_232279_("chest", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0F, KeyframeAnimations.m_253186_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.0833F, KeyframeAnimations.m_253186_(0F, 0F, -5F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.2083F, KeyframeAnimations.m_253186_(0F, 0F, 6.5F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.3333F, KeyframeAnimations.m_253186_(0F, 0F, -5F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.4583F, KeyframeAnimations.m_253186_(0F, 0F, 6.5F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.5417F, KeyframeAnimations.m_253186_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232230_))).
            m_232279_("chest", new AnimationChannel(AnimationChannel.Targets.f_232250_,
                    new Keyframe(0F, KeyframeAnimations.m_253126_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.0833F, KeyframeAnimations.m_253126_(0F, 1F, 0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.2083F, KeyframeAnimations.m_253126_(0F, 1F, 0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.3333F, KeyframeAnimations.m_253126_(0F, 1F, 0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.4583F, KeyframeAnimations.m_253126_(0F, 1F, 0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.5417F, KeyframeAnimations.m_253126_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232230_))).m_232282_();
    /**
     * open keeps f_232252_ at 1 except the second component, which dips to 0.7 at 0.1667 and
     * recovers by 0.25. f_232250_ lifts the chest by 1 between 0.1667 and 0.375, its first
     * keyframe not at 0. From 0.1667 the lid's first component reaches -107.5 at 0.375, then
     * returns to -95 at 0.5, overshooting by 12.5 before settling. The chest's f_232251_ briefly
     * reaches -2.5 in its first component at 0.375.
     */
    public static final AnimationDefinition open = AnimationDefinition.Builder.m_232275_(0.5F).
            m_232279_("chest", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0F, KeyframeAnimations.m_253186_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.25F, KeyframeAnimations.m_253186_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.375F, KeyframeAnimations.m_253186_(-2.5F, 0F, 0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.4583F, KeyframeAnimations.m_253186_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232230_))).
            m_232279_("chest", new AnimationChannel(AnimationChannel.Targets.f_232250_,
                    new Keyframe(0.1667F, KeyframeAnimations.m_253126_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.25F, KeyframeAnimations.m_253126_(0F, 1F, 0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.375F, KeyframeAnimations.m_253126_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232230_))).
            m_232279_("chest", new AnimationChannel(AnimationChannel.Targets.f_232252_,
                    new Keyframe(0F, KeyframeAnimations.m_253004_(1D, 1D, 1D), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.1667F, KeyframeAnimations.m_253004_(1D, 0.7F, 1D), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.25F, KeyframeAnimations.m_253004_(1D, 1D, 1D), AnimationChannel.Interpolations.f_232230_))).
            m_232279_("lid", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0F, KeyframeAnimations.m_253186_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.1667F, KeyframeAnimations.m_253186_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.375F, KeyframeAnimations.m_253186_(-107.5F, 0F, 0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.5F, KeyframeAnimations.m_253186_(-95F, 0F, 0F), AnimationChannel.Interpolations.f_232230_))).m_232282_();
    /**
     * looted only holds the lid at -95 in its first component, the value open ends on, so
     * following open with looted leaves the lid unmoved; both keyframes are equal, so nothing
     * moves during the cycle.
     */
    public static final AnimationDefinition looted = AnimationDefinition.Builder.m_232275_(0.5F).m_232274_().
            m_232279_("lid", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0F, KeyframeAnimations.m_253186_(-95F, 0F, 0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.5F, KeyframeAnimations.m_253186_(-95F, 0F, 0F), AnimationChannel.Interpolations.f_232230_))).m_232282_();
    /**
     * death first brings the lid from -95 to 0 by 0.125. The chest's f_232252_ keyframes, all
     * f_232229_, dip the second component to 0.8 at 0.1667, recover by 0.2083, hold until 0.375,
     * then shrink all three components to 0 at 0.5833. The chest's single f_232251_ keyframe keeps
     * those values at zero for the whole run.
     */
    public static final AnimationDefinition death = AnimationDefinition.Builder.m_232275_(0.5833F).
            m_232279_("chest", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0F, KeyframeAnimations.m_253186_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232230_))).
            m_232279_("chest", new AnimationChannel(AnimationChannel.Targets.f_232252_,
                    new Keyframe(0.125F, KeyframeAnimations.m_253004_(1D, 1D, 1D), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.1667F, KeyframeAnimations.m_253004_(1D, 0.8F, 1D), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.2083F, KeyframeAnimations.m_253004_(1D, 1D, 1D), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.375F, KeyframeAnimations.m_253004_(1D, 1D, 1D), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.5833F, KeyframeAnimations.m_253004_(0D, 0D, 0D), AnimationChannel.Interpolations.f_232229_))).
            m_232279_("lid", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0F, KeyframeAnimations.m_253186_(-95F, 0F, 0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.125F, KeyframeAnimations.m_253186_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232230_))).m_232282_();
}
