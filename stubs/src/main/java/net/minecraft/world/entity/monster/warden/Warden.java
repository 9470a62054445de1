// Stand-in for Minecraft's Warden (host API): only what spiral_abyss calls.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Warden extends Mob {
    /**
     * Nothing starts these states; Minecraft drives them from entity events.
     */
    public final AnimationState f_219312_ = new AnimationState();
    public final AnimationState f_219313_ = new AnimationState();

    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level);
    }
}
