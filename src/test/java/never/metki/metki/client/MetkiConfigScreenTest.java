/*
 * Drives the settings screen through drawn frames and clicks: tabs, key rebinding, per-tab and
 * full reset with undo, and import from the clipboard or the newest saved file. Each test closes
 * the screen and reopens it with /pingit settings. MetkiConfig and the ping key binding are shared
 * across the tests.
 */
package never.metki.metki.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import never.metki.metki.MetkiConfig;
import never.metki.metki.TestGame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Host;

class MetkiConfigScreenTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = TestGame.boot(false);
    }

    @BeforeEach
    void openSettings() {
        // Closing first makes the command open a new screen instead of whatever the last test
        // left.
        host.client.gui.setScreen(null);
        host.runCommand("/pingit settings");
        host.tick(1);
    }

    @Test
    void resetThisTabKeepsTheOthersUndoRestoresAndResetEverythingRebindsTheKeys() throws Exception {
        // Escape while rebinding leaves the ping key unbound, and the screen open.
        TestGame.clickOn(host, "text \"Controls\"");
        // Clicking the bound key's button starts rebinding, and Escape then leaves the key
        // unbound.
        TestGame.clickOn(host, "text \"[ V ]\"");
        host.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertTrue(PingKeybindings.pingKey.isUnbound());
        assertInstanceOf(MetkiConfigScreen.class, host.client.gui.screen());
        TestGame.clickOn(host, "text \"Cosmetics\"");
        // Turns rainbow on under Cosmetics; Show pings is then turned off under General.
        TestGame.clickOn(host, "text \"Rainbow pings\"", "text \"OFF\"");
        TestGame.clickOn(host, "text \"General\"");
        TestGame.clickOn(host, "text \"Show pings\"", "text \"ON\"");

        TestGame.clickOn(host, "text \"Reset\"");
        // Resets only the open tab, General: showPings returns to true while rainbow and the
        // unbound key, on other tabs, stay, and the reset is saved at once.
        TestGame.clickOn(host, "text \"Reset this tab\"");
        MetkiConfig config = MetkiConfig.get();
        assertTrue(config.showPings && config.rainbowPings && PingKeybindings.pingKey.isUnbound(), "only General is reset");
        assertTrue(Files.readString(savedFile()).contains("\"showPings\": true"));

        Thread.sleep(200);
        // Undo brings back showPings false and saves that too.
        TestGame.clickOn(host, "text \"Undo\"");
        assertFalse(MetkiConfig.get().showPings);
        assertTrue(Files.readString(savedFile()).contains("\"showPings\": false"));

        TestGame.clickOn(host, "text \"Reset\"");
        // Resets every tab: rainbow is off again and the ping key is back on V.
        TestGame.clickOn(host, "text \"Reset everything\"");
        config = MetkiConfig.get();
        assertTrue(config.showPings && !config.rainbowPings);
        assertEquals(GLFW.GLFW_KEY_V, PingKeybindings.pingKey.getKey().value());
        assertTrue(TestGame.drewText(TestGame.frame(host), "Undo"));
        // Any change after a reset removes the Undo offer.
        TestGame.clickOn(host, "text \"Show pings\"", "text \"ON\"");
        assertFalse(TestGame.drewText(TestGame.frame(host), "Undo"), "a change after a reset drops its undo");
    }

    @Test
    void importTakesTheClipboardFirstThenTheNewestFileAndABrokenFileChangesNothing() throws Exception {
        Path configs = TestGame.configDir(host).resolve("metki_configs");
        TestGame.clickOn(host, "text \"Tools\"");
        // An empty clipboard and no metki_configs folder leave nothing to import.
        host.client.keyboardHandler.setClipboard("");
        TestGame.clickOn(host, "text \"Import\"");
        assertTrue(TestGame.drewText(TestGame.frame(host), "Nothing to import: no settings in the clipboard or in metki_configs"));

        Files.createDirectories(configs);
        // The older file is valid and the newer one cut short; the older file's modified time is
        // set far back so the broken one is the newest.
        Files.writeString(configs.resolve("config_20240101_000000.json"), "{\"pingLifetimeMs\": 9000}");
        Files.writeString(configs.resolve("config_20250101_000000.json"), "{\"pingLifetimeMs\": 9000,");
        configs.resolve("config_20240101_000000.json").toFile().setLastModified(1_000_000L);
        int before = MetkiConfig.get().pingLifetimeMs;
        TestGame.clickOn(host, "text \"Import\"");
        assertTrue(TestGame.drewText(TestGame.frame(host), "Could not import the settings"));
        // Import uses only the newest file and does not fall back to the older valid one when that
        // fails.
        assertEquals(before, MetkiConfig.get().pingLifetimeMs, "the newest file is broken: nothing changes");

        // The clipboard now holds settings, so it is used before any file.
        host.client.keyboardHandler.setClipboard("{\"pingLifetimeMs\": 12000}");
        TestGame.clickOn(host, "text \"Import\"");
        assertTrue(TestGame.drewText(TestGame.frame(host), "Settings imported from the clipboard"));
        assertEquals(12000, MetkiConfig.get().pingLifetimeMs);
        // Imported values are also saved to metki.json.
        assertTrue(Files.readString(savedFile()).contains("\"pingLifetimeMs\": 12000"));
    }

    private static Path savedFile() {
        return TestGame.configDir(host).resolve("metki.json");
    }
}
