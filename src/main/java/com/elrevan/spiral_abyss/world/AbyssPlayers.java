/*
 * Keeps the persistent per-player Abyss state as one SavedData. It holds a Profile per owner UUID,
 * the shared AbyssCycle, and two sets of arena slot numbers: slots holding a built arena and slots
 * built under an older layout. Profile is an inner class, so its setters and the m_77762_
 * callbacks handed to FloorProgress and ChestPayout all mark this one instance for saving. A slot
 * counts as placed while placedSlots holds it and its profile has no pending reset. m_7176_ and
 * load round-trip everything except a profile's slot, which comes back as -1.
 */
package com.elrevan.spiral_abyss.world;

import com.elrevan.spiral_abyss.encounter.ChestPayout;
import com.elrevan.spiral_abyss.encounter.FloorProgress;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

public final class AbyssPlayers extends SavedData {

    /**
     * Blocks between neighbouring arena centres on x and z; with 16 slots in a 4 × 4 grid, the
     * centres run from -767.5 to 768.5.
     */
    public static final int SPACING = 512;
    public static final int ARENA_SLOTS = 16;
    /**
     * Written on every save. If the stored value differs on load, the saved placed slots move into
     * legacySlots instead.
     */
    private static final int ARENA_LAYOUT_VERSION = 1;

    public final class Profile {
        public final UUID owner;
        /**
         * Holds -1 while the profile has no arena; bounds() throws for any value outside 0 to 15.
         */
        public int slot;
        public final FloorProgress progress;
        public UUID portal;
        public UUID followingHost;
        public boolean personalRun;
        public boolean cycleReturnRequired;
        public boolean endlessMode;
        public int endlessWave = 1;
        public int endlessCheckpoint = 0;
        public int endlessRewardedWave = 0;
        public ChestPayout endlessPayout = new ChestPayout(() -> m_77762_());

        public void setEndlessMode(boolean endlessMode) {
            this.endlessMode = endlessMode;
            m_77762_(); // 关键：数据变更后必须标记，否则服务器保存时不会持久化
        }

        public void saveEndlessWave(int wave) {
            // Waves are clamped to at least 1, the same floor load applies to the stored value.
            this.endlessWave = Math.max(1, wave);
            m_77762_();
        }

        public void saveEndlessCheckpoint(int wave) {
            this.endlessCheckpoint = Math.max(0, wave);
            m_77762_();
        }

        public void markEndlessRewarded(int wave) {
            // Never lowers the recorded wave: with 5 recorded, markEndlessRewarded(3) keeps 5.
            this.endlessRewardedWave = Math.max(endlessRewardedWave, wave);
            m_77762_();
        }

        /**
         * Saved as ResetArena. While it is set, placed() reports false even if placedSlots holds
         * the slot.
         */
        private boolean arenaResetRequested;

        private Profile(UUID owner, int slot, FloorProgress progress) {
            this.owner = owner;
            this.slot = slot;
            this.progress = progress;
        }

        /**
         * Column is slot % 4 and row is slot / 4, each shifted by -1.5 so the grid sits around the
         * origin. Slot 6 gives column 2 and row 1, so x = 0.5 × 512 + 0.5 = 256.5 and z = -0.5 ×
         * 512 + 0.5 = -255.5, at y 65.
         */
        public ArenaBounds bounds() {
            if (slot < 0 || slot >= ARENA_SLOTS) {
                throw new IllegalStateException("Profile has no active arena lease");
            }
            return new ArenaBounds(new Vec3(
                    (slot % 4 - 1.5D) * SPACING + 0.5D,
                    65.0D,
                    (slot / 4 - 1.5D) * SPACING + 0.5D));
        }

        public boolean placed() {
            return placedSlots.contains(slot) && !arenaResetRequested;
        }

        public boolean needsArenaReset() {
            return arenaResetRequested;
        }

        public void requestArenaReset() {
            arenaResetRequested = true;
            m_77762_();
        }

        /**
         * True for slots built under a different layout version; AbyssDimension then clears the
         * wider legacy box before rebuilding.
         */
        public boolean needsLegacyCleanup() {
            return legacySlots.contains(slot);
        }

        /**
         * Moves the slot from legacy to placed and drops any pending reset, so placed() turns
         * true.
         */
        public void markPlaced() {
            placedSlots.add(slot);
            legacySlots.remove(slot);
            arenaResetRequested = false;
            m_77762_();
        }
    }

    /**
     * Keyed by slot number, not owner, so the built state belongs to the grid position.
     */
    private final Set<Integer> placedSlots = new HashSet<>();
    private final Set<Integer> legacySlots = new HashSet<>();
    private final Map<UUID, Profile> profiles = new HashMap<>();
    private AbyssCycle cycle = new AbyssCycle();

    public AbyssCycle cycle() {
        return cycle;
    }

    /**
     * Administrative reset: clears run progress for all players and requests a reset of their arenas.
     */
    public void resetAllProgress() {
        // Each profile loses its run state, its endless values go back to their initial defaults,
        // and cycleReturnRequired is set. The slot and placedSlots stay untouched;
        // requestArenaReset makes placed() false instead.
        profiles.values().forEach(p -> {
            p.progress.reset();
            p.followingHost = null;
            p.personalRun = false;
            p.endlessMode = false;
            p.endlessWave = 1;
            p.endlessCheckpoint = 0;
            p.endlessRewardedWave = 0;
            p.endlessPayout = new ChestPayout(this::m_77762_);
            p.portal = null;
            p.cycleReturnRequired = true;
            p.requestArenaReset();
        });
        // Marks for saving even when there are no profiles.
        m_77762_();
    }

