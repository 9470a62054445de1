/*
 * Overrides the client camera after each Camera.setup while PortalEntryAnimation.camera() supplies
 * a pose. It sets the shadowed f_90560_ flag to true, then replaces the position and the yaw and
 * pitch through the shadowed m_90581_ and m_90572_. Injecting at TAIL lets vanilla setup run
 * first, so these writes win for that frame; a null pose leaves the camera as vanilla set it.
 */
package com.elrevan.spiral_abyss.mixin;

import com.elrevan.spiral_abyss.client.portal.PortalEntryAnimation;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class PortalEntryCameraMixin
{
    @Shadow
    private boolean f_90560_;

    @Shadow
    protected abstract void m_90581_(Vec3 position);

    @Shadow
    protected abstract void m_90572_(float yRot, float xRot);

    @Inject(method = "setup", at = @At("TAIL"))
    private void spiralAbyss$entryCamera(BlockGetter level, Entity entity, boolean detached, boolean mirrored,
            float partialTick, CallbackInfo callback)
    {
        PortalEntryAnimation.CameraPose pose = PortalEntryAnimation.camera();
        if (pose == null)
        {
            return;
        }
        f_90560_ = true;
        m_90581_(pose.position());
        m_90572_(pose.yaw(), pose.pitch());
    }
}
