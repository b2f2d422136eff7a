package never.metki.metki;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Persistent Ping It! client preferences loaded from metki.json.
 * Access via MetkiConfig.get().
 */
public class MetkiConfig {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static enum UIStyle {
        DEFAULT,
        ALTERNATIVE,
        VANILLA
    }

    /**
     * Reset to DEFAULT on every load, copy and import, and never written to the file, so any other
     * value lasts only until the next reload.
     */
    public UIStyle uiStyle = UIStyle.DEFAULT; // "default", "alternative", "vanilla"
    public boolean showAdvancedSettings = false; // advanced Config Menu sections
    /**
     * Forced back to 1 by normalizeLegacyStyle, like uiStyle, and never persisted.
     */
    public int vanillaPingStyle = 1; // 0 = Waypoints (no dot), 1 = Waypoints + Dot
    public boolean vanillaShowPreviews = false;
    public int pingLifetimeMs = 7000;
    public float soundVolume = 0.5f;
    public boolean compassBar = false;
    public boolean sonarWaves = true;

    // Smart Placement for newly placed pings.
    public boolean smartRaycast = true;

    // When Smart Placement is on:
    public boolean raycastSkipGrass = true; // ignore tall grass, ferns, corals, leaves
    public boolean raycastSkipTorches = true; // ignore torches, banners, signs, short plants
    public boolean raycastSkipVines = false; // ignore vines, cave vines, light flowers
    public boolean raycastSkipGlass = false; // ignore glass / glass panes
    public boolean raycastSkipBarriers = false; // ignore invisible barriers

    public int compassWidth = 176;
    public int compassHeight = 26;
    public boolean blockOutline = false;

    /**
     * The top byte is alpha, so 0xFF means fully opaque.
     */
    public int colorAlert = 0xFFFFCC00; // ARGB
    public int colorDanger = 0xFFCC0000; // ARGB
    public int colorLook = 0xFF55AAFF; // ARGB

    public int uiAccentColor = 0xFFFFFFA0; // highlighted text color
    public int uiButtonColor = 0xFFFFFFFF; // normal text/icon color
    public int uiPanelColor = 0xFF1A1A1D; // base panel background A
    public int uiBorderColor = 0xFF4C4C50; // panel borders

    // 0 = disabled, 1.0 = default size, 0.5 = half size, etc.
    public float pingBaseScale = 1.0f;
    // Higher values increase growth; 0.0 = no growth.
    public float pingDistanceScale = 0.8f;

    public float outlineOpacity = 0.4f;
    public int outlineThickness = 1;

    public float cardOpacity = 0.8f;
    public boolean pingFluids = true;
    /**
     * screenBlur and blurStrength are never written to metki.json, so they return to these
     * defaults on every launch.
     */
    public boolean screenBlur = true;
    public float blurStrength = 5.0f;

    public float sonarMaxSize = 28.0f;
    public int sonarThickness = 1;
    public int sonarStyle = 0; // 0: Expanding, 1: Spokes
    public float sonarWaveSpeed = 1.0f;
    public int sonarWaveCount = 1;

    public boolean showPeripheralArrows = false;
    // Draw Sonar waves on screen edges for pings behind the player.
    public boolean sonarOnEdges = false;
    public boolean showPeripheralDistance = true;
    public int maxPingsPerPlayer = 5;
    public boolean rainbowPings = false;

    // Radial quick-phrase hold time in seconds.
    public double quickChatHoldTime = 1.5;
    // Interface language code, or "auto" to follow the game's language.
    public String language = "auto";
    // Turns off the darkening behind the Config Menu and Common Ping Settings.
    public boolean disableMenuDarkening = false;
    // Opacity of the background dimming behind Ping It! menus.
    public float menuDarkeningOpacity = 0.25f;

    // Compact mode replaces the large hover card with a single-line label.
    // The following flags decide which optional blocks the compact card shows.
    public boolean compactMode = false;
    public boolean compactShowAuthor = true;
    public boolean compactShowAvatar = true;
    public boolean compactShowDistance = false;
    public boolean compactShowDescription = true;
    // Show the compact card automatically when the looked-at ping is near; otherwise only when looking.
    public boolean adaptiveCompactCards = true;
    // Distance threshold in blocks for adaptive compact display.
    public int adaptiveCompactDistance = 32;

    public boolean enableHornPulse = true; // Allow HORN_ALERT packets to change the Sonar animation.
    public boolean enableBellPulse = true; // Allow Bell / Raid Horn interactions to change the Sonar animation.
    public boolean showDistance = true;
    public boolean showBlockName = true;
    public boolean showPingLifetimeBar = true;
    public boolean showGroundStem = true;
    public boolean pingSound = true;
    public String pingSoundLookId = "metki:ping_look";
    public String pingSoundAlertId = "metki:ping_alert";
    public String pingSoundDangerId = "metki:ping_danger";
    // Weaken pings at a distance, they stay quieter when you're far from them.
    public boolean distanceBasedSound = true;
    // Hearing range in blocks. Close pings play at full volume, distant pings get quieter.
    public int pingHearingRange = 64;
    public boolean showLabelSeparator = true;
    public boolean showOwnPingHighlight = true;
    public int ownPingHighlightColor = 0xFFFFFFFF;
    public boolean smartStacking = true; // Stack Glowing pings that look at similar points.
    public int pingVisibilityRange = 128;
    public boolean fadeDistantPings = true;
    public boolean occlusionFade = true;
    public boolean showPings = true;