    /**
     * Stored on the level from m_129783_ under spiral_abyss_players, built by load when saved data
     * exists and by the no-argument constructor otherwise.
     */
    public static AbyssPlayers get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(AbyssPlayers::load, AbyssPlayers::new, "spiral_abyss_players");
    }

    public Profile profile(UUID owner) {
        // m_77762_ runs only when a new profile is created with slot -1; an existing one is
        // returned as is.
        return profiles.computeIfAbsent(owner, $ -> {
            m_77762_();
            return new Profile(owner, -1, new FloorProgress(this::m_77762_));
        });
    }

    public Collection<Profile> profiles() {
        // Returns an unmodifiable copy, so callers iterate a snapshot and cannot add or remove map
        // entries.
        return List.copyOf(profiles.values());
    }

    public static AbyssPlayers load(CompoundTag tag) {
        AbyssPlayers data = new AbyssPlayers();
        data.cycle = AbyssCycle.load(tag.m_128469_("Cycle"));
        // A layout version equal to ARENA_LAYOUT_VERSION keeps PlacedSlots as placed. Any other
        // value sends them to legacySlots for cleanup on the next rebuild.
        Set<Integer> destination = tag.m_128451_("ArenaLayoutVersion") == ARENA_LAYOUT_VERSION
                ? data.placedSlots : data.legacySlots;
        for (int slot : tag.m_128465_("PlacedSlots")) {
            // Slot numbers outside 0 to 15 are dropped here and in LegacySlots below.
            if (slot >= 0 && slot < ARENA_SLOTS) {
                destination.add(slot);
            }
        }
        for (int slot : tag.m_128465_("LegacySlots")) {
            if (slot >= 0 && slot < ARENA_SLOTS) {
                data.legacySlots.add(slot);
            }
        }
        for (Tag value : tag.m_128437_("Profiles", 10)) {
            CompoundTag nested = (CompoundTag) value;
            UUID owner = nested.m_128342_("Owner");
            // Slot is never saved, so every loaded profile starts at -1 with no arena.
            Profile profile = data.new Profile(owner, -1, FloorProgress.load(nested.m_128469_("Progress"), data::m_77762_));
            data.profiles.put(owner, profile);
            if (nested.m_128403_("Portal")) {
                profile.portal = nested.m_128342_("Portal");
            }
            if (nested.m_128403_("FollowingHost")) {
                profile.followingHost = nested.m_128342_("FollowingHost");
            }
            // Saves without a PersonalRun key fall back to true exactly when a FollowingHost was
            // stored.
            profile.personalRun = nested.m_128441_("PersonalRun")
                    ? nested.m_128471_("PersonalRun") : profile.followingHost != null;
            profile.arenaResetRequested = nested.m_128471_("ResetArena");
            profile.cycleReturnRequired = nested.m_128471_("CycleReturnRequired");
            profile.endlessMode = nested.m_128471_("EndlessMode");
            // Same floors as the setters, so no stored value leaves endlessWave below 1 or the
            // other two below 0.
            profile.endlessWave = Math.max(1, nested.m_128451_("EndlessWave"));
            profile.endlessCheckpoint = Math.max(0, nested.m_128451_("EndlessCheckpoint"));
            profile.endlessRewardedWave = Math.max(0, nested.m_128451_("EndlessRewardedWave"));
            profile.endlessPayout = ChestPayout.load(nested.m_128469_("EndlessPayout"), data::m_77762_);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128365_("Cycle", cycle.save());
        tag.m_128405_("ArenaLayoutVersion", ARENA_LAYOUT_VERSION);
        tag.m_128385_("PlacedSlots", placedSlots.stream().mapToInt(Integer::intValue).toArray());
        tag.m_128385_("LegacySlots", legacySlots.stream().mapToInt(Integer::intValue).toArray());
        ListTag list = new ListTag();
        profiles.values().forEach(profile -> {
            CompoundTag nested = new CompoundTag();
            nested.m_128362_("Owner", profile.owner);
            nested.m_128379_("ResetArena", profile.arenaResetRequested);
            nested.m_128379_("CycleReturnRequired", profile.cycleReturnRequired);
            nested.m_128379_("EndlessMode", profile.endlessMode);
            nested.m_128405_("EndlessWave", profile.endlessWave);
            nested.m_128405_("EndlessCheckpoint", profile.endlessCheckpoint);
            nested.m_128405_("EndlessRewardedWave", profile.endlessRewardedWave);
            nested.m_128365_("EndlessPayout", profile.endlessPayout.save());
            if (profile.portal != null) {
                nested.m_128362_("Portal", profile.portal);
            }
            if (profile.followingHost != null) {
                nested.m_128362_("FollowingHost", profile.followingHost);
            }
            nested.m_128379_("PersonalRun", profile.personalRun);
            nested.m_128365_("Progress", profile.progress.save());
            list.add(nested);
        });
        tag.m_128365_("Profiles", list);
        return tag;
    }
}
