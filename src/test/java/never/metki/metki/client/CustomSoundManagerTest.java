/*
 * Checks that reloadCustomSounds turns .ogg files in the audio folder into sound entries of a
 * generated resource pack with distinct ids, and that a reload drops the copies of deleted files.
 */
package never.metki.metki.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonParser;

import never.metki.metki.TestGame;

import org.junit.jupiter.api.Test;

import standin.Host;

class CustomSoundManagerTest {
    @Test
    void fileNamesBecomeSafeDistinctIdsAndAReloadDropsRemovedFiles() throws Exception {
        Host host = TestGame.boot(false);
        Path audio = CustomSoundManager.audioDirectory();
        Path pack = host.client.gameDirectory.resolve("resourcepacks/ping-it-custom-audio/assets/metki");
        Files.createDirectories(audio);
        // Two names that reduce to the same id, one with no usable letters, and a non-ogg file
        // that is not counted; the extension matches regardless of case.
        for (String name : new String[] {"Danger Warning!.ogg", "danger_warning.OGG", "!!!.ogg", "notes.txt"}) {
            Files.writeString(audio.resolve(name), "OggS");
        }
        assertEquals(3, CustomSoundManager.reloadCustomSounds());
        // Both danger names reduce to danger_warning, so one gets a _2 suffix; "!!!" has nothing
        // left and becomes custom.
        assertEquals(java.util.Set.of("custom/custom", "custom/danger_warning", "custom/danger_warning_2"),
                JsonParser.parseString(Files.readString(pack.resolve("sounds.json"))).getAsJsonObject().keySet());

        Files.delete(audio.resolve("danger_warning.OGG"));
        // Two files remain, and the remaining danger_warning copy keeps its plain id.
        assertEquals(2, CustomSoundManager.reloadCustomSounds());
        assertFalse(Files.exists(pack.resolve("sounds/custom/danger_warning_2.ogg")), "the removed file's copy goes");
        assertTrue(Files.exists(pack.resolve("sounds/custom/danger_warning.ogg")));
    }
}
