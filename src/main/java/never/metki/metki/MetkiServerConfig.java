/*
 * Holds the server's ping and reaction limits, stored as JSON in metki-server.json. init must set
 * the path before get, load, save or update; otherwise load and save throw. load reads the file
 * and clamps every value. It saves again if the file lacked minimumPlayersForLimits or any value
 * was out of range. A file that fails to parse is copied to a .broken backup and replaced with
 * defaults. update changes one field by its BasicField id, and every save writes to a .tmp file
 * and then moves it over the config.
 */
package never.metki.metki;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.IntConsumer;

import org.slf4j.Logger;

/**
 * Server-side Ping It! policy configuration.
 */
public final class MetkiServerConfig {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Defaults already lie inside the ranges in normalize, so a fresh instance saves unchanged.
     */
    public int maxActivePingsPerPlayer = 32;
    public int maxActivePingsTotal = 1024;
    public int pingRateLimit = 32;
    public int pingRateWindowMs = 3000;
    public int minimumPlayersForLimits = 8;
    public int maxPingDistance = 512;
    public int maxDescriptionLength = 256;
    public int trackedPingLifetimeMs = 15000;
    public boolean allowReactions = true;
    public int reactionRateLimit = 64;
    public int reactionRateWindowMs = 3000;
    public int maxReactionLength = 64;

    private static Path configFile;
    private static MetkiServerConfig instance;

    /**
     * Wire ids are the constant positions, so reordering or inserting constants changes what id
     * each client update means.
     */
    public enum BasicField {
        MAX_ACTIVE_PINGS_PER_PLAYER,
        MAX_ACTIVE_PINGS_TOTAL,
        PING_RATE_LIMIT,
        PING_RATE_WINDOW_MS,
        MAX_PING_DISTANCE,
        TRACKED_PING_LIFETIME_MS,
        ALLOW_REACTIONS,
        MINIMUM_PLAYERS_FOR_LIMITS;

        /**
         * Example: id 2 maps to PING_RATE_LIMIT, while 8 or -1 throws IllegalArgumentException.
         */
        public static BasicField fromWireId(int id) {
            BasicField[] values = values();
            if (id < 0 || id >= values.length) {
                throw new IllegalArgumentException("Unknown server policy field: " + id);
            }
            return values[id];
        }
    }

    /**
     * Gson still builds instances through this constructor, so keys missing from the JSON keep
     * these field defaults.
     */
    private MetkiServerConfig() {}

    /**
     * Only the first call sets the path; later calls with another directory are ignored.
     */
    public static void init(Path configDir) {
        if (configFile == null) configFile = configDir.resolve("metki-server.json");
    }

    public static MetkiServerConfig get() {
        if (instance == null) load();
        return instance;
    }

    public static void load() {
        if (configFile == null) {
            throw new IllegalStateException("MetkiServerConfig.init() must be called before load()");
        }
        if (!Files.exists(configFile)) {
            instance = new MetkiServerConfig();
            save();
            return;
        }
        try {
            String json = Files.readString(configFile, StandardCharsets.UTF_8);
            // A plain text search for the quoted key, done before parsing. When the key is absent,
            // the default of 8 is written back by the save below.
            boolean missingPlayerThreshold = !json.contains("\"minimumPlayersForLimits\"");
            instance = GSON.fromJson(json, MetkiServerConfig.class);
            // An empty file parses to null. Throwing here sends it through the same
            // backup-and-reset path as malformed JSON.
            if (instance == null) throw new IOException("Server config is empty");
            if (missingPlayerThreshold || instance.normalize()) save();
        } catch (Exception error) {
            backupBrokenConfig();
            instance = new MetkiServerConfig();
            save();
            LOGGER.warn("Invalid Ping It! server config was backed up and reset", error);
        }
    }

