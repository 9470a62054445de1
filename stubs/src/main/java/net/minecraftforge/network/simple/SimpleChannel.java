// Stand-in for Forge's SimpleChannel (host API): only what spiral_abyss calls.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleChannel.class);
    private final ResourceLocation name;
    private final Map<Class<?>, MessageBuilder<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    /**
     * The id is ignored and messages are keyed only by class, so registering the same class again
     * replaces the earlier builder.
     */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, direction);
    }

    /**
     * Nothing goes over a network: each message is encoded and decoded in process for every
     * target, and only the local client's own player gets the handler run.
     */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        UUID client = clientPlayer() == null ? null : clientPlayer().m_20148_();
        for (ServerPlayer player : target.players().get()) {
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, null, player.m_20148_().equals(client));
        }
    }

    public <M> void sendToServer(M message) {
        LocalPlayer player = clientPlayer();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer sender = player == null || server == null ? null : server.m_6846_().m_11259_(player.m_20148_());
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender, true);
    }

    private static LocalPlayer clientPlayer() {
        return Minecraft.m_91087_().f_91074_;
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender, boolean handle) {
        MessageBuilder<M> builder = (MessageBuilder<M>) messages.get(message.getClass());
        if (builder == null || builder.direction != direction) {
            throw new IllegalArgumentException("No " + direction + " message " + message.getClass() + " on " + name);
        }
        ByteBuf raw = Unpooled.buffer();
        FriendlyByteBuf buffer = new FriendlyByteBuf(raw);
        builder.encoder.accept(message, buffer);
        try {
            M decoded = builder.decoder.apply(buffer);
            if (!handle) return;
            if (direction == NetworkDirection.PLAY_TO_CLIENT) System.out.println("[client] packet " + decoded.getClass().getSimpleName());
            else System.out.println("[server] packet " + decoded);
            NetworkEvent.Context context = new NetworkEvent.Context(sender);
            builder.consumer.accept(decoded, () -> context);
        } catch (RuntimeException e) {
            LOGGER.error("Dropped {} message {} on {}", direction, builder.type.getSimpleName(), name, e);
        } finally {
            raw.release();
        }
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> value) {
            encoder = value;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> value) {
            decoder = value;
            return this;
        }

        /**
         * Stores the handler to run at once on the calling thread, where Forge queues it on the
         * main thread.
         */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> value) {
            consumer = value;
            return this;
        }

        public void add() {
            channel.messages.put(type, this);
        }
    }
}
