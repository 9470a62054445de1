// Stand-in for Minecraft's Keyframe (host API): only what spiral_abyss calls.
package net.minecraft.client.animation;

import org.joml.Vector3f;

public record Keyframe(float timestamp, Vector3f target, AnimationChannel.Interpolation interpolation) {
}
