/*
 * Boots the mod under NeoForge. The constructor forwards server ticks to MetkiCommon, records the
 * loader version and starts client setup only on a client distribution. It then listens on the mod
 * bus for two registration events. Sound registration stores three SoundEvents in static fields.
 * Payload registration calls MetkiCommon.init with a sound lookup that reads those fields and a
 * NetworkRegistrar that maps shared packet registration onto NeoForge's PayloadRegistrar. Incoming
 * packets are moved onto the game thread: client-to-server packets go to the handler stored for
 * their type, and server-to-client packets are routed by class to MetkiClientNeoForge.
 */
package never.metki.metki;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.HandlerThread;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

import never.metki.metki.client.MetkiClientNeoForge;
import never.metki.metki.network.PingPackets;

/**
 * NeoForge mod entrypoint.
 */
@Mod("metki")
public class MetkiNeoForge {

    /**
     * Set only when the SOUND_EVENT RegisterEvent fires; the lookup passed to MetkiCommon reads
     * them at call time, so a lookup made before then gets null.
     */
    private static SoundEvent registeredPingAlert;
    private static SoundEvent registeredPingDanger;
    private static SoundEvent registeredPingLook;

    public MetkiNeoForge(IEventBus modBus) {
        // Server tick: forward each server tick to MetkiCommon.onServerTick(server).
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> MetkiCommon.onServerTick(e.getServer()));

        // Falls back to "?" when no "neoforge" container is found, so LOADER_INFO always gets a
        // value.
        String neoVersion = ModList.get().getModContainerById("neoforge")
                .map(c -> c.getModInfo().getVersion().toString()).orElse("?");
        MetkiCommon.LOADER_INFO = "NeoForge " + neoVersion;

        // Client bootstrap - only on the client; keeps the
        // whole client graph off a dedicated server.
        if (FMLEnvironment.getDist().isClient()) {
            MetkiClientNeoForge.init(modBus);
        }

        // RegisterEvent fires once per registry, so the key check keeps the three sounds out of
        // every other registry.
        modBus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistryKey().equals(Registries.SOUND_EVENT)) {
                registeredPingAlert = registerSound(event, "ping_alert");
                registeredPingDanger = registerSound(event, "ping_danger");
                registeredPingLook = registerSound(event, "ping_look");
            }
        });

        modBus.addListener(RegisterPayloadHandlersEvent.class, event -> {
            // All payloads share protocol version "1.0" and have their handlers run on the main
            // thread.
            PayloadRegistrar registrar = event.registrar("1.0").executesOn(HandlerThread.MAIN);

            // Any id other than the three known ones, e.g. "ping_item", falls back to the look
            // sound.
            MetkiCommon.init(FMLPaths.CONFIGDIR.get(), id -> {
                if (id.equals("ping_alert"))
                    return registeredPingAlert;
                if (id.equals("ping_danger"))
                    return registeredPingDanger;
                if (id.equals("ping_look"))
                    return registeredPingLook;
                return registeredPingLook;
            }, new MetkiCommon.NetworkRegistrar() {

                // Keyed by payload type; it holds only server handlers, and handleC2S looks them
                // up by message.type().
                private final Map<CustomPacketPayload.Type<?>, BiConsumer<?, ServerPlayer>> serverHandlers = new HashMap<>();

                @Override
                public <T extends CustomPacketPayload> void registerC2S(CustomPacketPayload.Type<T> type,
                        StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
                    // Every client-to-server type shares one handler, handleC2S, which picks the
                    // stored handler at run time.
                    registrar.playToServer(type, codec, this::handleC2S);
                }

                @Override
                public <T extends CustomPacketPayload> void registerS2C(CustomPacketPayload.Type<T> type,
                        StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
                    registrar.playToClient(type, codec, this::handleS2C);
                }

                // Only records the handler. The payload is decoded and delivered only if the same
                // type was also passed to registerC2S, since that is the call that registers it
                // with NeoForge.
                @Override
                public <T extends CustomPacketPayload> void registerServerReceiver(CustomPacketPayload.Type<T> type,
                        StreamCodec<? extends FriendlyByteBuf, T> codec, BiConsumer<T, ServerPlayer> handler) {
                    // Store server handler for dispatch.
                    serverHandlers.put(type, handler);
                }

                @Override
                public <T extends CustomPacketPayload> void sendToPlayer(ServerPlayer player, T message) {
                    PacketDistributor.sendToPlayer(player, message);
                }

                // The cast is unchecked because the map has no type link between key and value;
                // registerServerReceiver stores each handler under its own type, which keeps the
                // cast sound.
                @SuppressWarnings("unchecked")
                private <T extends CustomPacketPayload> void handleC2S(T message, IPayloadContext ctx) {
                    // Defers the work to the game thread. A payload from a non-ServerPlayer, or
                    // one with no stored handler, is dropped without an error.
                    ctx.enqueueWork(() -> {
                        Player player = ctx.player();
                        if (player instanceof ServerPlayer serverPlayer) {
                            var handler = (BiConsumer<T, ServerPlayer>) serverHandlers.get(message.type());
                            if (handler != null) {
                                handler.accept(message, serverPlayer);
                            }
                        }
                    });
                }

                // Routes by concrete packet class, so an S2C type registered here with none of
                // these five classes is decoded and then ignored.
                private <T extends CustomPacketPayload> void handleS2C(T message, IPayloadContext ctx) {
                    ctx.enqueueWork(() -> {
                        if (message instanceof PingPackets.PingS2CPacket packet) {
                            MetkiClientNeoForge.handlePingS2C(packet);
                        } else if (message instanceof PingPackets.PingReactionS2CPacket packet) {
                            MetkiClientNeoForge.handlePingReactionS2C(packet);
                        } else if (message instanceof PingPackets.PingRemoveS2CPacket packet) {
                            MetkiClientNeoForge.handlePingRemoveS2C(packet);
                        } else if (message instanceof PingPackets.ServerPolicyS2CPacket packet) {
                            MetkiClientNeoForge.handleServerPolicyS2C(packet);
                        } else if (message instanceof PingPackets.ServerActionRejectedS2CPacket packet) {
                            MetkiClientNeoForge.handleServerActionRejectedS2C(packet);
                        }
                    });
                }
            });
        });
    }

    /**
     * The holder supplier returns the same instance that is cached in the static field, so the
     * registry and the lookup hand out one SoundEvent per id.
     */
    private static SoundEvent registerSound(RegisterEvent event, String id) {
        Identifier identifier = Identifier.fromNamespaceAndPath("metki", id);
        SoundEvent sound = SoundEvent.createVariableRangeEvent(identifier);
        event.register(Registries.SOUND_EVENT, identifier, () -> sound);
        return sound;
    }
}
