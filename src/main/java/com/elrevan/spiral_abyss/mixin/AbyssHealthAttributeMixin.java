/*
 * Replaces the sanitizeValue call inside AttributeInstance.calculateValue so that, for
 * Attributes.f_22276_ on an instance carrying WaveScaling.HEALTH_MODIFIER, a finite computed value
 * above 1024 survives sanitizing.
 */
package com.elrevan.spiral_abyss.mixin;

import com.elrevan.spiral_abyss.encounter.WaveScaling;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(AttributeInstance.class)
public abstract class AbyssHealthAttributeMixin
{
    @Redirect(method = "calculateValue", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/ai/attributes/Attribute;sanitizeValue(D)D"))
    private double spiralAbyss$scaledHealth(Attribute attribute, double value)
    {
        double sanitized = attribute.m_6740_(value);
        if (attribute == Attributes.f_22276_
                && Double.isFinite(value)
                && value > 1024.0D
                && ((AttributeInstance) (Object) this).m_22111_(WaveScaling.HEALTH_MODIFIER) != null)
        {
            // The result is capped at Float.MAX_VALUE. For example, a computed 5000 that sanitizes
            // to 1024 returns 5000, while NaN and infinite values were excluded above and keep the
            // sanitized result.
            return Math.max(sanitized, Math.min(Float.MAX_VALUE, value));
        }
        return sanitized;
    }
}
