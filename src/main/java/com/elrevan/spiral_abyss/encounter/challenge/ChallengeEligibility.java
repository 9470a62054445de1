/*
 * Tests whether a challenge can be met in every wave of a floor. Only MOB_BURNING and MOB_EFFECT
 * challenges are checked. In each wave, the count of susceptible enemies must reach the
 * challenge's required count for that wave's total. Burning susceptibility comes from the entity
 * type. Effect susceptibility comes from a probe entity created once per type id and cached in
 * probes, so repeated tests reuse it.
 */
package com.elrevan.spiral_abyss.encounter.challenge;

import com.mojang.logging.LogUtils;
import com.elrevan.spiral_abyss.encounter.data.FloorDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/** Floor-specific challenge filtering against the enemies of each wave. */
public final class ChallengeEligibility implements Predicate<Challenge> {
    private final ServerLevel level;
    private final List<List<FloorDefinition.Enemy>> waves;
    private final Map<ResourceLocation, Optional<LivingEntity>> probes = new HashMap<>();

    public ChallengeEligibility(ServerLevel level, List<List<FloorDefinition.Enemy>> waves) {
        this.level = level;
        this.waves = waves.stream().map(List::copyOf).toList();
    }

    @Override
    public boolean test(Challenge challenge) {
        if (challenge.type() != Challenge.Type.MOB_BURNING && challenge.type() != Challenge.Type.MOB_EFFECT) {
            return true;
        }
        for (var wave : waves) {
            int total = wave.stream().mapToInt(FloorDefinition.Enemy::count).sum();
            int eligible = wave.stream()
                    .filter(enemy -> susceptible(enemy.id(), challenge))
                    .mapToInt(FloorDefinition.Enemy::count)
                    .sum();
            // Example: a wave with 4 enemies of a susceptible type and 6 of another has total 10.
            // If requiredCount(10) is 5, only 4 are eligible and the challenge is rejected.
            if (eligible < challenge.requiredCount(total)) return false;
        }
        return true;
    }

    private boolean susceptible(ResourceLocation id, Challenge challenge) {
        var type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) return false;
        // Burning eligibility is the negation of the type's m_20672_, with no probe needed.
        if (challenge.type() == Challenge.Type.MOB_BURNING) return !type.m_20672_();

        // A type that cannot be built, is not a LivingEntity or throws on creation caches an empty
        // probe and is never eligible.
        var probe = probes.computeIfAbsent(id, ignored -> {
            try {
                var entity = type.m_20615_(level);
                return entity instanceof LivingEntity living ? Optional.of(living) : Optional.empty();
            } catch (RuntimeException failure) {
                LogUtils.getLogger().warn("Cannot check Abyss effect susceptibility for {}", id, failure);
                return Optional.empty();
            }
        });
        if (probe.isEmpty()) return false;
        // Every effect id must resolve and pass m_7301_ on the probe with a 200-tick instance; a
        // thrown exception counts as not susceptible.
        try {
            return challenge.ids().stream().allMatch(effectId -> {
                var effect = ForgeRegistries.MOB_EFFECTS.getValue(effectId);
                return effect != null && probe.get().m_7301_(
                        new MobEffectInstance(effect, 200));
            });
        } catch (RuntimeException exception) {
            return false;
        }
    }
}
