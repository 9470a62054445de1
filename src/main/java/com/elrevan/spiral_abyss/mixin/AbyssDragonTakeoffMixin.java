/*
 * During takeoff, managed dragons treat the x and z that vanilla passes to findClosestNode as
 * offsets from m_287165_(), and ignore the given y in favour of the origin height plus 40. Other
 * dragons call findClosestNode unchanged.
 */
package com.elrevan.spiral_abyss.mixin;

import com.elrevan.spiral_abyss.encounter.DragonArena;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.DragonTakeoffPhase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(DragonTakeoffPhase.class)
public abstract class AbyssDragonTakeoffMixin {
    @Redirect(method = "findNewTarget",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/boss/enderdragon/EnderDragon;findClosestNode(DDD)I"))
    private int spiralAbyss$localTakeoff(EnderDragon dragon, double x, double y, double z) {
        if (!DragonArena.managed(dragon)) {
            return dragon.m_31170_(x, y, z);
        }
        BlockPos origin = dragon.m_287165_();
        // Example: origin (100, 64, -20) with arguments (5, 80, -3) queries the point (105, 104,
        // -23).
        return dragon.m_31170_(origin.m_123341_() + x, origin.m_123342_() + 40,
                origin.m_123343_() + z);
    }
}
