/*
 * Starts a full server through Main.start in a temporary run folder and checks what the mod sets
 * up: registry entries, the loot modifier, the config and gear files, the command tree and its
 * permission, and how old ids are handled when a world loads. Each test gets a freshly started
 * server, and "stop" is sent through Main.console afterwards. The world, config and ops files stay
 * in the folder between tests, so a test that adds a file removes it before it ends.
 */
package com.elrevan.spiral_abyss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrevan.spiral_abyss.config.AbyssConfig;
import com.elrevan.spiral_abyss.init.ItemInit;
import com.mojang.brigadier.tree.CommandNode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test starts the mod through the example host's own start, in one shared run folder. */
class StartTest {
    /**
     * Static, so every test and every restart within a test reuses the same folder, world and
     * config.
     */
    @TempDir
    static Path run;
    private MinecraftServer server;

    @BeforeEach
    void start() throws Exception {
        server = Main.start(run);
    }

    @AfterEach
    void stop() throws Exception {
        Main.console("stop");
    }

    /**
     * Counts only the values whose key carries the mod id spiral_abyss, leaving vanilla entries
     * out.
     */
    private static <V> long count(ForgeRegistry<V> registry) {
        return registry.getValues().stream().filter(value -> registry.getKey(value).m_135827_().equals("spiral_abyss")).count();
    }

    @Test
    void registriesHoldTheModsEntries() {
        assertEquals(14, count(ForgeRegistries.BLOCKS));
        assertEquals(13, count(ForgeRegistries.ITEMS));
        assertEquals(1, count(ForgeRegistries.BLOCK_ENTITY_TYPES));
        assertEquals(6, count(ForgeRegistries.ENTITY_TYPES));
        assertEquals(1, count(ForgeRegistries.SOUND_EVENTS));
        // These two registries are looked up by key instead of through a static field, and each
        // must hold exactly one of the mod's entries.
        assertEquals(1, count(ForgeRegistry.of(Registries.f_279569_)));
        assertEquals(1, count(ForgeRegistry.of(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS)));
        // The registry must hold the very object the ItemInit holder returns, not just an item
        // with that id.
        assertSame(ItemInit.ABYSS_GATE_ACTIVATE_BLOCK_ITEM.get(),
                ForgeRegistries.ITEMS.getValue(new ResourceLocation("spiral_abyss", "abyss_gate_activate_block")));
    }

    @Test
    void lootModifierAddsTheActivationBlockToTheAncientCityChestOnly() {
        LootParams params = new LootParams.Builder(server.m_129783_()).m_287235_(LootContextParamSets.f_81411_);
        // Rolls the loot table with the given id once and keeps only the item of each stack, so
        // counts and NBT are ignored.
        Function<String, List<Item>> roll = id -> server.m_278653_().m_278676_(new ResourceLocation(id)).m_287195_(params)
                .stream().map(ItemStack::m_41720_).toList();
        // The ancient city chest yields exactly the activation block item.
        assertEquals(List.of(ItemInit.ABYSS_GATE_ACTIVATE_BLOCK_ITEM.get()), roll.apply("minecraft:chests/ancient_city"));
        // The gate block's own table drops only the gate item, so the modifier adds nothing to
        // other tables.
        assertEquals(List.of(ForgeRegistries.ITEMS.getValue(new ResourceLocation("spiral_abyss", "abyss_gate_vertical"))),
                roll.apply("spiral_abyss:blocks/abyss_gate_vertical"));
    }

    @Test
    void configAndGearFilesAreWrittenAndAnEditedResetDaysIsReadBack() throws Exception {
        Path config = run.resolve("config/spiral_abyss");
        // These exist only because the mod's constructor ran GearConfig.prepare during start.
        for (int floor = 1; floor <= 6; floor++) assertTrue(Files.exists(config.resolve("gear/floor_" + floor + ".json")));
        assertTrue(Files.exists(config.resolve("gear/assignments.json")));
        Path toml = config.resolve("spiral_abyss-common.toml");
        // Any reset_days value becomes 7. The server is then restarted so the config is read again
        // from the edited file.
        Files.writeString(toml, Files.readString(toml).replaceAll("reset_days = \\d+", "reset_days = 7"));
        Main.console("stop");
        Main.start(run);
        assertEquals(7, AbyssConfig.RESET_DAYS.get());
    }

