// Stand-in for Forge's FillBucketEvent (host API): only what spiral_abyss calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class FillBucketEvent extends PlayerEvent {
    public FillBucketEvent(Player player) {
        super(player);
    }
}
