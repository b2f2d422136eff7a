/*
 * Opens the settings screen with /pingit settings and clicks through every tab, checking that each
 * draws a label of its own. It then flips the first ON toggle, which must turn showPings off in
 * MetkiConfig and in metki.json at once. Finally it uses the search box to reach the volume slider
 * and drags the handle to the right end, so the saved volume is 1.0 and shown as 100%.
 */
package never.metki.metki.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import never.metki.metki.MetkiConfig;
import never.metki.metki.TestGame;
import never.metki.metki.client.MetkiConfigScreen;

import org.junit.jupiter.api.Test;

import standin.Host;

class SettingsScreenTest {
    @Test
    void eachTabDrawsAndAMouseChangeIsAppliedAndSaved() throws Exception {
        Host host = TestGame.boot(false);
        Path saved = TestGame.configDir(host).resolve("metki.json");
        host.runCommand("/pingit settings");
        host.tick(1);
        assertInstanceOf(MetkiConfigScreen.class, host.client.gui.screen());

        String[][] tabs = {{"Display", "Ping cards"}, {"Colors", "Look color"}, {"Social", "Blocked players"},
                {"Cosmetics", "Compass bar"}, {"Language", "     Русский"}, {"Tools", "Export settings"},
                {"Controls", "Ping key"}, {"Guide", "The guide is still being written. It will come in a later version."},
                {"General", "Show pings"}};
        // General is visited last, so the ON toggle clicked next belongs to its Show pings option.
        for (String[] tab : tabs) {
            TestGame.clickOn(host, "text \"" + tab[0] + "\"");
            assertTrue(TestGame.drewText(TestGame.frame(host), tab[1]), tab[0] + " draws its options");
        }

        // The first toggle (Show pings) clicked: applied at once and saved.
        TestGame.clickOn(host, "text \"ON\"");
        assertFalse(MetkiConfig.get().showPings);
        assertTrue(Files.readString(saved).contains("\"showPings\": false"));

        // Search finds the volume among all tabs; its slider dragged to the end is applied and saved.
        TestGame.clickOn(host, "text \"Search settings...\"");
        "volume".chars().forEach(c -> host.typeChar((char) c));
        List<String> found = TestGame.frame(host);
        assertTrue(TestGame.drewText(found, "Volume"));
        // Search hides every entry that does not match, so Show pings is no longer drawn.
        assertFalse(TestGame.drewText(found, "Show pings"));
        int[] handle = TestGame.at(found, "sprite minecraft:widget/slider_handle");
        // Grabs just inside the handle's drawn corner, then drags 150 pixels right, which is
        // enough to reach the slider's end.
        host.moveMouse(handle[0] + 2, handle[1] + 2);
        host.pressMouse(0);
        host.moveMouse(handle[0] + 150, handle[1] + 2);
        host.releaseMouse(0);
        assertEquals(1.0f, MetkiConfig.get().soundVolume);
        assertTrue(Files.readString(saved).contains("\"soundVolume\": 1.0"));
        assertTrue(TestGame.drewText(TestGame.frame(host), "100%"));
    }
}
