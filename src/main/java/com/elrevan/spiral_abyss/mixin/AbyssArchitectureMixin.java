/*
 * Forwards every chunk block change to AbyssArchitectureRepair once LevelChunk.setBlockState has
 * finished.
 */
package com.elrevan.spiral_abyss.mixin;

import com.elrevan.spiral_abyss.event.AbyssArchitectureRepair;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LevelChunk.class)
public abstract class AbyssArchitectureMixin {

    @Inject(method = "setBlockState", at = @At("RETURN"))
    private void spiral_abyss$queueRepair(BlockPos pos, BlockState state, boolean moved, CallbackInfoReturnable<BlockState> info) {
        // Passes the chunk's m_62953_() value, the position, the state setBlockState returned and
        // the requested state. Hooking at RETURN means the change is already applied when the
        // repair code sees it.
        AbyssArchitectureRepair.removed(((LevelChunk)(Object) this).m_62953_(), pos, info.getReturnValue(), state);
    }
}
