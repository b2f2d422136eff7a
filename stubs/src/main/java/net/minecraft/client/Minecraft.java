// Stand-in for Minecraft's Minecraft (not the real game): the client's level, player, screens, options, window, camera, sounds, connection and task queue.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.locale.Language;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    private static Minecraft instance;

    public final Path gameDirectory;
    public final Options options;
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public ClientLevel level;
    public LocalPlayer player;
    /**
     * The size is fixed at 854 by 480 with GUI scale 2, where the game's window follows the real
     * framebuffer and the chosen scale.
     */
    private final Window window = new Window(854, 480, 2);
    private final SoundManager soundManager = new SoundManager();
    private final PackRepository resourcePackRepository;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ClientPacketListener connection;

    public Minecraft(Path gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.options = new Options(gameDirectory);
        this.resourcePackRepository = new PackRepository(getResourcePackDirectory());
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    /**
     * This always returns the player, while the game returns its separate camera entity, which can
     * be another entity, for example while spectating.
     */
    public Entity getCameraEntity() {
        return player;
    }

    public Path getResourcePackDirectory() {
        return gameDirectory.resolve("resourcepacks");
    }

    public PackRepository getResourcePackRepository() {
        return resourcePackRepository;
    }

    /** Reloads the language and the sound ids of the enabled packs. */
    public CompletableFuture<Void> reloadResourcePacks() {
        // The reload runs at once on the calling thread, and the future is already complete,
        // unlike the game's asynchronous reload.
        resourcePackRepository.reload();
        Language.load(options.languageCode);
        soundManager.reload(resourcePackRepository);
        return CompletableFuture.completedFuture(null);
    }

    public void execute(Runnable task) {
        // Tasks always wait for runTasks here, even when called from the client thread.
        tasks.add(task);
    }

    /** Runs the queued tasks, as the client thread does each frame. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }
}
