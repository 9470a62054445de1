// Stand-in for Minecraft's Main (host API): only what spiral_abyss calls.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.MissingMappingsEvent;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.lwjgl.glfw.GLFW;

public class Main {
    public static CommandDispatcher<CommandSourceStack> commands;
    private static FMLJavaModLoadingContext mod;
    private static MinecraftServer server;
    private static Path folder;
    private static Screen screen;
    public static final List<KeyMapping> keys = new ArrayList<>();
    public static final Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new HashMap<>();
    public static final Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers = new HashMap<>();
    public static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new HashMap<>();
    public static final Map<ResourceLocation, DimensionSpecialEffects> skies = new HashMap<>();
    public static final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();

    /**
     * Unlike Minecraft's Main, which parses command-line options and starts a dedicated server
     * that ticks on its own, this treats the first argument as the run folder (default "run"). It
     * advances the world only through console lines read from standard input, and end of input
     * counts as "stop".
     */
    public static void main(String[] args) throws Exception {
        start(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        while (server != null) {
            String line = in.readLine();
            try {
                console(line == null ? "stop" : line);
            } catch (Exception | LinkageError e) {
                e.printStackTrace();
            }
        }
    }

    public static MinecraftServer start(Path dir) throws Exception {
        if (mod == null) load(dir.resolve("config"));
        for (var config : mod.configs.entrySet()) config.getValue().load(FMLPaths.CONFIGDIR.get().resolve(config.getKey()));
        folder = dir;
        server = new MinecraftServer(dir.resolve("world"));
        ServerLifecycleHooks.setCurrentServer(server);
        remapMissing(dir.resolve("world/level.dat"));
        ResourceManager data = new ResourceManager("data");
        AddReloadListenerEvent reload = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(reload);
        reload.getListeners().forEach(listener -> listener.reload(data));
        commands = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        for (ResourceLocation file : data.m_214159_("dimension", id -> id.m_135815_().endsWith(".json")).keySet()) {
            String path = file.m_135815_();
            server.createLevel(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(file.m_135827_(), path.substring(10, path.length() - 5))));
        }
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        System.out.println("Server started in " + dir);
        return server;
    }

