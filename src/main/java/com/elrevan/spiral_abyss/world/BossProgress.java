package com.elrevan.spiral_abyss.world;

import com.elrevan.spiral_abyss.encounter.data.MobCatalog;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Which catalog bosses a player has defeated outside the Abyss. The ids are kept under
 * PlayerPersisted, so the record stays with the player through death and dimension changes.
 */
public final class BossProgress {
    /**
     * A compound under PlayerPersisted holding true for each defeated boss id.
     */
    private static final String DEFEATED = "spiral_abyss_defeated_bosses";

    private BossProgress() {}

    /**
     * Only catalog bosses count, and only when killed outside the Abyss: a win inside it must not
     * lift AbyssRejection.
     */
    public static void recordKill(ServerPlayer player, Entity killed) {
        if (killed.m_9236_().m_46472_().equals(AbyssDimension.LEVEL)) {
            return;
        }
        ResourceLocation id = EntityType.m_20613_(killed.m_6095_());
        if (!MobCatalog.isBoss(id) || hasDefeated(player, id)) {
            return;
        }
        // Written back so a freshly created compound ends up attached to the persistent data.
        var persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        var defeated = persisted.m_128469_(DEFEATED);
        defeated.m_128379_(id.toString(), true);
        persisted.m_128365_(DEFEATED, defeated);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }

    public static boolean hasDefeated(ServerPlayer player, ResourceLocation boss) {
        return player.getPersistentData().m_128469_("PlayerPersisted").m_128469_(DEFEATED)
                .m_128471_(boss.toString());
    }
}
