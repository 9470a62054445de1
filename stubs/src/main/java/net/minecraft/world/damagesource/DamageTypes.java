// Stand-in for Minecraft's DamageTypes (host API): only what spiral_abyss calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * This stub is a class, but Minecraft's DamageTypes is an interface, and the stub has keys for
 * only some of its damage types.
 */
public class DamageTypes {
    public static final ResourceKey<DamageType> f_268440_ = key("thorns");
    public static final ResourceKey<DamageType> f_268493_ = key("magic");
    public static final ResourceKey<DamageType> f_268515_ = key("wither");
    public static final ResourceKey<DamageType> f_268724_ = key("fell_out_of_world");
    public static final ResourceKey<DamageType> f_286979_ = key("generic_kill");
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> ARROW = key("arrow");
    public static final ResourceKey<DamageType> EXPLOSION = key("explosion");
    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire");
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire");

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ResourceKey<DamageType> key(String id) {
        return ResourceKey.m_135785_((ResourceKey) Registries.f_256858_, ResourceLocation.fromNamespaceAndPath("minecraft", id));
    }
}