    private static void load(Path config) throws Exception {
        FMLPaths.CONFIGDIR.set(config);
        URI toml = Main.class.getClassLoader().getResource("META-INF/mods.toml").toURI();
        if (toml.getScheme().equals("jar")) FileSystems.newFileSystem(toml, Map.of());
        Path root = Path.of(toml).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                // A class is picked if its raw bytes merely contain the Mod annotation's
                // descriptor, so classes that only name Mod.EventBusSubscriber are found too; FML
                // instead reads the annotations with a bytecode scan.
                if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lnet/minecraftforge/fml/common/Mod")) continue;
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                classes.add(Class.forName(name.substring(0, name.length() - 6), false, Main.class.getClassLoader()));
            }
        }
        mod = new FMLJavaModLoadingContext();
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, AddReloadListenerEvent.class, event -> event.addListener(new LootModifierManager()));
        // Players are sent each entity that joins their level: the console shows it.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, EntityJoinLevelEvent.class, event -> {
            if (!(event.getEntity() instanceof Player) && event.getLevel() instanceof ServerLevel level && !level.m_6907_().isEmpty()) {
                System.out.println("[" + level.m_46472_().m_135782_() + "] + " + ForgeRegistries.ENTITY_TYPES.getKey(event.getEntity().m_6095_()));
            }
        });
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, PlayerEvent.ItemPickupEvent.class,
                event -> System.out.println(event.getEntity().m_6302_() + " picked up " + event.getStack()));
        IEventBus bus = mod.getModEventBus();
        for (Class<?> type : classes) if (type.isAnnotationPresent(Mod.class)) type.getConstructor(FMLJavaModLoadingContext.class).newInstance(mod);
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && List.of(subscriber.value()).contains(FMLEnvironment.dist)) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? bus : MinecraftForge.EVENT_BUS).register(type);
            }
        }
        ForgeRegistry.all().forEach(registry -> bus.post(new RegisterEvent(registry.getRegistryKey())));
        bus.post(new EntityAttributeCreationEvent(AttributeSupplier.BY_TYPE));
        if (FMLEnvironment.dist == Dist.CLIENT) {
            bus.post(new RegisterKeyMappingsEvent(keys));
            bus.post(new EntityRenderersEvent.RegisterLayerDefinitions(layers));
            bus.post(new EntityRenderersEvent.RegisterRenderers(entityRenderers, blockEntityRenderers));
            bus.post(new RegisterDimensionSpecialEffectsEvent(skies));
            bus.post(new RegisterGuiOverlaysEvent(overlays));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void remapMissing(Path levelDat) throws Exception {
        if (!Files.exists(levelDat)) return;
        CompoundTag saved;
        try (InputStream in = Files.newInputStream(levelDat)) {
            saved = NbtIo.readCompressed(in).m_128469_("Registries");
        }
        for (ForgeRegistry registry : ForgeRegistry.all()) {
            List<MissingMappingsEvent.Mapping<?>> missing = new ArrayList<>();
            for (Tag id : saved.m_128437_(registry.getRegistryKey().m_135782_().toString(), 8)) {
                ResourceLocation key = new ResourceLocation(id.m_7916_());
                if (!registry.containsKey(key)) missing.add(new MissingMappingsEvent.Mapping<>(key));
            }
            if (missing.isEmpty()) continue;
            MinecraftForge.EVENT_BUS.post(new MissingMappingsEvent(registry.getRegistryKey(), missing));
            for (MissingMappingsEvent.Mapping<?> mapping : missing) {
                System.out.println("[Server] " + mapping.getKey() + (mapping.isIgnored() ? " ignored"
                        : mapping.getTarget() != null ? " remapped to " + registry.getKey(mapping.getTarget()) : " missing, dropped"));
            }
        }
    }

    public static void console(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "" -> { }
            case "login" -> login(words[1]);
            case "tick" -> {
                // Time moves only on this command, which runs N ticks for "tick N", whereas a real
                // server ticks by itself about twenty times a second.
                for (int i = Integer.parseInt(words[1]); i > 0; i--) tick();
            }
            case "stop" -> stop();
            case "key" -> key(Integer.parseInt(words[1]));
            case "click" -> click(line.trim().substring(5).trim());
            default -> act(server.m_6846_().m_11314_().stream().filter(p -> p.m_6302_().equals(words[0])).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("No player " + words[0])), words, line);
        }
        showScreen();
    }

    private static void login(String name) {
        ServerLevel level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, name);
        player.f_8906_ = new ServerGamePacketListenerImpl(player);
        player.m_20084_(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        BlockPos spawn = level.m_220360_();
        player.m_6034_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
        level.m_7967_(player);
        server.m_6846_().add(player);
        Minecraft client = Minecraft.m_91087_();
        if (FMLEnvironment.dist == Dist.CLIENT && client.f_91074_ == null) {
            client.resourceManager = new ResourceManager("assets");
            client.f_91073_ = new ClientLevel(level.m_46472_(), level);
            client.connection = new ClientPacketListener();
            client.f_91074_ = new LocalPlayer(client.f_91073_, name);
            client.f_91074_.m_20084_(player.m_20148_());
            client.f_91073_.m_7967_(client.f_91074_);
        }
        follow(player);
        System.out.println(name + " joined the game");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private static void act(ServerPlayer player, String[] words, String line) throws Exception {
        ServerLevel level = (ServerLevel) player.m_9236_();
        BlockPos pos = words.length > 4 && !words[1].startsWith("/")
                ? BlockPos.m_274561_(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])) : null;
        switch (words[1]) {
            case "tp" -> {
                player.m_6021_(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                follow(player);
            }
            case "place" -> {
                ResourceLocation id = new ResourceLocation(words[5]);
                Block block = ForgeRegistries.BLOCKS.getValue(id);
                boolean under = words[words.length - 1].equals("under");
                Direction facing = words.length > (under ? 7 : 6) ? Direction.valueOf(words[6].toUpperCase(Locale.ROOT)) : Direction.NORTH;
                Vec3 click = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + (under ? 1 : 0), pos.m_123343_() + 0.5);
                BlockState state = block.m_5573_(new BlockPlaceContext(level, pos, under ? Direction.DOWN : Direction.UP, click, facing));
                if (state == null || MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, player))) return;
                level.m_7731_(pos, state, 3);
                block.m_6402_(level, pos, state, player, new ItemStack(ForgeRegistries.ITEMS.getValue(id)));
            }
            case "break" -> {
                BlockState state = level.m_8055_(pos);
                if (state.m_60795_() || state.m_60734_().properties().destroyTime() < 0 && !player.m_7500_()) return;
                if (!MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
            case "use" -> {
                Entity target = nearest(player, Entity.class, true);
                ItemStack stack = player.m_21205_();
                if (target != null && !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, stack, target))
                        && !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, stack, target))) {
                    target.interact(player, InteractionHand.MAIN_HAND);
                }
            }
            case "attack" -> {
                Mob mob = nearest(player, Mob.class, false);
                if (mob == null) return;
                float health = mob.m_21223_();
                mob.m_6469_(new DamageSource(DamageTypes.PLAYER_ATTACK, player, player), words.length > 2 ? Float.parseFloat(words[2]) : Float.MAX_VALUE);
                System.out.println(player.m_6302_() + " hit " + ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_()) + ": " + (health - mob.m_21223_()) + " health taken");
            }
            case "hurt" -> {
                Mob mob = nearest(player, Mob.class, false);
                player.m_6469_(new DamageSource(mob == null ? DamageTypes.GENERIC : DamageTypes.MOB_ATTACK, mob, mob), Float.parseFloat(words[2]));
            }
            default -> {
                if (!words[1].startsWith("/")) throw new IllegalArgumentException("Unknown action " + words[1]);
                try {
                    commands.execute(line.substring(line.indexOf('/') + 1), new CommandSourceStack(server, player, permission(player)));
                } catch (CommandSyntaxException e) {
                    player.m_213846_(Component.m_237113_(e.getRawMessage().getString()));
                }
            }
        }
    }

    // The client moves its own player, and the renderer puts the camera at its eye (Camera.setup).
    private static void follow(ServerPlayer player) {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == null || !client.f_91074_.m_20148_().equals(player.m_20148_())) return;
        client.f_91074_.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        client.f_91063_.m_109153_().setup(client.f_91073_, client.f_91074_, false, false, 1.0F);
    }

    private static <T extends Entity> T nearest(ServerPlayer player, Class<T> type, boolean modsOwn) {
        T best = null;
        for (Entity entity : ((ServerLevel) player.m_9236_()).m_8583_()) {
            boolean own = String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_())).startsWith("spiral_abyss:");
            if (type.isInstance(entity) && entity.m_6084_() && own == modsOwn && (best == null || player.m_20280_(entity) < player.m_20280_(best))) {
                best = type.cast(entity);
            }
        }
        return best;
    }

    /**
     * Operators are matched by player name, whereas Minecraft matches ops.json entries by UUID;
     * with no file or no matching entry the level is 0.
     */
    private static int permission(ServerPlayer player) throws Exception {
        Path ops = folder.resolve("ops.json");
        if (!Files.exists(ops)) return 0;
        for (JsonElement op : JsonParser.parseString(Files.readString(ops)).getAsJsonArray()) {
            if (op.getAsJsonObject().get("name").getAsString().equals(player.m_6302_())) return op.getAsJsonObject().get("level").getAsInt();
        }
        return 0;
    }

    private static void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        server.m_129785_().forEach(level -> MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level)));
        server.tick();
        server.m_129785_().forEach(level -> MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level)));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        // Exactly one client tick follows each server tick here, whereas Minecraft runs the client
        // on its own thread and clock.
        Minecraft client = Minecraft.m_91087_();
        ServerPlayer player = client.f_91074_ == null ? null : server.m_6846_().m_11259_(client.f_91074_.m_20148_());
        if (player == null) return;
        if (!player.m_9236_().m_46472_().equals(client.f_91073_.m_46472_())) {
            client.f_91073_ = new ClientLevel(player.m_9236_().m_46472_(), player.m_9236_());
            client.f_91074_.setLevel(client.f_91073_);
            client.f_91073_.m_7967_(client.f_91074_);
        }
        follow(player);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (client.f_91080_ != null) client.f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        showScreen();
    }

    private static void key(int code) {
        Minecraft client = Minecraft.m_91087_();
        Screen now = client.f_91080_;
        if (now != null) {
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(now, code, 0))) now.m_7933_(code, 0, 0);
        } else if (code == GLFW.GLFW_KEY_E) {
            client.m_91152_(new InventoryScreen(client.f_91074_));
        } else {
            keys.stream().filter(key -> key.m_90832_(code, 0)).forEach(KeyMapping::click);
        }
    }

    private static void click(String label) {
        Screen now = Minecraft.m_91087_().f_91080_;
        AbstractWidget widget = now.children().stream().filter(child -> child instanceof AbstractWidget w && w.m_6035_().getString().equals(label))
                .map(AbstractWidget.class::cast).findFirst().orElseThrow(() -> new IllegalArgumentException("No button " + label));
        now.m_6375_(widget.m_252754_() + widget.m_5711_() / 2.0, widget.m_252907_() + widget.m_93694_() / 2.0, 0);
    }

    private static void showScreen() {
        Screen now = Minecraft.m_91087_().f_91080_;
        if (now != screen) System.out.println("[client] screen " + (now == null ? "closed" : now.getClass().getSimpleName()));
        screen = now;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void stop() throws Exception {
        MinecraftServer stopping = server;
        server = null;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(stopping));
        for (ServerPlayer player : List.copyOf(stopping.m_6846_().m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            player.disconnect();
            stopping.m_6846_().remove(player);
        }
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ != null) {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            client.f_91080_ = null;
            showScreen();
            client.f_91074_ = null;
            client.f_91073_ = null;
            client.connection = null;
        }
        stopping.saveAll();
        CompoundTag ids = new CompoundTag();
        for (ForgeRegistry registry : ForgeRegistry.all()) {
            ListTag list = new ListTag();
            for (Object value : registry.getValues()) list.add(StringTag.m_129297_(registry.getKey(value).toString()));
            ids.m_128365_(registry.getRegistryKey().m_135782_().toString(), list);
        }
        // This level.dat holds only the registry id lists under "Registries", which remapMissing
        // reads at the next start; Minecraft's level.dat keeps the world's data under "Data".
        CompoundTag level = new CompoundTag();
        level.m_128365_("Registries", ids);
        Files.createDirectories(folder.resolve("world"));
        try (OutputStream out = Files.newOutputStream(folder.resolve("world/level.dat"))) {
            NbtIo.writeCompressed(level, out);
        }
        stopping.m_129785_().forEach(each -> MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(each)));
        ServerLifecycleHooks.setCurrentServer(null);
        System.out.println("Stopped");
    }
}
