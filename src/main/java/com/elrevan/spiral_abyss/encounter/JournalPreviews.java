/*
 * Builds up to four boss banner entries for the journal from floor 5 wave 3 and floor 6 waves 2
 * and 3, using the party's current cycle lineup for each wave. Each entry carries only the rare,
 * non-table rewards linked to that boss, found by previewing with empty base rewards, so floor
 * rewards never mix in.
 */
package com.elrevan.spiral_abyss.encounter;

import com.mojang.logging.LogUtils;
import com.elrevan.spiral_abyss.encounter.data.FloorCatalog;
import com.elrevan.spiral_abyss.encounter.data.FloorDefinition;
import com.elrevan.spiral_abyss.encounter.data.MobCategory;
import com.elrevan.spiral_abyss.network.AbyssNetwork;
import com.elrevan.spiral_abyss.world.AbyssParties;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

public final class JournalPreviews {
    private JournalPreviews() {}

    public static List<AbyssNetwork.BannerBoss> bosses(ServerPlayer player) {
        AbyssParties parties = AbyssParties.get(player.f_8924_);
        RewardPreviews rewards = new RewardPreviews(player.f_8924_);
        FloorDefinition.Rewards noBaseRewards = new FloorDefinition.Rewards(List.of(), 0, 0);
        List<AbyssNetwork.BannerBoss> result = new ArrayList<>();
        for (int floor = 5; floor <= 6; floor++) {
            FloorDefinition definition = FloorCatalog.snapshot().floors().get(floor);
            if (definition == null) continue;
            for (int wave = floor == 5 ? 3 : 2; wave <= 3; wave++) {
                // Skips waves that this floor's definition does not have.
                if (definition.waves().size() < wave) continue;
                try {
                    for (FloorDefinition.Enemy enemy : parties.cycleLineup(floor, wave, definition.waves().get(wave - 1))) {
                        // An enemy with no category is treated as a boss.
                        if (enemy.category() != null && enemy.category() != MobCategory.BOSS) continue;
                        List<AbyssNetwork.RewardPreview> linked = rewards.floor(noBaseRewards, Set.of(enemy.id()))
                                .stream().filter(reward -> reward.rare() && !reward.table()).toList();
                        // Adds one banner per copy of the enemy and stops at four in total.
                        for (int copy = 0; copy < enemy.count() && result.size() < 4; copy++)
                            result.add(new AbyssNetwork.BannerBoss(floor, wave, enemy.id(), linked));
                    }
                } catch (IllegalArgumentException ex) {
                    // A wave whose lineup cannot be built is logged and skipped, and the other
                    // waves are still previewed.
                    LogUtils.getLogger().warn(
                            "Cannot preview Abyss journal floor {} wave {}: {}", floor, wave, ex.getMessage());
                }
            }
        }
        return List.copyOf(result);
    }
}
