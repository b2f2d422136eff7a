// Stand-in for the game's network (not the real game): payloads go through their registered codecs over a FriendlyByteBuf to the other side's handler.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Network {
    private record Channel(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler, boolean toServer) {
    }

    private static final Map<Identifier, Channel> CHANNELS = new HashMap<>();
    private static final ConcurrentLinkedQueue<Runnable> SERVER_WORK = new ConcurrentLinkedQueue<>();
    /** Payloads the server sent to players other than the local one, by player name. */
    public static final Map<String, List<CustomPacketPayload>> SENT_TO_OTHERS = new HashMap<>();
    /** Every payload that reached the server, in order. */
    public static final List<CustomPacketPayload> SERVER_RECEIVED = new ArrayList<>();
    /** Every payload that reached the local client, in order. */
    public static final List<CustomPacketPayload> CLIENT_RECEIVED = new ArrayList<>();
    private static ServerPlayer localServerPlayer;

    private Network() {
    }

    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer) {
        CHANNELS.put(type.id(), new Channel(codec, handler, toServer));
    }

    public static int channelCount() {
        return CHANNELS.size();
    }

    public static void setLocalServerPlayer(ServerPlayer player) {
        localServerPlayer = player;
    }

    public static ServerPlayer localServerPlayer() {
        return localServerPlayer;
    }

    @SuppressWarnings("unchecked")
    private static CustomPacketPayload transfer(CustomPacketPayload payload, boolean toServer) {
        Channel channel = CHANNELS.get(payload.type().id());
        if (channel == null || channel.toServer() != toServer) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        }
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) channel.codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        return codec.decode(buf);
    }

    @SuppressWarnings("unchecked")
    public static void toServer(ServerPlayer from, CustomPacketPayload payload) {
        CustomPacketPayload received = transfer(payload, true);
        SERVER_RECEIVED.add(received);
        IPayloadHandler<CustomPacketPayload> handler = (IPayloadHandler<CustomPacketPayload>) CHANNELS.get(payload.type().id()).handler();
        handler.handle(received, context(from, SERVER_WORK::add));
    }

    @SuppressWarnings("unchecked")
    public static void toClient(ServerPlayer to, CustomPacketPayload payload) {
        CustomPacketPayload received = transfer(payload, false);
        if (to != localServerPlayer) {
            SENT_TO_OTHERS.computeIfAbsent(to.getGameProfile().name(), k -> new ArrayList<>()).add(received);
            // Payloads for players other than the local one are only recorded; no handler runs for
            // them.
            return;
        }
        CLIENT_RECEIVED.add(received);
        Minecraft client = Minecraft.getInstance();
        IPayloadHandler<CustomPacketPayload> handler = (IPayloadHandler<CustomPacketPayload>) CHANNELS.get(payload.type().id()).handler();
        handler.handle(received, context(client.player, client::execute));
    }

    /** Runs the work that server-bound payloads queued, as the server thread does each tick. */
    public static void runServerWork() {
        Runnable task;
        while ((task = SERVER_WORK.poll()) != null) {
            task.run();
        }
    }

    private static IPayloadContext context(Player player, java.util.function.Consumer<Runnable> queue) {
        return new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                queue.accept(task);
                // The future is already complete while the task is only queued, unlike NeoForge,
                // where it completes once the task has run.
                return CompletableFuture.completedFuture(null);
            }
        };
    }
}
