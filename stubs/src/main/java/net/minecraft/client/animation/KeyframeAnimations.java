// Stand-in for Minecraft's KeyframeAnimations (host API): only what spiral_abyss calls.
package net.minecraft.client.animation;

import net.minecraft.client.model.HierarchicalModel;
import org.joml.Vector3f;

public class KeyframeAnimations {
    public static void m_232319_(HierarchicalModel<?> model, AnimationDefinition definition, long elapsedMillis,
            float scale, Vector3f cache) {
        float seconds = elapsedMillis / 1000.0F;
        if (definition.f_232256_()) seconds %= definition.f_232255_();
        float time = seconds;
        definition.boneAnimations().forEach((bone, channels) -> model.descendant(bone).ifPresent(part -> {
            for (AnimationChannel channel : channels) {
                Keyframe[] keyframes = channel.keyframes();
                int current = 0;
                while (current + 1 < keyframes.length && keyframes[current + 1].timestamp() < time) current++;
                int next = Math.min(keyframes.length - 1, current + 1);
                float span = keyframes[next].timestamp() - keyframes[current].timestamp();
                float alpha = next != current && span > 0
                        ? Math.max(0, Math.min(1, (time - keyframes[current].timestamp()) / span)) : 0;
                keyframes[next].interpolation().apply(cache, alpha, keyframes, current, next, scale);
                channel.target().apply(part, cache);
            }
        }));
    }

    public static Vector3f m_253126_(float x, float y, float z) {
        return new Vector3f(x, -y, z);
    }

    public static Vector3f m_253186_(float x, float y, float z) {
        return new Vector3f((float) Math.toRadians(x), (float) Math.toRadians(y), (float) Math.toRadians(z));
    }

    public static Vector3f m_253004_(double x, double y, double z) {
        return new Vector3f((float) (x - 1), (float) (y - 1), (float) (z - 1));
    }
}
