/*
 * Checks the client settings file end to end: a missing file is written with defaults, saved edits
 * load back, old saves are migrated and normalized on load, and a file that fails to parse leaves
 * the defaults in place. All tests share one temp folder that MetkiConfig.init receives once. Each
 * test starts with the file deleted, so load sees only what that test wrote.
 */
package never.metki.metki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MetkiConfigTest {
    @TempDir
    static Path configDir;

    static Path file;

    @BeforeAll
    static void init() {
        // init runs before any load or save, since those read and write metki.json under this
        // folder.
        MetkiConfig.init(configDir);
        file = configDir.resolve("metki.json");
    }

    @BeforeEach
    void removeFile() throws Exception {
        // Deleting the file keeps one test's saved values out of the next test's load.
        Files.deleteIfExists(file);
    }

    @Test
    void missingFileIsWrittenWithDefaultsAndSavedChangesLoadBack() throws Exception {
        MetkiConfig.load();
        assertTrue(Files.exists(file));
        assertEquals(7000, MetkiConfig.get().pingLifetimeMs);

        MetkiConfig.get().pingLifetimeMs = 12000;
        MetkiConfig.get().blockedPlayers.add("Alex");
        MetkiConfig.save();
        MetkiConfig.load();
        assertEquals(12000, MetkiConfig.get().pingLifetimeMs);
        assertEquals(java.util.List.of("Alex"), MetkiConfig.get().blockedPlayers);
        // A fresh save writes no uiStyle key.
        assertFalse(Files.readString(file).contains("uiStyle"));
    }

    @Test
    void loadMigratesOldSavesAndNormalizesValues() throws Exception {
        // An old-style save with legacy keys, out-of-range numbers and settings that load resets.
        Files.writeString(file, """
                {"uiStyle": "VANILLA", "vanillaPingStyle": 0, "compactShowDescription": false,
                 "adaptiveCompactCards": false, "disableMenuDarkening": true, "menuDarkeningOpacity": 0.18,
                 "quickChatHoldTime": 9.0, "showPeripheralArrows": true, "sonarOnEdges": true}
                """);
        MetkiConfig.load();
        MetkiConfig config = MetkiConfig.get();
        // Traced through the asserts below: VANILLA becomes DEFAULT, style 0 becomes 1, opacity
        // 0.18 is raised to 0.25, hold time 9.0 is cut to 3.0, and both true flags come back
        // false.
        assertEquals(MetkiConfig.UIStyle.DEFAULT, config.uiStyle);
        assertEquals(1, config.vanillaPingStyle);
        assertFalse(config.adaptiveCompactCards, "saves that have compactShowDescription are not migrated");
        assertFalse(config.disableMenuDarkening);
        assertEquals(0.25f, config.menuDarkeningOpacity);
        assertEquals(3.0, config.quickChatHoldTime);
        assertFalse(config.showPeripheralArrows);
        String saved = Files.readString(file);
        assertFalse(saved.contains("uiStyle"), "legacy fields are dropped from the rewritten file");
        // load writes its corrections back, so the file itself now holds 3.0.
        assertTrue(saved.contains("\"quickChatHoldTime\": 3.0"));

        // With no compactShowDescription in the file, the migration applies: adaptiveCompactCards
        // turns on and compactShowDescription comes out true.
        Files.writeString(file, "{\"adaptiveCompactCards\": false}");
        MetkiConfig.load();
        assertTrue(MetkiConfig.get().adaptiveCompactCards);
        assertTrue(MetkiConfig.get().compactShowDescription);
    }

    @Test
    void unreadableFileFallsBackToDefaults() throws Exception {
        // Broken JSON: load must not throw, and the defaults stand.
        Files.writeString(file, "{not json");
        MetkiConfig.load();
        assertEquals(7000, MetkiConfig.get().pingLifetimeMs);
    }
}
