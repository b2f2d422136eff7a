/*
 * Wires the client side of the ping mod into NeoForge. `init` installs the outbound packet sender
 * and adds mod-bus listeners for key mappings and the HUD layer. The static `@SubscribeEvent`
 * handlers then drive per-tick updates, forward screen key presses, record the last block or
 * entity the player used, and turn horn and bell sounds into markers. The S2C handlers are called
 * from the network layer and defer their work through `Minecraft.execute`, so `ClientPingManager`
 * and `ClientServerPolicy` are only changed on the client thread. Logging out clears every stored
 * ping.
 */
package never.metki.metki.client;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import never.metki.metki.MetkiCommon;
import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;
import never.metki.metki.network.PingPackets;

@EventBusSubscriber(modid = "metki", value = Dist.CLIENT)
public class MetkiClientNeoForge {
    /**
     * One-shot guard so the custom audio directory is prepared once, and only after the config
     * directory is known.
     */
    private static boolean customAudioFolderPrepared;

    /**
     * Called once with the mod event bus; the key-mapping and GUI-layer events are mod-bus events,
     * so they are added here rather than through the game-bus annotations below.
     */
    public static void init(IEventBus modBus) {
        PingKeybindings.register();

        // Route outbound C2S packets through ClientPacketDistributor.
        MetkiCommon.c2sSender = payload -> {
            // Any exception from sending is swallowed and reported as false, so callers of
            // `c2sSender` learn of a failed send only through the returned boolean.
            try {
                ClientPacketDistributor.sendToServer(payload);
                return true;
            } catch (Exception e) {
                return false;
            }
        };

        modBus.addListener(RegisterKeyMappingsEvent.class, MetkiClientNeoForge::registerKeybindings);
        modBus.addListener(RegisterGuiLayersEvent.class, MetkiClientNeoForge::registerGuiLayers);
    }

    private static void registerKeybindings(RegisterKeyMappingsEvent event) {
        event.registerCategory(PingKeybindings.category);
        event.register(PingKeybindings.pingKey);
        event.register(PingKeybindings.pingTeleportKey);
        event.register(PingKeybindings.pingVisibilityKey);
    }

    private static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // `registerAboveAll` draws the ping layer over every other HUD layer; the game-time
        // partial tick is passed so markers can interpolate between ticks.
        event.registerAboveAll(Identifier.fromNamespaceAndPath("metki", "hud_pings"),
                (guiGraphics, deltaTracker) -> PingRenderer.renderPings(guiGraphics, deltaTracker.getGameTimeDeltaTicks()));
    }

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // Registers the client-only command "/pingit settings"; the `executes` lambda returns 1 as
        // Brigadier's success count.
        event.getDispatcher().register(
                Commands.literal("pingit")
                        .then(Commands.literal("settings")
                                .executes(context -> {
                                    ClientScreenOpener.requestSettings();
                                    return 1;
                                }))
        );
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();

        // The screen opener and the server-policy tick run before the world check below, so they
        // also run in menus where no level or player exists.
        ClientScreenOpener.tick(client);

        // Preparation waits until `MetkiConfig.CONFIG_DIR` has been set, then the flag stops it
        // from repeating on later ticks.
        if (!customAudioFolderPrepared && MetkiConfig.CONFIG_DIR != null) {
            CustomSoundManager.prepareAudioDirectory();
            customAudioFolderPrepared = true;
        }

        ClientServerPolicy.tick(client);

        // Everything after this point needs a loaded level and a local player.
        if (client.level == null || client.player == null) {
            return;
        }

        PingKeybindings.tick(client);
        ClientPingManager.tick();

        // Drop any active post effect unless one of this mod's screens is open.
        if (client.gameRenderer.currentPostEffect() != null) {
            boolean isModScreen = client.gui.screen() instanceof MetkiConfigScreen ||
                    client.gui.screen() instanceof RadialMenuScreen;
            if (!isModScreen) {
                client.gameRenderer.clearPostEffect();
            }
        }
    }

    @SubscribeEvent
    public static void onKeyPressedPre(ScreenEvent.KeyPressed.Pre event) {
        PingKeybindings.handleScreenKeyPress(Minecraft.getInstance(), event.getKeyCode());
    }

    @SubscribeEvent
    public static void onKeyReleasedPre(ScreenEvent.KeyReleased.Pre event) {
        PingKeybindings.handleScreenKeyRelease(Minecraft.getInstance(), event.getKeyCode());
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // `PlayerInteractEvent` fires on both logical sides, so only the client-side copy updates
        // the tracker.
        if (event.getLevel().isClientSide()) {
            ClientInteractionTracker.setLastInteractedBlockPos(event.getPos());
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()) {
            ClientInteractionTracker.setLastInteractedEntity(event.getTarget());
        }
    }

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        if (event.getSound() == null) return;
        String sound = event.getSound().getIdentifier().getPath();
        double x = event.getSound().getX(), y = event.getSound().getY(), z = event.getSound().getZ();
        Minecraft client = Minecraft.getInstance();
        // Goat horn variants share this path prefix. A horn sounding within 2 blocks of the player
        // (squared distance below 4.0) is treated as the local player's own horn rather than as a
        // positioned horn marker.
        if (sound.startsWith("item.goat_horn.sound")) {
            if (client.player != null && client.player.distanceToSqr(x, y, z) < 4.0) {
                PingRenderer.onLocalPlayerHorn();
            } else {
                PingRenderer.onHornPlay(x, y, z);
            }
        } else if (sound.equals("block.bell.use") || sound.equals("event.raid.horn")) {
            PingRenderer.onBellPlay(x, y, z);
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientPingManager.clear();
    }

    /** Bridge S2C payload → data model. Runs on the client thread. */
    public static void handlePingS2C(PingPackets.PingS2CPacket payload) {
        Minecraft client = Minecraft.getInstance();
        client.execute(() -> {
            // Pings from blocked authors are dropped before a `Ping` is built. The lifetime comes
            // from the local config, not from the packet.
            if (MetkiConfig.get().blockedPlayers.contains(payload.author())) return;
            Ping ping = new Ping(
                    payload.pingId(),
                    payload.dimension(),
                    payload.x(), payload.y(), payload.z(),
                    payload.pingType(),
                    payload.itemStack(),
                    payload.entityId(),
                    payload.author(),
                    payload.description(),
                    MetkiConfig.get().pingLifetimeMs,
                    payload.sableBlockPos()
            );
            ClientPingManager.addPing(ping);
        });
    }

    public static void handlePingReactionS2C(PingPackets.PingReactionS2CPacket payload) {
        Minecraft client = Minecraft.getInstance();
        client.execute(() -> {
            // Reactions from blocked authors are dropped the same way as their pings.
            if (MetkiConfig.get().blockedPlayers.contains(payload.author())) return;
            ClientPingManager.addReaction(payload.pingId(), payload.author(), payload.response());
        });
    }

    public static void handlePingRemoveS2C(PingPackets.PingRemoveS2CPacket payload) {
        // Removals skip the blocked-player check and go straight to `ClientPingManager` on the
        // client thread.
        Minecraft.getInstance().execute(() -> ClientPingManager.removePing(payload.pingId()));
    }

    public static void handleServerPolicyS2C(PingPackets.ServerPolicyS2CPacket payload) {
        Minecraft.getInstance().execute(() -> ClientServerPolicy.apply(payload));
    }

    public static void handleServerActionRejectedS2C(PingPackets.ServerActionRejectedS2CPacket payload) {
        Minecraft.getInstance().execute(() -> ClientServerPolicy.recordRejection(payload));
    }
}
