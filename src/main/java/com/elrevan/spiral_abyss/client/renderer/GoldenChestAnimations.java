/*
 * Defines five keyframed animations, spawn, idle, open, death and looted, each built once when the
 * class loads and shared as a static constant. ExperienceChestModel passes spawn, idle and open to
 * its base.
 */
package com.elrevan.spiral_abyss.client.renderer;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Every channel here targets a part named "chest" or "lid", so any model using these animations
 * must name its parts that way, as ExperienceChestModel does.
 */
public final class GoldenChestAnimations {
    /**
     * The last f_232251_ and f_232250_ keyframes fall at 0.5417, the value given to the builder.
     * The f_232252_ channel rises from (0, 0, 0) to (1, 1, 1) by 0.25. The f_232250_ channel holds
     * y at 7 until 0.25, falls to about 1.1 by 0.4167 and reaches 0 at the end. Meanwhile the
     * f_232251_ channel's z swings through -5, -6 and 6, then back to 0.
     */
    public static final AnimationDefinition spawn = AnimationDefinition.Builder.m_232275_(0.5417F)
	.m_232279_("chest", new AnimationChannel(AnimationChannel.Targets.f_232251_,
	new Keyframe(0.0F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.25F, KeyframeAnimations.m_253186_(0.0F, 0.0F, -5.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.375F, KeyframeAnimations.m_253186_(0.0F, 0.0F, -6.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.4583F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 6.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.5417F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_)
	))
	.m_232279_("chest", new AnimationChannel(AnimationChannel.Targets.f_232250_,
	new Keyframe(0.0F, KeyframeAnimations.m_253126_(0.0F, 7.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.25F, KeyframeAnimations.m_253126_(0.0F, 7.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.375F, KeyframeAnimations.m_253126_(-0.0959F, 1.0958F, 0.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.4167F, KeyframeAnimations.m_253126_(-0.1F, 1.1F, 0.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.4583F, KeyframeAnimations.m_253126_(-0.1063F, 0.9964F, 0.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.5417F, KeyframeAnimations.m_253126_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_)
	))
	.m_232279_("chest", new AnimationChannel(AnimationChannel.Targets.f_232252_,
	new Keyframe(0.0F, KeyframeAnimations.m_253004_(0.0D, 0.0D, 0.0D), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.25F, KeyframeAnimations.m_253004_(1.0D, 1.0D, 1.0D), AnimationChannel.Interpolations.f_232230_)
	))
	.m_232282_();

	/**
	 * The builder is given 1.25 and calls m_232274_, as looted's does, yet every keyframe sits at
	 * or before 0.5417. The z value goes -5, 6.5, -5, 6.5 at 0.0833, 0.2083, 0.3333 and 0.4583,
	 * and y stays at 1 over that stretch. Both return to 0 at 0.5417, and no keyframe follows
	 * before 1.25. Only the first keyframe of each channel uses f_232229_.
	 */
	public static final AnimationDefinition idle = AnimationDefinition.Builder.m_232275_(1.25F).m_232274_()
	.m_232279_("chest", new AnimationChannel(AnimationChannel.Targets.f_232251_,
	new Keyframe(0.0F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232229_),
	new Keyframe(0.0833F, KeyframeAnimations.m_253186_(0.0F, 0.0F, -5.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.2083F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 6.5F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.3333F, KeyframeAnimations.m_253186_(0.0F, 0.0F, -5.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.4583F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 6.5F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.5417F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_)
	))
	.m_232279_("chest", new AnimationChannel(AnimationChannel.Targets.f_232250_,
	new Keyframe(0.0F, KeyframeAnimations.m_253126_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232229_),
	new Keyframe(0.0833F, KeyframeAnimations.m_253126_(0.0F, 1.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.2083F, KeyframeAnimations.m_253126_(0.0F, 1.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.3333F, KeyframeAnimations.m_253126_(0.0F, 1.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.4583F, KeyframeAnimations.m_253126_(0.0F, 1.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.5417F, KeyframeAnimations.m_253126_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_)
	))
	.m_232282_();

	/**
	 * Open ends with "lid" at (-95, 0, 0) after reaching -107.5 at 0.375, having held the lid at 0
	 * until 0.1667. The chest's f_232252_ channel dips to y 0.7 at 0.1667 and is back to 1 by
	 * 0.25. Death starts the lid at the same -95 and looted holds it there, so a change to this
	 * final value needs the same change in both.
	 */
	public static final AnimationDefinition open = AnimationDefinition.Builder.m_232275_(0.5F)
	.m_232279_("chest", new AnimationChannel(AnimationChannel.Targets.f_232251_,
	new Keyframe(0.0F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.25F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.375F, KeyframeAnimations.m_253186_(-2.5F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.4583F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_)
	))
	.m_232279_("chest", new AnimationChannel(AnimationChannel.Targets.f_232250_,
	new Keyframe(0.1667F, KeyframeAnimations.m_253126_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.25F, KeyframeAnimations.m_253126_(0.0F, 1.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.375F, KeyframeAnimations.m_253126_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_)
	))
	.m_232279_("chest", new AnimationChannel(AnimationChannel.Targets.f_232252_,
	new Keyframe(0.0F, KeyframeAnimations.m_253004_(1.0D, 1.0D, 1.0D), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.1667F, KeyframeAnimations.m_253004_(1.0D, 0.7F, 1.0D), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.25F, KeyframeAnimations.m_253004_(1.0D, 1.0D, 1.0D), AnimationChannel.Interpolations.f_232230_)
	))
	.m_232279_("lid", new AnimationChannel(AnimationChannel.Targets.f_232251_,
	new Keyframe(0.0F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.1667F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.375F, KeyframeAnimations.m_253186_(-107.5F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.5F, KeyframeAnimations.m_253186_(-95.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_)
	))
	.m_232282_();

	/**
	 * Death brings the lid from -95 back to 0 by 0.125. It gives the chest's f_232252_ channel a
	 * dip to y 0.8 between 0.125 and 0.2083, holds (1, 1, 1) until 0.375, then takes all three to
	 * 0 at 0.5833, the builder's value. Every keyframe of that channel uses f_232229_, and the
	 * single f_232251_ keyframe keeps the chest at zero.
	 */
	public static final AnimationDefinition death = AnimationDefinition.Builder.m_232275_(0.5833F)
	.m_232279_("chest", new AnimationChannel(AnimationChannel.Targets.f_232251_,
	new Keyframe(0.0F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_)
	))
	.m_232279_("chest", new AnimationChannel(AnimationChannel.Targets.f_232252_,
	new Keyframe(0.125F, KeyframeAnimations.m_253004_(1.0D, 1.0D, 1.0D), AnimationChannel.Interpolations.f_232229_),
	new Keyframe(0.1667F, KeyframeAnimations.m_253004_(1.0D, 0.8F, 1.0D), AnimationChannel.Interpolations.f_232229_),
	new Keyframe(0.2083F, KeyframeAnimations.m_253004_(1.0D, 1.0D, 1.0D), AnimationChannel.Interpolations.f_232229_),
	new Keyframe(0.375F, KeyframeAnimations.m_253004_(1.0D, 1.0D, 1.0D), AnimationChannel.Interpolations.f_232229_),
	new Keyframe(0.5833F, KeyframeAnimations.m_253004_(0.0D, 0.0D, 0.0D), AnimationChannel.Interpolations.f_232229_)
	))
	.m_232279_("lid", new AnimationChannel(AnimationChannel.Targets.f_232251_,
	new Keyframe(0.0F, KeyframeAnimations.m_253186_(-95.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.125F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_)
	))
	.m_232282_();

	/**
	 * Looted holds "lid" at (-95, 0, 0) from 0 to 0.5, with the builder's m_232274_ call, matching
	 * where open leaves the lid. It has no "chest" channel.
	 */
	public static final AnimationDefinition looted = AnimationDefinition.Builder.m_232275_(0.5F).m_232274_()
	.m_232279_("lid", new AnimationChannel(AnimationChannel.Targets.f_232251_,
	new Keyframe(0.0F, KeyframeAnimations.m_253186_(-95.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
	new Keyframe(0.5F, KeyframeAnimations.m_253186_(-95.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_)
	))
	.m_232282_();

}
