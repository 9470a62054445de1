/*
 * Rejects the teleport command whenever the abyss is involved. Before performTeleport runs, it
 * compares AbyssDimension.LEVEL with the target's current level, the destination, and the level of
 * the command source's m_81373_() entity. A match throws a CommandSyntaxException with the
 * translatable key message.spiral_abyss.teleport_blocked, which aborts the command before anything
 * moves.
 */
package com.elrevan.spiral_abyss.mixin;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.elrevan.spiral_abyss.world.AbyssDimension;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.TeleportCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TeleportCommand.class)
public abstract class AbyssTeleportCommandMixin
{
    @Inject(method = "performTeleport", at = @At("HEAD"))
    private static void spiralAbyss$blockTeleport(CommandSourceStack source, Entity target, ServerLevel destination,
            double x, double y, double z, Set<RelativeMovement> movement, float yRot, float xRot,
            @Coerce Object anchor, CallbackInfo callback) throws CommandSyntaxException
    {
        Level sourceLevel = target.m_9236_();
        // && binds tighter than ||, so the source-entity check runs only when m_81373_() is
        // non-null; a source without an entity skips that check instead of throwing a
        // NullPointerException.
        boolean involvesAbyss = sourceLevel.m_46472_().equals(AbyssDimension.LEVEL)
                || destination.m_46472_().equals(AbyssDimension.LEVEL)
                || source.m_81373_() != null && source.m_81373_().m_9236_().m_46472_().equals(AbyssDimension.LEVEL);
        if (involvesAbyss)
        {
            throw new SimpleCommandExceptionType(Component.m_237115_("message.spiral_abyss.teleport_blocked")).create();
        }
    }
}
