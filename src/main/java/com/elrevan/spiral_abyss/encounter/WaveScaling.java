/*
 * Rescales a spawned mob's max health and records a damage multiplier in its persistent data,
 * either from endless-wave formulas or from per-floor scaling plans. Both paths first reset the
 * health modifier with this UUID to a zero value and read the attribute value as the baseline,
 * then replace it with a MULTIPLY_TOTAL amount of target / baseline - 1 so the result equals the
 * target. The mob is then healed to its new maximum, and the damage multiplier is stored under
 * WaveSpawner.DAMAGE_TAG.
 */
package com.elrevan.spiral_abyss.encounter;

import com.elrevan.spiral_abyss.encounter.data.MobCatalog;
import com.elrevan.spiral_abyss.encounter.data.MobCategory;
import com.elrevan.spiral_abyss.encounter.data.MobScaling;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class WaveScaling {
    public static final String HEALTH_DAMAGE_RATIO_TAG = "spiral_abyss_health_damage_ratio";
    /**
     * A fixed UUID makes each call replace the earlier modifier instead of stacking a second one.
     */
    public static final UUID HEALTH_MODIFIER = UUID.fromString("2fce3415-4a70-4976-a728-98234fdac4e3");

    private WaveScaling() {}

    public static void applyEndless(Mob mob, int wave, MobCategory category, double partyScale) {
        AttributeInstance health = mob.m_21051_(Attributes.f_22276_);
        if (health != null) {
            health.m_22120_(HEALTH_MODIFIER);
            health.m_22125_(new AttributeModifier(HEALTH_MODIFIER, "Spiral Abyss health", 0D, AttributeModifier.Operation.MULTIPLY_TOTAL));
            double initial = health.m_22135_();
            // Bosses get an absolute health from bossHealth, others baseline times mobScale, both
            // multiplied by partyScale; e.g. baseline 20, mobScale 1.5, partyScale 2 gives target
            // 60 and modifier 60 / 20 - 1 = 2, so 20 * (1 + 2) = 60.
            double target = (category == MobCategory.BOSS ? EndlessWaves.bossHealth(wave) : initial * EndlessWaves.mobScale(wave)) * partyScale;
            health.m_22120_(HEALTH_MODIFIER);
            // With a zero baseline or a non-finite target no modifier is added and the mob keeps
            // its unscaled health.
            if (initial > 0D && Double.isFinite(target)) {
                health.m_22125_(new AttributeModifier(HEALTH_MODIFIER, "Spiral Abyss health", target / initial - 1D, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
            // The endless path clears the ratio tag whenever the health attribute exists; apply
            // below clears it only when a modifier is actually added.
            mob.getPersistentData().m_128473_(HEALTH_DAMAGE_RATIO_TAG);
        }
        mob.m_21153_(mob.m_21233_());
        // The damage multiplier uses mobScale for every category, bosses included.
        mob.getPersistentData().m_128347_(WaveSpawner.DAMAGE_TAG, EndlessWaves.mobScale(wave) * partyScale);
    }

    public static void apply(Mob mob, int floor, MobCategory category, ResourceLocation mobId, double partyScale, MobCatalog.ScalingSnapshot plans) {
        MobScaling.Floor scaling = plans.at(category, mobId, floor);
        AttributeInstance health = mob.m_21051_(Attributes.f_22276_);
        if (health != null) {
            health.m_22120_(HEALTH_MODIFIER);
            health.m_22125_(new AttributeModifier(HEALTH_MODIFIER, "Spiral Abyss health", 0D, AttributeModifier.Operation.MULTIPLY_TOTAL));
            double initial = health.m_22135_();
            // An absolute plan uses its value as the health itself, otherwise as a factor; e.g.
            // absolute 300 with partyScale 1.5 gives 450.
            double nativeTarget = (scaling.health().absolute()
                    ? scaling.health().value()
                    : initial * scaling.health().value()) * partyScale;
            health.m_22120_(HEALTH_MODIFIER);
            // A non-positive target is also rejected here, leaving health unscaled.
            if (initial > 0D && Double.isFinite(nativeTarget) && nativeTarget > 0D) {
                health.m_22125_(new AttributeModifier(HEALTH_MODIFIER, "Spiral Abyss health",
                        nativeTarget / initial - 1D, AttributeModifier.Operation.MULTIPLY_TOTAL));
                mob.getPersistentData().m_128473_(HEALTH_DAMAGE_RATIO_TAG);
            }
        }
        mob.m_21153_(mob.m_21233_());
        mob.getPersistentData().m_128347_(WaveSpawner.DAMAGE_TAG, scaling.damage() * partyScale);
    }
}
