/*
 * Loot chest of tier 2. All behaviour comes from LootChestEntity.
 */
package com.elrevan.spiral_abyss.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public final class IronChestEntity extends LootChestEntity {
    public IronChestEntity(EntityType<? extends Mob> type, Level level) { super(type, level, 2); }
}