    // Temporary hide duration in seconds.
    public int temporaryHideSeconds = 30;

    public boolean hardcoreMode = false;
    public boolean experimentalTeleport = false;

    // When on, own-ping markers use your real player color (glow / team / nametag colors).
    // When off, own markers keep their default ping color unless highlight mode is active.
    public boolean ownPingUsePlayerColor = false;

    public boolean edgeDisplayEnabled = true;

    // Settings menu scale: "auto", "large" or "compact".
    public String settingsUiScale = "auto";

    // Global UI scale controls.
    public boolean radialMenuUsesSettingsSize = true;
    public boolean pingCardsUseSettingsSize = true;

    // Radial phrase-ring layout: 0 = three rings, 1 = one ring.
    public int radialMenuStyle = 0;
    // Set once the layout has been picked.
    public boolean radialMenuStyleChosen = false;

    // Last used ping type (0=ALERT, 1=DANGER, 2=LOOK).
    public int preferredPingType = 0;
    // Shortcut "Remember ping type" toggle.
    public boolean forcePreferredPingType = false;
    // First-run Client Settings walkthrough has been viewed; controls the glowing Settings button.
    public boolean settingsGuideVisited = false;

    // Personal quick-chat phrase slots.
    public int[] alertPhrases = { 0, 1, 2 };
    public int[] dangerPhrases = { 0, 1, 2 };
    public int[] lookPhrases = { 0, 1, 2 };

    // Players whose pings are hidden locally by personal preference.
    public List<String> blockedPlayers = new ArrayList<>();

    public static Path CONFIG_DIR;
    private static File CONFIG_FILE;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Keys dropped whenever settings are written or imported as JSON. If any of them is found in
     * metki.json at load, the file is rewritten without it. "seeOthersExperimental" has no field
     * here, so it is only ever stripped.
     */
    private static final Set<String> LEGACY_SERIALIZED_FIELDS = Set.of(
            "uiStyle",
            "vanillaPingStyle",
            "vanillaShowPreviews",
            "screenBlur",
            "blurStrength",
            "seeOthersExperimental");

    private static MetkiConfig instance = null;

    /**
     * Only the first call takes effect; later calls with another directory are ignored. It must
     * run before get(), load() or save(), which throw otherwise.
     */
    public static void init(Path configDir) {
        if (CONFIG_FILE == null) {
            CONFIG_DIR = configDir;
            CONFIG_FILE = configDir.resolve("metki.json").toFile();
        }
    }

    /**
     * The first call reads the file, and may create or rewrite it.
     */
    public static MetkiConfig get() {
        if (instance == null) {
            load();
        }
        return instance;
    }

    public MetkiConfig copy() {
        // A JSON round trip, so arrays and the blocked-player list are new objects rather than
        // shared. Static fields are not carried over.
        return GSON.fromJson(GSON.toJson(this), MetkiConfig.class);
    }

    public static String toCurrentSettingsJson(MetkiConfig config) {
        JsonObject object = GSON.toJsonTree(config).getAsJsonObject();
        for (String field : LEGACY_SERIALIZED_FIELDS) {
            object.remove(field);
        }
        return GSON.toJson(object);
    }

    /**
     * Returns null when the root is not an object, and throws on malformed JSON. Keys that are
     * missing keep the field defaults from the no-arg constructor.
     */
    public static MetkiConfig fromCurrentSettingsJson(String json) {
        JsonElement root = JsonParser.parseString(json);
        if (!root.isJsonObject()) {
            return null;
        }

        JsonObject object = root.getAsJsonObject();
        for (String field : LEGACY_SERIALIZED_FIELDS) {
            object.remove(field);
        }

        MetkiConfig parsed = GSON.fromJson(object, MetkiConfig.class);
        normalizeLegacyStyle(parsed);
        normalizeCurrentValues(parsed);
        return parsed;
    }

    private static void normalizeLegacyStyle(MetkiConfig config) {
        if (config == null) {
            return;
        }
        config.uiStyle = UIStyle.DEFAULT;
        config.vanillaPingStyle = 1;
        config.vanillaShowPreviews = false;
    }

    private static boolean normalizeCurrentValues(MetkiConfig config) {
        if (config == null) {
            return false;
        }

        boolean changed = false;
        // Clamps to [0.5, 3.0] seconds, and NaN or infinity becomes 0.5. For example, 5.0 becomes
        // 3.0 and 0.2 becomes 0.5.
        double normalizedHoldTime = Double.isFinite(config.quickChatHoldTime)
                ? Math.max(0.5, Math.min(3.0, config.quickChatHoldTime))
                : 0.5;
        if (Double.compare(config.quickChatHoldTime, normalizedHoldTime) != 0) {
            config.quickChatHoldTime = normalizedHoldTime;
            changed = true;
        }

        // Peripheral arrows are turned off when edge sonar is on.
        if (config.showPeripheralArrows && config.sonarOnEdges) {
            config.showPeripheralArrows = false;
            changed = true;
        }
        return changed;
    }

