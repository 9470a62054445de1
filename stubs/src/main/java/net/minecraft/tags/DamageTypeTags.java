// Stand-in for Minecraft's DamageTypeTags (host API): only what spiral_abyss calls.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Only three of Minecraft's damage type tags exist in this stub.
 */
public final class DamageTypeTags {
    private static final ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.createRegistryKey(new ResourceLocation("damage_type"));
    public static final TagKey<DamageType> f_268415_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("is_explosion"));
    public static final TagKey<DamageType> f_268524_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("is_projectile"));
    public static final TagKey<DamageType> f_268745_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("is_fire"));

    private DamageTypeTags() {}
}
