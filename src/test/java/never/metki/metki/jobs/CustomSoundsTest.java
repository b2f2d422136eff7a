/*
 * Follows a custom sound from file to playback. The settings screen opens the audio folder, and
 * Reload turns a dropped .ogg file into a generated resource pack that is enabled and saved in the
 * options. The sound manager then lists the new id, and the Look sound field takes that id and
 * previews it.
 */
package never.metki.metki.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

import never.metki.metki.MetkiConfig;
import never.metki.metki.TestGame;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Host;

class CustomSoundsTest {
    @Test
    void aDroppedOggBecomesAnEnabledPackSoundThatTheFieldPreviews() throws Exception {
        Host host = TestGame.boot(false);
        Path audio = TestGame.configDir(host).resolve("ping-it/audio");
        Path pack = host.client.gameDirectory.resolve("resourcepacks/ping-it-custom-audio");
        host.runCommand("/pingit settings");
        host.tick(1);
        TestGame.frame(host);
        // The list is scrolled from a point on the screen before the custom audio buttons are
        // clicked.
        host.moveMouse(150, 100);
        host.scroll(-3);

        // Open folder asks the platform to open the audio folder and leaves a README there that
        // names the id format.
        TestGame.clickOn(host, "text \"Open folder\"");
        assertEquals(audio, Util.getPlatform().lastOpened);
        assertTrue(Files.readString(audio.resolve("README.txt")).contains("metki:custom/my_ping"));

        // The file holds only the four bytes 'OggS'. Its name "My Ping.ogg" becomes the id path
        // custom/my_ping.
        Files.write(audio.resolve("My Ping.ogg"), new byte[] {'O', 'g', 'g', 'S'});
        TestGame.clickOn(host, "text \"Reload\"");
        assertTrue(TestGame.drewText(TestGame.frame(host), "Custom sounds reloaded: 1 found"));
        // Reload writes pack.mcmeta, copies the sound under assets/metki/sounds/custom, and lists
        // it in sounds.json.
        assertTrue(Files.exists(pack.resolve("pack.mcmeta")));
        assertTrue(Files.exists(pack.resolve("assets/metki/sounds/custom/my_ping.ogg")));
        assertTrue(Files.readString(pack.resolve("assets/metki/sounds.json")).contains("\"custom/my_ping\""));
        // The pack is selected now and also written to options.txt as one of the resourcePacks.
        assertTrue(host.client.getResourcePackRepository().getSelectedIds().contains("file/ping-it-custom-audio"));
        assertTrue(Files.readString(host.client.gameDirectory.resolve("options.txt")).contains("resourcePacks:file/ping-it-custom-audio"));
        Identifier custom = Identifier.fromNamespaceAndPath("metki", "custom/my_ping");
        assertTrue(host.client.getSoundManager().getAvailableSounds().contains(custom));

        // The Look sound id field takes the new id (typing replaces the selected old one); ">" plays it.
        TestGame.clickOn(host, "text \"metki:ping_look\"");
        "metki:custom/my_ping".chars().forEach(c -> host.typeChar((char) c));
        // Enter commits the typed id to the config.
        host.pressKey(GLFW.GLFW_KEY_ENTER);
        assertEquals("metki:custom/my_ping", MetkiConfig.get().pingSoundLookId);
        // ">" plays the id in the field, and the sound manager records it as played.
        TestGame.clickOn(host, "text \">\"");
        assertTrue(host.client.getSoundManager().played.contains(custom));
    }
}