    @Test
    void commandHasItsFiveBranches() {
        CommandNode<?> command = Main.commands.getRoot().getChildren().stream()
                .filter(node -> node.getName().equals("spiral_abyss")).findFirst().orElseThrow();
        assertNotNull(command.getCommand());
        assertEquals(List.of("reset", "floor", "next_floor", "skip_floor"),
                command.getChildren().stream().map(CommandNode::getName).toList());
    }

    @Test
    void operatorBranchIsRefusedWithoutPermission() throws Exception {
        // Written before the logins, so Steve joins as a level 4 operator and Alex joins without
        // permission.
        Files.writeString(run.resolve("ops.json"), "[{\"name\": \"Steve\", \"level\": 4}]");
        Main.console("login Alex");
        Main.console("login Steve");
        // Index 0 is Alex and index 1 is Steve, following the login order.
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        Main.console("Alex /spiral_abyss reset");
        // Alex gets a parse error, as if the reset branch did not exist, and Steve is told nothing
        // about Alex's attempt.
        assertEquals(List.of("Incorrect argument for command: reset"), players.get(0).messages.stream().map(Component::getString).toList());
        assertEquals(List.of(), players.get(1).messages);
        Main.console("Steve /spiral_abyss reset");
        // The message shows its translation key, since no language file turns it into text here.
        assertEquals("message.spiral_abyss.global_reset", players.get(1).messages.get(0).getString());
        // Removed so that later tests in the shared folder start without an operator.
        Files.delete(run.resolve("ops.json"));
    }

    @Test
    void legacyIdsAreRemappedOrIgnoredOnLoad() throws Exception {
        // The server is stopped first, so level.dat is edited on disk while no running server is
        // using it.
        Main.console("stop");
        Path levelDat = run.resolve("world/level.dat");
        CompoundTag level;
        try (InputStream in = Files.newInputStream(levelDat)) {
            level = NbtIo.readCompressed(in);
        }
        // Old ids are appended to each registry's list in level.dat; 8 is the NBT string tag type,
        // so each list is read as strings.
        Map.of("minecraft:block", List.of("abyss_portal_anchor"), "minecraft:item", List.of("abyss_key", "abyss_draft", "abyss_old"),
                "minecraft:block_entity_type", List.of("abyss_portal"), "minecraft:entity_type", List.of("reward_chest", "scroll_entity"))
                .forEach((registry, ids) -> {
                    ListTag list = level.m_128469_("Registries").m_128437_(registry, 8);
                    ids.forEach(id -> list.add(StringTag.m_129297_("spiral_abyss:" + id)));
                });
        try (OutputStream out = Files.newOutputStream(levelDat)) {
            NbtIo.writeCompressed(level, out);
        }
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The remap results are printed as server lines on standard output, so output is captured
        // during the restart and restored in finally even if start throws.
        System.setOut(new PrintStream(printed, true));
        try {
            Main.start(run);
        } finally {
            System.setOut(console);
        }
        List<String> lines = printed.toString().lines().toList();
        // Each old id is expected to be reported once: remapped to a new target, ignored, or
        // reported missing and dropped.
        for (String line : List.of("spiral_abyss:abyss_portal_anchor remapped to minecraft:polished_andesite_slab",
                "spiral_abyss:abyss_key remapped to spiral_abyss:abyss_gate_activate_block", "spiral_abyss:abyss_draft ignored",
                "spiral_abyss:abyss_old missing, dropped", "spiral_abyss:abyss_portal ignored", "spiral_abyss:reward_chest ignored",
                "spiral_abyss:scroll_entity ignored")) {
            assertTrue(lines.contains("[Server] " + line), line + " in " + lines);
        }
    }
}