    public static void save() {
        if (configFile == null) {
            throw new IllegalStateException("MetkiServerConfig.init() must be called before save()");
        }
        if (instance == null) instance = new MetkiServerConfig();
        // Clamping happens on every save, so values that bypass range checks, such as those set
        // through update, are corrected before they reach disk.
        instance.normalize();
        try {
            Files.createDirectories(configFile.getParent());
            // Writing a sibling .tmp file and then moving it means a failed write leaves the
            // previous config in place.
            Path temporary = configFile.resolveSibling(configFile.getFileName() + ".tmp");
            Files.writeString(temporary, GSON.toJson(instance), StandardCharsets.UTF_8);
            try {
                Files.move(temporary, configFile, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temporary, configFile, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException error) {
            LOGGER.error("Failed to save the Ping It! server config", error);
        }
    }

    /**
     * The value is stored unclamped and then clamped by save. For example, PING_RATE_WINDOW_MS
     * with 100 ends up as 250 both in memory and on disk.
     */
    public static void update(BasicField field, int value) {
        MetkiServerConfig config = get();
        switch (field) {
            case MAX_ACTIVE_PINGS_PER_PLAYER -> config.maxActivePingsPerPlayer = value;
            case MAX_ACTIVE_PINGS_TOTAL -> config.maxActivePingsTotal = value;
            case PING_RATE_LIMIT -> config.pingRateLimit = value;
            case PING_RATE_WINDOW_MS -> config.pingRateWindowMs = value;
            case MAX_PING_DISTANCE -> config.maxPingDistance = value;
            case TRACKED_PING_LIFETIME_MS -> config.trackedPingLifetimeMs = value;
            // Booleans travel as ints: 0 disables reactions, and any other value enables them.
            case ALLOW_REACTIONS -> config.allowReactions = value != 0;
            case MINIMUM_PLAYERS_FOR_LIMITS -> config.minimumPlayersForLimits = value;
        }
        save();
    }

    /**
     * Returns true if any field moved. Fields missing from BasicField, such as
     * maxDescriptionLength, are still clamped here.
     */
    private boolean normalize() {
        boolean changed = false;
        changed |= clampField(maxActivePingsPerPlayer, 1, 64, value -> maxActivePingsPerPlayer = value);
        changed |= clampField(maxActivePingsTotal, 25, 2048, value -> maxActivePingsTotal = value);
        changed |= clampField(pingRateLimit, 1, 64, value -> pingRateLimit = value);
        changed |= clampField(pingRateWindowMs, 250, 30000, value -> pingRateWindowMs = value);
        changed |= clampField(minimumPlayersForLimits, 1, 100, value -> minimumPlayersForLimits = value);
        changed |= clampField(maxPingDistance, 16, 4096, value -> maxPingDistance = value);
        changed |= clampField(maxDescriptionLength, 0, 1024, value -> maxDescriptionLength = value);
        changed |= clampField(trackedPingLifetimeMs, 1000, 60000, value -> trackedPingLifetimeMs = value);
        changed |= clampField(reactionRateLimit, 1, 128, value -> reactionRateLimit = value);
        changed |= clampField(reactionRateWindowMs, 250, 30000, value -> reactionRateWindowMs = value);
        changed |= clampField(maxReactionLength, 1, 64, value -> maxReactionLength = value);
        return changed;
    }

    /**
     * Example: current 3000 with range 25 to 2048 calls the setter with 2048 and returns true; 512
     * returns false and leaves the field untouched.
     */
    private static boolean clampField(int current, int minimum, int maximum, IntConsumer setter) {
        int normalized = Math.max(minimum, Math.min(maximum, current));
        if (normalized == current) return false;
        setter.accept(normalized);
        return true;
    }

    /**
     * Copies instead of moving. The original is then overwritten by load's save, and each new
     * failure replaces the earlier .broken copy.
     */
    private static void backupBrokenConfig() {
        if (configFile == null || !Files.exists(configFile)) return;
        Path backup = configFile.resolveSibling(configFile.getFileName() + ".broken");
        try {
            Files.copy(configFile, backup, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ignored) {}
    }
}
