/*
 * Hooks the client side of the ping feature into Fabric: a client command, three key mappings,
 * screen key listeners, packet receivers, a per-tick update and a HUD layer. Incoming server
 * packets are turned into calls on ClientPingManager or ClientServerPolicy. Ping and reaction
 * packets are first checked against the local blocked-player list. Outgoing packets go through
 * MetkiCommon.c2sSender, which this class fills with a sender that checks the server accepts the
 * payload type. At the end of every client tick, the screen opener, server policy, keybindings and
 * ping manager are advanced in that order, and each frame the HUD layer draws the pings.
 */
package never.metki.metki.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import never.metki.metki.MetkiCommon;
import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;
import never.metki.metki.network.PingPackets;

public class MetkiClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Runs before any command, key or packet listener below is registered.
        CustomSoundManager.prepareAudioDirectory();

        // Adds the client-side command "pingit settings". It only asks ClientScreenOpener for the
        // settings screen, and returning 1 reports success to Brigadier.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommands.literal("pingit")
                        .then(ClientCommands.literal("settings").executes(context -> {
                            ClientScreenOpener.requestSettings();
                            return 1;
                        }))));

        // Returns false instead of sending when ClientPlayNetworking.canSend reports the payload
        // type is not accepted, so shared code can tell that nothing went out.
        MetkiCommon.c2sSender = payload -> {
            if (ClientPlayNetworking.canSend(payload.type())) {
                ClientPlayNetworking.send(payload);
                return true;
            }
            return false;
        };

        // register() is called before its three key fields are handed to KeyMappingHelper.
        PingKeybindings.register();
        KeyMappingHelper.registerKeyMapping(PingKeybindings.pingKey);
        KeyMappingHelper.registerKeyMapping(PingKeybindings.pingTeleportKey);
        KeyMappingHelper.registerKeyMapping(PingKeybindings.pingVisibilityKey);

        // Attaches listeners to each screen as it initializes, so PingKeybindings also gets raw
        // key presses and releases while a GUI is open.
        ScreenEvents.BEFORE_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            ScreenKeyboardEvents.beforeKeyPress(screen).register((eventScreen, event) ->
                    PingKeybindings.handleScreenKeyPress(client, event.key()));
            ScreenKeyboardEvents.beforeKeyRelease(screen).register((eventScreen, event) ->
                    PingKeybindings.handleScreenKeyRelease(client, event.key()));
        });

        ClientPlayNetworking.registerGlobalReceiver(PingPackets.PingS2CPacket.TYPE, (payload, context) -> {
            // Receivers are queued onto the client thread with execute before they touch config or
            // ping state.
            context.client().execute(() -> {
                // Pings from blocked authors are dropped. The lifetime comes from the local
                // config, not from the packet.
                if (MetkiConfig.get().blockedPlayers.contains(payload.author())) return;

                Ping ping = new Ping(payload.pingId(), payload.dimension(), payload.x(), payload.y(), payload.z(),
                        payload.pingType(), payload.itemStack(), payload.entityId(),
                        payload.author(), payload.description(), MetkiConfig.get().pingLifetimeMs, payload.sableBlockPos());
                ClientPingManager.addPing(ping);
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(PingPackets.PingReactionS2CPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                // Reactions from blocked authors are ignored the same way, so a blocked player can
                // neither place pings nor react to them.
                if (!MetkiConfig.get().blockedPlayers.contains(payload.author())) {
                    ClientPingManager.addReaction(payload.pingId(), payload.author(), payload.response());
                }
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(PingPackets.PingRemoveS2CPacket.TYPE, (payload, context) -> {
            // Removal is not filtered by author, so a ping is removed no matter who placed it.
            context.client().execute(() -> ClientPingManager.removePing(payload.pingId()));
        });
        ClientPlayNetworking.registerGlobalReceiver(PingPackets.ServerPolicyS2CPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientServerPolicy.apply(payload));
        });
        ClientPlayNetworking.registerGlobalReceiver(PingPackets.ServerActionRejectedS2CPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientServerPolicy.recordRejection(payload));
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            ClientScreenOpener.tick(client);
            ClientServerPolicy.tick(client);
            PingKeybindings.tick(client);
            ClientPingManager.tick();
            // Post effect is only kept while one of the mod's screens is open
            if (client.gameRenderer.currentPostEffect() != null) {
                // Any active post effect is cleared, not just one the mod set, whenever neither of
                // these two screens is showing.
                boolean isModScreen = client.gui.screen() instanceof MetkiConfigScreen ||
                        client.gui.screen() instanceof RadialMenuScreen;
                if (!isModScreen) {
                    client.gameRenderer.clearPostEffect();
                }
            }
        });

        // Attached before the chat element, so chat draws over the pings. The frame's game-time
        // delta in ticks is passed to the renderer.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, Identifier.fromNamespaceAndPath("metki", "hud_pings"),
                (GuiGraphicsExtractor context, DeltaTracker tickCounter) -> {
                    PingRenderer.renderPings(context, tickCounter.getGameTimeDeltaTicks());
                }
        );
    }
}
