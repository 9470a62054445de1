/*
 * Passes every ServerPlayer.awardKillScore call to BossProgress.recordKill, with the player and
 * the killed entity, before vanilla scoring runs and without cancelling it. Whether the kill
 * counts is decided inside recordKill; the score and damage source are not used here.
 */
package com.elrevan.spiral_abyss.mixin;

import com.elrevan.spiral_abyss.world.BossProgress;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class BossProgressMixin
{
    @Inject(method = "awardKillScore", at = @At("HEAD"))
    private void spiralAbyss$bossVictory(Entity killed, int score, DamageSource source, CallbackInfo callback)
    {
        BossProgress.recordKill((ServerPlayer) (Object) this, killed);
    }
}
