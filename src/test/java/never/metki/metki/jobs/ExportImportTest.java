/*
 * Checks that Export in the Tools tab writes one timestamped JSON copy of the settings and puts
 * the same text on the clipboard. Import must then restore that file, even when the clipboard
 * holds something else.
 */
package never.metki.metki.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import never.metki.metki.MetkiConfig;
import never.metki.metki.TestGame;

import org.junit.jupiter.api.Test;

import standin.Host;

class ExportImportTest {
    @Test
    void exportedSettingsFileIsReadBackByImport() throws Exception {
        Host host = TestGame.boot(false);
        host.runCommand("/pingit settings");
        host.tick(1);
        TestGame.clickOn(host, "text \"Tools\"");

        TestGame.clickOn(host, "text \"Export\"");
        List<Path> files;
        try (var list = Files.list(TestGame.configDir(host).resolve("metki_configs"))) {
            files = list.toList();
        }
        assertEquals(1, files.size());
        // Exported file names are config_, eight digits, an underscore, six digits, then .json.
        assertTrue(files.get(0).getFileName().toString().matches("config_\\d{8}_\\d{6}\\.json"));
        assertTrue(Files.readString(files.get(0)).contains("\"showAdvancedSettings\": false"));
        // The clipboard holds exactly the text of the exported file.
        assertEquals(Files.readString(files.get(0)), host.client.keyboardHandler.getClipboard());

        // Advanced settings turned on, something else copied: Import reads the newest exported file back.
        TestGame.clickOn(host, "text \"OFF\"");
        assertTrue(MetkiConfig.get().showAdvancedSettings);
        // The clipboard now holds text that is not a config, so the import can only succeed by
        // reading the file.
        host.client.keyboardHandler.setClipboard("some chat text");
        TestGame.clickOn(host, "text \"Import\"");
        assertFalse(MetkiConfig.get().showAdvancedSettings);
        assertTrue(TestGame.drewText(TestGame.frame(host), "Settings imported from " + files.get(0).getFileName()));
        // Import also saves the restored settings to metki.json.
        assertTrue(Files.readString(TestGame.configDir(host).resolve("metki.json")).contains("\"showAdvancedSettings\": false"));
    }
}