    /**
     * Repeats the normalize clamp so that a value set at runtime still gives 500–3000 ms. The
     * default 1.5 gives 1500.
     */
    public long quickPhraseHoldMillis() {
        double seconds = Double.isFinite(quickChatHoldTime)
                ? Math.max(0.5, Math.min(3.0, quickChatHoldTime))
                : 0.5;
        return Math.round(seconds * 1000.0);
    }

    /**
     * Only the exact pair (darkening disabled, opacity 0.18 within 0.001) is rewritten, to enabled
     * at 0.25. Any other combination is left untouched.
     */
    private static boolean migrateMenuDarkeningDefault(MetkiConfig config) {
        if (config == null
                || !config.disableMenuDarkening
                || Math.abs(config.menuDarkeningOpacity - 0.18f) > 0.001f) {
            return false;
        }

        config.disableMenuDarkening = false;
        config.menuDarkeningOpacity = 0.25f;
        return true;
    }

    /**
     * Copies every non-static, non-final field by reflection, so new fields need no change here.
     * This instance stays the same object, so holders of get() see the new values. A field that
     * fails to copy keeps its old value.
     */
    public void copyFrom(MetkiConfig source) {
        if (source == null)
            return;
        MetkiConfig parsed = GSON.fromJson(GSON.toJson(source), MetkiConfig.class);
        if (parsed == null)
            return;

        for (Field field : MetkiConfig.class.getDeclaredFields()) {
            int mods = field.getModifiers();
            if (Modifier.isStatic(mods) || Modifier.isFinal(mods))
                continue;
            try {
                field.setAccessible(true);
                field.set(this, field.get(parsed));
            } catch (Exception e) {
            }
        }

        normalizeLegacyStyle(this);
        normalizeCurrentValues(this);
    }

    /**
     * Does nothing before the first load.
     */
    public static void applyConfig(MetkiConfig source) {
        if (instance == null || source == null) {
            return;
        }
        instance.copyFrom(source);
    }

    /**
     * Flags are read from the raw JSON before binding, because binding fills missing keys with
     * defaults. After a parse failure the file becomes metki.json.broken, and the reset defaults
     * are not written until a later save().
     */
    public static void load() {
        if (CONFIG_FILE == null) {
            throw new IllegalStateException("MetkiConfig.init() must be called before load()");
        }

        boolean removedLegacyFields = false;
        boolean migrateCompactDefaults = false;
        if (CONFIG_FILE.exists()) {
            try (FileReader reader = new FileReader(CONFIG_FILE)) {
                JsonElement root = JsonParser.parseReader(reader);
                if (root.isJsonObject()) {
                    JsonObject object = root.getAsJsonObject();
                    removedLegacyFields = LEGACY_SERIALIZED_FIELDS.stream()
                            .anyMatch(object::has);
                    // Saves without compactShowDescription get it (plus
                    // adaptive compact cards) turned on once.
                    migrateCompactDefaults = !object.has("compactShowDescription");
                }
                // A root such as null binds to null; an array root throws and is handled as a
                // broken file.
                instance = GSON.fromJson(root, MetkiConfig.class);
                if (instance == null) {
                    instance = new MetkiConfig();
                }
            } catch (Exception e) {
                CONFIG_FILE.renameTo(new File(CONFIG_FILE.getPath() + ".broken"));
                instance = new MetkiConfig();
                LOGGER.warn("Invalid Ping It! client config was backed up and reset", e);
            }
        } else {
            instance = new MetkiConfig();
            save();
        }

        if (migrateCompactDefaults) {
            instance.adaptiveCompactCards = true;
            instance.compactShowDescription = true;
        }

        // Any migration, removed legacy key or clamp triggers a save, so the file matches memory.
        boolean migratedMenuDarkening = migrateMenuDarkeningDefault(instance);
        normalizeLegacyStyle(instance);
        boolean normalizedCurrentValues = normalizeCurrentValues(instance);
        if (migratedMenuDarkening || removedLegacyFields || migrateCompactDefaults || normalizedCurrentValues) {
            save();
        }
    }

    /**
     * Errors are logged, not thrown, and a missing instance is replaced with defaults before
     * writing.
     */
    public static void save() {
        if (CONFIG_FILE == null) {
            throw new IllegalStateException("MetkiConfig.init() must be called before save()");
        }

        if (instance == null) {
            instance = new MetkiConfig();
        }

        try {
            File parent = CONFIG_FILE.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
                writer.write(toCurrentSettingsJson(instance));
            }
        } catch (Exception error) {
            LOGGER.error("Failed to save the Ping It! client config", error);
        }
    }
}
