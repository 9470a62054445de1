/*
 * Maintains fallback boss bars for wave bosses, one per living mob flagged
 * "spiral_abyss_wave_boss" once it has been seen for 5 consecutive ticks. A bar is shown only to
 * listed players who do not already see another registered bar. Two static weak sets are shared
 * across instances: one tracks bars announced through registered(), the other the fallbacks made
 * here, so hasOtherBar can ignore these fallbacks. Each tick also updates the name and progress,
 * drops players who left the list, and removes bars of bosses no longer active.
 */
package com.elrevan.spiral_abyss.encounter;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Mob;

public final class BossHealthBars {
    /**
     * Weakly keyed sets, so an entry disappears once nothing else references the bar.
     */
    private static final Set<ServerBossEvent> REGISTERED =
            Collections.newSetFromMap(new WeakHashMap<>());
    private static final Set<ServerBossEvent> FALLBACKS =
            Collections.newSetFromMap(new WeakHashMap<>());
    private final Map<UUID, ServerBossEvent> bars = new HashMap<>();
    /**
     * Counts consecutive ticks each boss was seen alive; a boss that drops out for one tick starts
     * again at 1.
     */
    private final Map<UUID, Integer> ages = new HashMap<>();
    public static void registered(ServerBossEvent bar) { REGISTERED.add(bar); }
    public void tick(List<Mob> enemies, List<ServerPlayer> players) {
        Set<UUID> active = new HashSet<>();
        for (Mob mob : enemies) {
            if (!mob.getPersistentData().m_128471_("spiral_abyss_wave_boss") || !mob.m_6084_()) continue;
            UUID id = mob.m_20148_();
            active.add(id); int age = ages.merge(id, 1, Integer::sum);
            // Age reaches 5 on the fifth consecutive tick, and only then can a bar appear.
            if (age < 5) continue;
            ServerBossEvent event = bars.get(id);
            for (ServerPlayer player : players) {
                // A player who already sees another bar is removed from this fallback, so they
                // never see two bars.
                if (hasOtherBar(player)) { if (event != null) event.m_6539_(player); continue; }
                // The bar is created lazily, only when at least one player needs it.
                if (event == null) { event = new ServerBossEvent(mob.m_5446_(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS); FALLBACKS.add(event); bars.put(id, event); }
                event.m_6543_(player);
            }
            if (event != null) {
                event.m_6456_(mob.m_5446_());
                // Progress is clamped to 0..1. Health 30 of max 40 gives 0.75, and health above
                // max clamps to 1.
                event.m_142711_(Math.max(0, Math.min(1, mob.m_21223_() / mob.m_21233_())));
                // Iterates over a copy because players are removed from the same set during the
                // loop.
                for (ServerPlayer player : List.copyOf(event.m_8324_()))
                    if (!players.contains(player)) event.m_6539_(player);
            }
        }
        ages.keySet().removeIf(id -> !active.contains(id));
        // A bar whose boss was not active this tick gets m_7706_ before it is dropped from the
        // map.
        bars.entrySet().removeIf(entry -> { if (active.contains(entry.getKey())) return false; entry.getValue().m_7706_(); return true; });
    }
    /**
     * Must be called when the encounter ends, so no player is left holding a fallback bar.
     */
    public void clear() { bars.values().forEach(ServerBossEvent::m_7706_); bars.clear(); ages.clear(); }
    private static boolean hasOtherBar(ServerPlayer player) {
        for (ServerBossEvent event : REGISTERED)
            if (!FALLBACKS.contains(event) && event.m_8324_().contains(player)) return true;
        return false;
    }
}
