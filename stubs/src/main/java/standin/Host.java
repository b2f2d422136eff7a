// Stand-in for the game and the loader (not the real game): boots the mod as NeoForge does and runs an integrated server with one connected client.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_ANNOTATION = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    public final Minecraft client;
    public final MinecraftServer server;
    public final ServerLevel serverLevel;
    public final ClientLevel clientLevel;
    public final ServerPlayer serverPlayer;
    public final LocalPlayer player;
    public final IEventBus modBus = new EventBus();
    public final Map<Identifier, GuiLayer> guiLayers = new LinkedHashMap<>();
    public final List<KeyMapping.Category> keyCategories = new ArrayList<>();
    public final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private double mouseX;
    private double mouseY;

    private Host(Path gameDir, boolean dedicatedServer, String playerName) throws ReflectiveOperationException, IOException {
        FMLPaths.setGameDir(gameDir);
        // The side is set to the client even when dedicatedServer is true, while NeoForge on a
        // dedicated server reports Dist.DEDICATED_SERVER; so client-side subscribers are
        // registered either way.
        FMLEnvironment.setDist(Dist.CLIENT);
        ModList.get().add("neoforge", "26.1.0");
        ModList.get().add("metki", modsToml("version"));
        client = new Minecraft(gameDir);

        // The loader: construct the @Mod class with its mod bus, register the subscribers for this side.
        for (String className : scanModClasses()) {
            Class<?> type = Class.forName(className, false, Host.class.getClassLoader());
            if (type.isAnnotationPresent(net.neoforged.fml.common.Mod.class)) {
                // Only a public constructor that takes just an IEventBus is found here, while
                // NeoForge also accepts mod constructors with other injected parameters such as
                // ModContainer or Dist.
                type.getConstructor(IEventBus.class).newInstance(modBus);
            }
        }
        for (String className : scanModClasses()) {
            Class<?> type = Class.forName(className, false, Host.class.getClassLoader());
            net.neoforged.fml.common.EventBusSubscriber subscriber = type.getAnnotation(net.neoforged.fml.common.EventBusSubscriber.class);
            if (subscriber != null && List.of(subscriber.value()).contains(FMLEnvironment.getDist())) {
                // Each matching subscriber goes onto the game bus only, whereas NeoForge puts
                // subscriber methods for mod-bus events onto the mod's own bus.
                NeoForge.EVENT_BUS.register(type);
            }
        }
        modBus.post(new RegisterEvent(Registries.SOUND_EVENT, BuiltInRegistries.SOUND_EVENT));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent(client.options.keyMappings, keyCategories));
        modBus.post(new RegisterGuiLayersEvent(guiLayers));
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));

        // The world: one level, seen by the server and by the client.
        LevelData levelData = new LevelData();
        server = new MinecraftServer(dedicatedServer);
        serverLevel = new ServerLevel(server, Level.OVERWORLD, blocks, blockEntities, levelData);
        server.addLevel(serverLevel);
        clientLevel = new ClientLevel(Level.OVERWORLD, blocks, blockEntities, levelData);
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                blocks.put(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
            }
        }

        // The client joins: its player on the server, and the same player on the client.
        ClientPacketListener connection = new ClientPacketListener();
        client.setConnection(connection);
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes()), playerName);
        serverPlayer = new ServerPlayer(server, serverLevel, profile);
        player = new LocalPlayer(clientLevel, profile, connection);
        player.setId(serverPlayer.getId());
        Network.setLocalServerPlayer(serverPlayer);
        join(serverPlayer, player);
        client.level = clientLevel;
        client.player = player;
        placePlayer(0.5, 64, 0.5, 180, 0);
    }

    /** Boots the mod in the given game folder (config in its config folder) with a local player named Steve. */
    public static Host boot(Path gameDir, boolean dedicatedServer) {
        try {
            return new Host(gameDir, dedicatedServer, "Steve");
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("The mod could not be booted", e);
        }
    }

    private void join(ServerPlayer onServer, Player onClient) {
        server.rememberProfile(onServer.getGameProfile());
        server.getPlayerList().getPlayers().add(onServer);
        serverLevel.addFreshEntity(onServer);
        clientLevel.addFreshEntity(onClient);
        client.getConnection().addPlayer(onServer.getGameProfile());
    }

    /** Another player joins the server; this client sees them. */
    public ServerPlayer joinPlayer(String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
        ServerPlayer other = new ServerPlayer(server, serverLevel, profile);
        RemotePlayer seen = new RemotePlayer(clientLevel, profile);
        seen.setId(other.getId());
        join(other, seen);
        movePlayer(other, player.getX(), player.getY(), player.getZ(), 0, 0);
        return other;
    }

    /** Moves a player on the server and on this client. */
    public void movePlayer(ServerPlayer who, double x, double y, double z, float yaw, float pitch) {
        who.setPos(x, y, z);
        who.setYRot(yaw);
        who.setXRot(pitch);
        Entity seen = clientLevel.getEntity(who.getId());
        if (seen != null) {
            seen.setPos(x, y, z);
            seen.setYRot(yaw);
            seen.setXRot(pitch);
        }
    }

    public void placePlayer(double x, double y, double z, float yaw, float pitch) {
        movePlayer(serverPlayer, x, y, z, yaw, pitch);
    }

    /** Turns the local player's eyes toward a point. */
    public void lookAt(Vec3 target) {
        Vec3 d = target.subtract(player.getEyePosition());
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float pitch = (float) Math.toDegrees(-Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
        placePlayer(player.getX(), player.getY(), player.getZ(), yaw, pitch);
    }

    public void setGameMode(GameType mode) {
        serverPlayer.setGameMode(mode);
        player.setGameMode(mode);
    }

    public void setBlock(BlockPos pos, BlockState state) {
        serverLevel.setBlock(pos, state);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        serverLevel.setBlockEntity(blockEntity);
    }

    /** Spawns an entity on the server; the client sees the same entity. */
    public <T extends Entity> T spawn(T entity) {
        serverLevel.addFreshEntity(entity);
        // The client's entity list gets the very same object as the server, not a separate client
        // entity built from a spawn packet as in the game.
        clientLevel.getEntities().add(entity);
        return entity;
    }

    /** The local player uses a block: the game's interact event, then the container's screen if it has one. */
    public void useBlock(BlockPos pos) {
        // The event is posted once, with the client player, and its result is not checked before
        // the screen opens; in the game it fires on both sides and cancelling it stops the
        // interaction.
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos));
        if (clientLevel.getBlockEntity(pos) instanceof Container container) {
            openContainer(container, clientLevel.getBlockState(pos).getBlock().getName());
        }
    }

    /** The local player uses an entity: the game's interact event, then its container screen if it has one. */
    public void useEntity(Entity target) {
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, target));
        if (target instanceof Container container) {
            openContainer(container, target.getDisplayName());
        }
    }

    public ContainerScreen openContainer(Container container, Component title) {
        // The screen is built on the client alone; in the game the server opens the menu and the
        // client's screen follows from its packet.
        ContainerScreen screen = new ContainerScreen(AbstractContainerMenu.rowsOf(container, player.getInventory()), title);
        client.gui.setScreen(screen);
        return screen;
    }

    public InventoryScreen openInventory() {
        InventoryScreen screen = new InventoryScreen(AbstractContainerMenu.rowsOf(null, player.getInventory()),
                Component.translatable("container.crafting"));
        client.gui.setScreen(screen);
        return screen;
    }

    /** A sound that the server tells this client to play at a position. */
    public void playSound(Identifier sound, double x, double y, double z) {
        // The category is always RECORDS and volume and pitch are always 1, whatever the game's
        // own sound packet would carry.
        client.getSoundManager().play(new SimpleSoundInstance(sound, SoundSource.RECORDS, 1.0F, 1.0F, null, false, 0,
                SoundInstance.Attenuation.LINEAR, x, y, z, false));
    }

    /** A level event that the server sends to this client (1010 record play with the song's id, 1011 record stop). */
    public void levelEvent(int eventId, BlockPos pos, int data) {
        clientLevel.levelEvent(null, eventId, pos, data);
    }

    /** The client leaves the world. */
    public void disconnect() {
        // Only the client side is cleared; the server player stays in the player list and the
        // level, unlike a real disconnect.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        client.gui.setScreen(null);
        client.level = null;
        client.player = null;
    }

    public void clientTick() {
        Screen screen = client.gui.screen();
        if (screen != null) {
            screen.tick();
        }
        // Only the Post phase is posted; NeoForge also fires ClientTickEvent.Pre at the start of
        // each client tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        client.runTasks();
    }

    public void serverTick() {
        Network.runServerWork();
        server.tickServer();
        // Only the Post phase is posted; NeoForge also fires ServerTickEvent.Pre before the server
        // ticks.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
    }

    /** A game tick on both sides, then the client's queued work. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            serverTick();
            clientTick();
        }
    }

    public void pressKey(int key) {
        KeyEvent event = new KeyEvent(key, 0, 0);
        Screen screen = client.gui.screen();
        if (screen != null) {
            // The key goes to the screen even if this event is cancelled, and no KeyPressed.Post
            // follows, unlike NeoForge.
            NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, event));
            screen.keyPressed(event);
            return;
        }
        InputConstants.Key bound = InputConstants.getKey(event);
        KeyMapping.set(bound, true);
        KeyMapping.click(bound);
    }

    public void releaseKey(int key) {
        KeyEvent event = new KeyEvent(key, 0, 0);
        Screen screen = client.gui.screen();
        if (screen != null) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.KeyReleased.Pre(screen, event));
            screen.keyReleased(event);
        }
        KeyMapping.set(InputConstants.getKey(event), false);
    }

    public void typeChar(char c) {
        Screen screen = client.gui.screen();
        if (screen != null) {
            // No ScreenEvent.CharacterTyped is posted here, though NeoForge fires one around a
            // screen's charTyped.
            screen.charTyped(new CharacterEvent(c, 0));
        }
    }

    public void moveMouse(double x, double y) {
        Screen screen = client.gui.screen();
        if (screen != null && isDragging()) {
            // Only a drag is reported, always as button 0; a plain move never reaches the screen's
            // mouseMoved, as it would in the game.
            screen.mouseDragged(new MouseButtonEvent(x, y, 0), x - mouseX, y - mouseY);
        }
        mouseX = x;
        mouseY = y;
    }

    private boolean isDragging() {
        return client.gui.screen() != null && client.gui.screen().isDragging();
    }

    public void pressMouse(int button) {
        Screen screen = client.gui.screen();
        if (screen != null) {
            // No ScreenEvent.MouseButtonPressed is posted, and the click is never a double click,
            // unlike the game's input handling.
            screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY, button), false);
            return;
        }
        InputConstants.Key bound = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.set(bound, true);
        KeyMapping.click(bound);
    }

    public void releaseMouse(int button) {
        Screen screen = client.gui.screen();
        if (screen != null) {
            screen.mouseReleased(new MouseButtonEvent(mouseX, mouseY, button));
        }
        KeyMapping.set(InputConstants.Type.MOUSE.getOrCreate(button), false);
    }

    /** Moves the mouse to a GUI position and clicks the left button there. */
    public void click(double x, double y) {
        moveMouse(x, y);
        pressMouse(0);
        releaseMouse(0);
    }

    public void scroll(double amount) {
        Screen screen = client.gui.screen();
        if (screen != null) {
            screen.mouseScrolled(mouseX, mouseY, 0, amount);
        }
    }

    /** A chat command typed by the player: client commands run here, the rest go to the server as text. */
    public void runCommand(String command) {
        String text = command.startsWith("/") ? command.substring(1) : command;
        if (clientCommands.hasCommand(text.split(" ")[0])) {
            try {
                clientCommands.execute(text, new CommandSourceStack());
            } catch (CommandSyntaxException e) {
                player.displayClientMessage(Component.literal(e.getMessage()), false);
            }
        } else {
            client.getConnection().sendCommand(text);
        }
    }

    /** Draws a frame: the HUD layers, then the open screen; returns what was drawn. */
    public List<String> render() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(client.getWindow().getGuiScaledWidth(),
                client.getWindow().getGuiScaledHeight());
        if (client.level != null) {
            for (GuiLayer layer : guiLayers.values()) {
                layer.render(graphics, new DeltaTracker(0.0F));
            }
        }
        Screen screen = client.gui.screen();
        if (screen != null) {
            screen.extractRenderState(graphics, (int) mouseX, (int) mouseY, 0.0F);
        }
        return graphics.drawn;
    }

    private static Path modRoot() throws IOException {
        URL toml = Host.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (toml == null) {
            throw new IOException("No META-INF/neoforge.mods.toml on the class path");
        }
        try {
            return Path.of(toml.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static String modsToml(String key) throws IOException {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml")) {
            for (String line : new String(in.readAllBytes()).split("\n")) {
                if (line.startsWith(key + "=")) {
                    return line.substring(key.length() + 1).replace("\"", "").trim();
                }
            }
        }
        return "";
    }

    /** The classes of the mod's output folder that carry @Mod or @EventBusSubscriber, read without loading them. */
    private static List<String> scanModClasses() throws IOException {
        Path root = modRoot();
        List<String> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                boolean[] marked = {false};
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        marked[0] |= descriptor.equals(MOD_ANNOTATION) || descriptor.equals(SUBSCRIBER_ANNOTATION);
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
                if (marked[0]) {
                    String relative = root.relativize(file).toString();
                    found.add(relative.substring(0, relative.length() - ".class".length()).replace('/', '.'));
                }
            }
        }
        return found;
    }
}
