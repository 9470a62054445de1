/*
 * Defines the mod's network channel, its message records, and the hand-written encoders and
 * decoders that carry floor previews, encounter status, journal data and rare-reward notices
 * between server and client. register() binds each record to a fixed id and direction.
 * Client-bound handlers run only on the client dist and pass the decoded record to an overlay,
 * screen or animation. Server-bound handlers resolve the sender's AbyssParties and act on it.
 * Server code calls the static senders such as openFloors, which first builds per-floor previews
 * from the floor catalog and the player's progress; every reader consumes fields in the exact
 * order its writer emits them, and bounded makes oversized counts fail while decoding.
 */
package com.elrevan.spiral_abyss.network;

import com.mojang.logging.LogUtils;
import com.elrevan.spiral_abyss.client.handler.JournalClientHandler;
import com.elrevan.spiral_abyss.client.overlay.AbyssEncounterOverlay;
import com.elrevan.spiral_abyss.client.overlay.RareRewardOverlay;
import com.elrevan.spiral_abyss.client.portal.PortalEntryAnimation;
import com.elrevan.spiral_abyss.client.screen.FloorSelectionScreen;
import com.elrevan.spiral_abyss.encounter.AbyssRejection;
import com.elrevan.spiral_abyss.encounter.FloorProgress;
import com.elrevan.spiral_abyss.encounter.JournalPreviews;
import com.elrevan.spiral_abyss.encounter.RewardPreviews;
import com.elrevan.spiral_abyss.encounter.challenge.Challenge;
import com.elrevan.spiral_abyss.encounter.data.FloorCatalog;
import com.elrevan.spiral_abyss.encounter.data.FloorDefinition;
import com.elrevan.spiral_abyss.world.AbyssDimension;
import com.elrevan.spiral_abyss.world.AbyssParties;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class AbyssNetwork {
    /**
     * Serves as both the advertised protocol version and the acceptance test on each side, so a
     * peer reporting any other string is refused by the channel; reader and writer layouts on both
     * sides must agree under one version.
     */
    private static final String VERSION = "22";
    /**
     * Holds the last accepted journal request tick per player for the id 6 handler; weak keys let
     * an entry disappear once its ServerPlayer object is no longer referenced elsewhere.
     */
    private static final Map<ServerPlayer, Integer> JOURNAL_REQUESTS = new WeakHashMap<>();
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("spiral_abyss", "main"),
            () -> VERSION, VERSION::equals, VERSION::equals);
    /**
     * Payload that opens floor selection on the client; unlocked is the bit mask built in
     * openFloors, and floors holds one preview per catalog floor.
     */
    public record OpenFloors(UUID token, int claimed, int unlocked, int selectable, int visible,
                             boolean inside, long resetRemainingMillis, List<FloorPreview> floors,
                             BlockPos entryPortal, int endlessWave) {
        /**
         * The floors list becomes an unmodifiable List.copyOf result, and endlessWave is raised to
         * at least 1, so a profile value of 0 or -3 arrives as 1.
         */
        public OpenFloors { floors = List.copyOf(floors); endlessWave = Math.max(1, endlessWave); }
        /**
         * Defaults endlessWave to 1.
         */
        public OpenFloors(UUID token, int claimed, int unlocked, int selectable, int visible,
                          boolean inside, long resetRemainingMillis, List<FloorPreview> floors,
                          BlockPos entryPortal) {
            this(token, claimed, unlocked, selectable, visible, inside, resetRemainingMillis,
                    floors, entryPortal, 1);
        }
        /**
         * Also defaults entryPortal to null, which writeFloors and readFloors pass through the
         * paired m_236821_ and m_236868_ calls.
         */
        public OpenFloors(UUID token, int claimed, int unlocked, int selectable, int visible,
                          boolean inside, long resetRemainingMillis, List<FloorPreview> floors) {
            this(token, claimed, unlocked, selectable, visible, inside, resetRemainingMillis,
                    floors, null);
        }
    }
    /**
     * rejected holds the result of AbyssRejection.isRejected for this player, floor and enemy; the
     * two-argument form sets it to false.
     */
    public record EnemyPreview(ResourceLocation id, int count, boolean rejected) {
        public EnemyPreview(ResourceLocation id, int count) { this(id, count, false); }
    }
    public record WavePreview(int wave, int stars, List<EnemyPreview> enemies,
                              List<Component> challenges) {
        public WavePreview { enemies = List.copyOf(enemies); challenges = List.copyOf(challenges); }
    }
    /**
     * In floor previews, table entries travel without an icon and are rebuilt with f_41583_ on
     * read; in the journal only id, icon and displayChance are sent.
     */
    public record RewardPreview(ResourceLocation id, boolean table, boolean rare,
                                List<ResourceLocation> contents, boolean incomplete,
                                ItemStack icon, double displayChance) {
        public RewardPreview {
            contents = List.copyOf(contents);
            icon = icon.m_41777_();
            // The negated check also catches NaN, because isFinite fails for it; a decoded chance
            // of 1.5 or -0.1 throws here, which fails decoding of the whole packet.
            if (!Double.isFinite(displayChance) || displayChance < 0.0D || displayChance > 1.0D) {
                throw new IllegalArgumentException("Invalid Abyss reward preview chance");
            }
        }

        public RewardPreview(ResourceLocation id, boolean table, boolean rare,
                             List<ResourceLocation> contents, boolean incomplete, ItemStack icon) {
            // Default chance when none is given: 0.05 for rare entries, 0.0 otherwise.
            this(id, table, rare, contents, incomplete, icon, rare ? 0.05D : 0.0D);
        }

        public RewardPreview(ResourceLocation id, boolean table, boolean rare,
                             List<ResourceLocation> contents, boolean incomplete) {
            // Uses the ItemStack constant f_41583_ as the icon.
            this(id, table, rare, contents, incomplete, ItemStack.f_41583_);
        }
    }
    public record FloorPreview(int floor, List<WavePreview> waves, List<RewardPreview> rewards) {
        public FloorPreview { waves = List.copyOf(waves); rewards = List.copyOf(rewards); }
        /**
         * Floor preview with an empty reward list.
         */
        public FloorPreview(int floor, List<WavePreview> waves) { this(floor, waves, List.of()); }
    }
    public record CloseFloors() {}
    public record RequestJournal() {}
    public record OpenJournal(long resetRemainingMillis, long poseSeed,
                              List<BannerBoss> bosses) {
        public OpenJournal { bosses = List.copyOf(bosses); }
    }
    /**
     * One boss listed in the journal with its floor, wave and reward previews.
     */
    public record BannerBoss(int floor, int wave, ResourceLocation id,
                             List<RewardPreview> rewards) {
        public BannerBoss { rewards = List.copyOf(rewards); }
    }
    /**
     * Carries a token and floor to the server, where the handler hands both to portals().choose.
     */
    public record SelectFloor(UUID token, int floor) {}
    public record KeepFloorsOpen(UUID token) {}
    public record RareReward(Component player, ItemStack item) {
        public RareReward { player = player.m_6881_(); item = item.m_41777_(); }
    }
    /**
     * The decoder accepts progress and target only within 0 to 1_000_000 each.
     */
    public record ChallengeView(Component description, int progress, int target,
                                boolean satisfied, boolean failed) {}
    public record EncounterStatus(boolean active, boolean preparing, int floor, int wave,
                                  int defeated, int total, int seconds, int countdownSeconds,
                                  List<ChallengeView> challenges,
                                  List<ResourceLocation> rejectedBosses) {
        /**
         * Both lists become unmodifiable copies; the shorter constructor passes an empty
         * rejectedBosses list.
         */
        public EncounterStatus { challenges = List.copyOf(challenges);
            rejectedBosses = List.copyOf(rejectedBosses); }
        public EncounterStatus(boolean active, boolean preparing, int floor, int wave,
                               int defeated, int total, int seconds, int countdownSeconds,
                               List<ChallengeView> challenges) {
            this(active, preparing, floor, wave, defeated, total, seconds, countdownSeconds,
                    challenges, List.of());
        }
        /**
         * Status that is neither active nor preparing, with every number zero and both lists
         * empty.
         */
        public static final EncounterStatus HIDDEN = new EncounterStatus(
                false, false, 0, 0, 0, 0, 0, 0, List.of());
    }
    private AbyssNetwork() {}
    /**
     * Registers eight messages under ids 0 to 7; each id and direction must match on client and
     * server, and registration must happen before any static sender below is used.
     */
    public static void register() {
        // consumerMainThread runs each handler on the game thread, and
        // DistExecutor.unsafeRunWhenOn(Dist.CLIENT) keeps references to client-only classes such
        // as PortalEntryAnimation off the dedicated server.
        CHANNEL.messageBuilder(OpenFloors.class, 0, NetworkDirection.PLAY_TO_CLIENT).encoder(AbyssNetwork::writeFloors).decoder(AbyssNetwork::readFloors)
        .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PortalEntryAnimation.open(message))).add();
        CHANNEL.messageBuilder(SelectFloor.class, 1, NetworkDirection.PLAY_TO_SERVER).encoder((message, buffer) -> {
            buffer.m_130077_(message.token); buffer.m_130130_(message.floor);
        }).decoder(buffer -> new SelectFloor(buffer.m_130259_(), buffer.m_130242_()))
        .consumerMainThread((message, context) -> {
            ServerPlayer sender = context.get().getSender();
            // Messages without a sender, or with a floor outside -1 to AbyssParties.ENDLESS_FLOOR,
            // are dropped without reply.
            if (sender != null && message.floor >= -1 && message.floor <= AbyssParties.ENDLESS_FLOOR) {
                AbyssParties.get(sender.f_8924_).portals().choose(sender, message.token, message.floor);
            }
        }).add();
        // Field order must match the decoder: two booleans, six VarInts, the challenge list, then
        // the rejected boss ids.
        CHANNEL.messageBuilder(EncounterStatus.class, 2, NetworkDirection.PLAY_TO_CLIENT).encoder((message, buffer) -> {
            buffer.writeBoolean(message.active); buffer.writeBoolean(message.preparing);
            buffer.m_130130_(message.floor); buffer.m_130130_(message.wave);
            buffer.m_130130_(message.defeated); buffer.m_130130_(message.total);
            buffer.m_130130_(message.seconds); buffer.m_130130_(message.countdownSeconds);
            writeChallenges(buffer, message.challenges);
            buffer.m_236828_(message.rejectedBosses, FriendlyByteBuf::m_130085_);
        }).decoder(buffer -> new EncounterStatus(buffer.readBoolean(), buffer.readBoolean(),
                buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(),
                buffer.m_130242_(), buffer.m_130242_(), readChallenges(buffer),
                readRejectedBosses(buffer))).consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT, () -> () -> AbyssEncounterOverlay.update(message))).add();
        // Empty payload; on the client the handler calls FloorSelectionScreen.closeForReset.
        CHANNEL.messageBuilder(CloseFloors.class, 3, NetworkDirection.PLAY_TO_CLIENT).encoder((message, buffer) -> {
        }).decoder(buffer -> new CloseFloors()).consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT, () -> FloorSelectionScreen::closeForReset)).add();
        // Server side, the token from a non-null sender is forwarded to portals().keepOpen.
        CHANNEL.messageBuilder(KeepFloorsOpen.class, 4, NetworkDirection.PLAY_TO_SERVER)
                .encoder((message, buffer) -> buffer.m_130077_(message.token))
                .decoder(buffer -> new KeepFloorsOpen(buffer.m_130259_()))
                .consumerMainThread((message, context) -> {
                    ServerPlayer sender = context.get().getSender();
                    if (sender != null) {
                        AbyssParties.get(sender.f_8924_).portals().keepOpen(sender, message.token);
                    }
                }).add();
        CHANNEL.messageBuilder(RareReward.class, 5, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buffer) -> {
                    buffer.m_130083_(message.player); buffer.m_130055_(message.item);
                }).decoder(buffer -> new RareReward(buffer.m_130238_(), buffer.m_130267_()))
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> RareRewardOverlay.enqueue(message.player, message.item))).add();
        CHANNEL.messageBuilder(RequestJournal.class, 6, NetworkDirection.PLAY_TO_SERVER)
                .encoder((message, buffer) -> { }).decoder(buffer -> new RequestJournal())
                .consumerMainThread((message, context) -> {
                    ServerPlayer player = context.get().getSender();
                    // Requests with no sender, or where m_6084_ is false or m_9232_ is true,
                    // return before the throttle map is touched.
                    if (player == null || !player.m_6084_() || player.m_9232_()) return;
                    // Ignore requests arriving less than 5 ticks after the previous one
                    int tick = player.f_8924_.m_129921_();
                    Integer previous = JOURNAL_REQUESTS.get(player);
                    // Example: last accepted at tick 100, a request at tick 103 gives 3 < 5 and is
                    // dropped without updating the map, so requests are accepted again from tick
                    // 105.
                    if (previous != null && tick - previous < 5) return;
                    JOURNAL_REQUESTS.put(player, tick);
                    AbyssParties parties = AbyssParties.get(player.f_8924_);
                    // Inside the Abyss dimension the request opens the arena menu instead, and no
                    // OpenJournal is sent.
                    if (player.m_9236_().m_46472_().equals(AbyssDimension.LEVEL)) {
                        parties.portals().openArenaMenu(player);
                        return;
                    }
                    // Builds the journal from the reset countdown, the current cycle's banner pose
                    // seed and this player's boss list, and sends it to the requester alone.
                    CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenJournal(
                            parties.resetRemainingMillis(), parties.cycle().bannerPoseSeed(),
                            JournalPreviews.bosses(player)));
                }).add();
        CHANNEL.messageBuilder(OpenJournal.class, 7, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(AbyssNetwork::writeJournal).decoder(AbyssNetwork::readJournal)
                .consumerMainThread((message, context) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> JournalClientHandler.open(message))).add();
    }
    /**
     * Order: token, claimed, unlocked, selectable, visible, inside, reset millis, previews, entry
     * portal, endless wave; readFloors must read the same sequence.
     */
    private static void writeFloors(OpenFloors m, FriendlyByteBuf b) {
        b.m_130077_(m.token); b.m_130130_(m.claimed); b.m_130130_(m.unlocked);
        b.m_130130_(m.selectable); b.m_130130_(m.visible); b.writeBoolean(m.inside);
        b.writeLong(m.resetRemainingMillis); writePreviews(b, m.floors);
        b.m_236821_(m.entryPortal, FriendlyByteBuf::m_130064_); b.m_130130_(m.endlessWave);
    }
    /**
     * endlessWave is read without a bound, but the record constructor still raises it to at least
     * 1.
     */
    private static OpenFloors readFloors(FriendlyByteBuf b) { return new OpenFloors(
            b.m_130259_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(),
            b.readBoolean(), b.readLong(), readPreviews(b),
            b.m_236868_(FriendlyByteBuf::m_130135_), b.m_130242_()); }
    /**
     * Writes each boss as floor, wave, id and reward count; per reward only id, icon and
     * displayChance are written, while table, rare, contents and incomplete are not sent.
     */
    private static void writeJournal(OpenJournal message, FriendlyByteBuf buffer) {
        buffer.writeLong(message.resetRemainingMillis); buffer.writeLong(message.poseSeed);
        buffer.m_130130_(message.bosses.size());
        for (BannerBoss boss : message.bosses) {
            buffer.m_130130_(boss.floor); buffer.m_130130_(boss.wave); buffer.m_130085_(boss.id);
            buffer.m_130130_(boss.rewards.size());
            for (RewardPreview reward : boss.rewards) {
                buffer.m_130085_(reward.id); buffer.m_130055_(reward.icon);
                buffer.writeDouble(reward.displayChance);
            }
        }
    }
    private static OpenJournal readJournal(FriendlyByteBuf buffer) {
        long reset = buffer.readLong();
        long poseSeed = buffer.readLong();
        List<BannerBoss> bosses = new ArrayList<>();
        // Accepts at most 4 bosses, each with floor 0 to 6 and wave 0 to 3, before reading its id.
        for (int i = bounded(buffer, 4); i > 0; i--) {
            int floor = bounded(buffer, 6), wave = bounded(buffer, 3);
            ResourceLocation id = buffer.m_130281_();
            List<RewardPreview> rewards = new ArrayList<>();
            // Rebuilds each reward as a rare non-table entry with no contents and incomplete
            // false; a chance outside 0 to 1 throws from the RewardPreview constructor.
            for (int j = bounded(buffer, RewardPreviews.MAX_REWARDS); j > 0; j--) rewards.add(new RewardPreview(
                    buffer.m_130281_(), false, true, List.of(), false, buffer.m_130267_(), buffer.readDouble()));
            bosses.add(new BannerBoss(floor, wave, id, rewards));
        }
        return new OpenJournal(reset, poseSeed, bosses);
    }
    /**
     * Shorter form with no entry portal.
     */
    public static void openFloors(ServerPlayer player, UUID token, int claimed, int selectable, int visible, boolean inside) { openFloors(player, token, claimed, selectable, visible, inside, null); }
    public static void openFloors(ServerPlayer player, UUID token, int claimed, int selectable, int visible, boolean inside, BlockPos entryPortal) {
        // Bit 7 is always set; bits 1-6 mark the floors the player has unlocked
        FloorProgress progress = AbyssParties.get(player.f_8924_).profile(player.m_20148_()).progress; int unlocked = 1 << AbyssParties.ENDLESS_FLOOR;
        // Example: with floors 1 and 2 unlocked, bits 1 and 2 (value 6) are ORed onto the bit for
        // AbyssParties.ENDLESS_FLOOR.
        for (int floor = 1; floor <= 6; floor++) if (progress.unlocked(floor)) unlocked |= 1 << floor;
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenFloors(token, claimed, unlocked, selectable, visible, inside,
                AbyssParties.get(player.f_8924_).resetRemainingMillis(), previews(player), entryPortal,
                AbyssParties.get(player.f_8924_).profile(player.m_20148_()).endlessWave));
    }
    /**
     * Builds one FloorPreview per catalog floor in ascending key order of the TreeMap copy; each
     * wave lists its cycle lineup with counts merged per enemy id, the player's stars for that
     * wave, and challenge text sized to the wave's total enemy count.
     */
    private static List<FloorPreview> previews(ServerPlayer player) {
        AbyssParties parties = AbyssParties.get(player.f_8924_); FloorProgress p = parties.profile(player.m_20148_()).progress;
        List<FloorPreview> result = new ArrayList<>(); RewardPreviews rewards = new RewardPreviews(player.f_8924_);
        for (FloorDefinition floor : new TreeMap<>(FloorCatalog.snapshot().floors()).values()) {
            List<WavePreview> waves = new ArrayList<>(); Set<ResourceLocation> floorEnemies = new LinkedHashSet<>();
            List<Challenge> selected;
            // If the challenges for this floor cannot be resolved, every wave shows the single
            // challenges_unavailable message instead.
            try { selected = parties.challenges(floor.number()); } catch (IllegalArgumentException ignored) { selected = List.of(); }
            int[] stars = p.waveStars(floor.number());
            for (int index = 0; index < floor.waves().size(); index++) {
                Map<ResourceLocation, Integer> counts = new LinkedHashMap<>();
                try {
                    // Duplicate ids are summed: entries A x2 and A x3 become A x5, with ids kept
                    // in first-seen order.
                    parties.cycleLineup(floor.number(), index + 1, floor.waves().get(index))
                            .forEach(enemy -> counts.merge(enemy.id(), enemy.count(), Integer::sum));
                } catch (IllegalArgumentException exception) {
                    // A lineup that fails to resolve is logged and its wave is still added, with
                    // no enemies and a population of 0.
                    LogUtils.getLogger().warn("Cannot preview Abyss floor {} wave {}: {}",
                            floor.number(), index + 1, exception.getMessage());
                }
                int wavePopulation = counts.values().stream().mapToInt(Integer::intValue).sum();
                // Gathers the distinct enemy ids over all waves of the floor, which rewards.floor
                // receives when the floor preview is built.
                floorEnemies.addAll(counts.keySet());
                List<Component> objectives = selected.isEmpty()
                        ? List.of(Component.m_237115_("message.spiral_abyss.challenges_unavailable"))
                        : selected.stream().map(challenge -> challenge.description(wavePopulation)).toList();
                waves.add(new WavePreview(index + 1, stars[index], counts.entrySet().stream().map(enemy ->
                        new EnemyPreview(enemy.getKey(), enemy.getValue(),
                                AbyssRejection.isRejected(player, floor.number(), enemy.getKey()))).toList(), objectives));
            } result.add(new FloorPreview(floor.number(), waves, rewards.floor(floor.rewards(), floorEnemies)));
        } return result;
    }
    /**
     * Per floor: number and wave count, then per wave its number, stars, challenge texts and
     * enemies as id, count and rejected flag, then the rewards; readPreviews mirrors this layout.
     */
    private static void writePreviews(FriendlyByteBuf b, List<FloorPreview> floors) {
        b.m_130130_(floors.size()); for (FloorPreview floor : floors) {
            b.m_130130_(floor.floor); b.m_130130_(floor.waves.size());
            for (WavePreview wave : floor.waves) {
                b.m_130130_(wave.wave); b.m_130130_(wave.stars); b.m_130130_(wave.challenges.size());
                wave.challenges.forEach(b::m_130083_);
                b.m_130130_(wave.enemies.size());
                for (EnemyPreview e : wave.enemies) { b.m_130085_(e.id); b.m_130130_(e.count); b.writeBoolean(e.rejected); }
            }
            b.m_130130_(floor.rewards.size());
            for (RewardPreview reward : floor.rewards) {
                // Per reward: id, table, rare, incomplete, chance, contents, then an icon only for
                // non-table entries.
                b.m_130085_(reward.id); b.writeBoolean(reward.table); b.writeBoolean(reward.rare);
                b.writeBoolean(reward.incomplete); b.writeDouble(reward.displayChance()); b.m_130130_(reward.contents.size());
                reward.contents.forEach(b::m_130085_); if (!reward.table) b.m_130055_(reward.icon);
            }
        }
    }
    /**
     * Counterpart of readChallenges, which accepts at most 3 views.
     */
    private static void writeChallenges(FriendlyByteBuf buffer, List<ChallengeView> views) {
        buffer.m_130130_(views.size());
        for (ChallengeView view : views) { buffer.m_130083_(view.description()); buffer.m_130130_(view.progress());
            buffer.m_130130_(view.target()); buffer.writeBoolean(view.satisfied()); buffer.writeBoolean(view.failed()); }
    }

    private static List<ChallengeView> readChallenges(FriendlyByteBuf buffer) {
        List<ChallengeView> result = new ArrayList<>();
        for (int i = bounded(buffer, 3); i > 0; i--) result.add(new ChallengeView(buffer.m_130238_(),
                bounded(buffer, 1_000_000), bounded(buffer, 1_000_000), buffer.readBoolean(), buffer.readBoolean()));
        return result;
    }

    /**
     * Reads a count of up to 128 followed by that many ids, the shape the collection write in the
     * EncounterStatus encoder produces.
     */
    private static List<ResourceLocation> readRejectedBosses(FriendlyByteBuf buffer) {
        List<ResourceLocation> result = new ArrayList<>();
        for (int count = bounded(buffer, 128); count > 0; count--) result.add(buffer.m_130281_());
        return result;
    }

    // Reads a VarInt and rejects values outside [0, max]
    private static int bounded(FriendlyByteBuf b, int max) {
        // Example: with max 6, a decoded 7 or any negative value throws and aborts decoding of the
        // packet.
        int value = b.m_130242_(); if (value >= 0 && value <= max) return value;
        throw new IllegalArgumentException("Invalid Abyss preview size");
    }

    /**
     * Accepts up to 6 floors numbered 0 to 6, 3 waves each with number and stars 0 to 3, 3
     * challenge texts, and 128 enemies with counts up to 128.
     */
    private static List<FloorPreview> readPreviews(FriendlyByteBuf b) {
        List<FloorPreview> floors = new ArrayList<>();
        for (int floorCount = bounded(b, 6); floorCount > 0; floorCount--) {
            int floor = bounded(b, 6);
            List<WavePreview> waves = new ArrayList<>();
            for (int waveCount = bounded(b, 3); waveCount > 0; waveCount--) {
                int wave = bounded(b, 3), stars = bounded(b, 3); List<Component> challenges = new ArrayList<>();
                for (int c = bounded(b, 3); c > 0; c--) challenges.add(b.m_130238_());
                List<EnemyPreview> enemies = new ArrayList<>();
                for (int enemyCount = bounded(b, 128); enemyCount > 0; enemyCount--) {
                    enemies.add(new EnemyPreview(b.m_130281_(), bounded(b, 128), b.readBoolean()));
                }
                waves.add(new WavePreview(wave, stars, enemies, challenges));
            }
            List<RewardPreview> rewards = new ArrayList<>();
            // Rewards are capped at RewardPreviews.MAX_REWARDS and their contents at
            // RewardPreviews.MAX_CONTENTS ids.
            for (int rewardCount = bounded(b, RewardPreviews.MAX_REWARDS); rewardCount > 0; rewardCount--) {
                ResourceLocation id = b.m_130281_(); boolean table = b.readBoolean();
                boolean rare = b.readBoolean(); boolean incomplete = b.readBoolean();
                double displayChance = b.readDouble(); List<ResourceLocation> contents = new ArrayList<>();
                for (int i = bounded(b, RewardPreviews.MAX_CONTENTS); i > 0; i--) contents.add(b.m_130281_());
                // Tables get the ItemStack constant f_41583_ because writePreviews sends no icon
                // for them, so the table flag must be read before this point.
                ItemStack icon = table ? ItemStack.f_41583_ : b.m_130267_();
                rewards.add(new RewardPreview(id, table, rare, contents, incomplete, icon, displayChance));
            }
            floors.add(new FloorPreview(floor, waves, rewards));
        }
        return floors;
    }
    /**
     * select, requestJournal and keepFloorsOpen are client-side senders for the server-bound ids
     * 1, 6 and 4.
     */
    public static void select(UUID token, int floor) { CHANNEL.sendToServer(new SelectFloor(token, floor)); }
    public static void requestJournal() { CHANNEL.sendToServer(new RequestJournal()); }
    /**
     * Goes to every connected player, not only to those in the Abyss.
     */
    public static void broadcastRareReward(Component player, ItemStack item) {
        CHANNEL.send(PacketDistributor.ALL.noArg(), new RareReward(player, item));
    }
    public static void keepFloorsOpen(UUID token) { CHANNEL.sendToServer(new KeepFloorsOpen(token)); }
    /**
     * Goes to this one player; EncounterStatus.HIDDEN is a ready-made inactive status to send.
     */
    public static void encounterStatus(ServerPlayer player, EncounterStatus status) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), status);
    }
    /**
     * Tells this player's client to close the floor selection screen.
     */
    public static void closeFloors(ServerPlayer player) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new CloseFloors()); }
}
