/*
 * Picks Russian in the language list of the settings screen and checks that the next frame's
 * labels are in Russian. No English "General" may remain, and the choice must be kept in memory
 * and in metki.json.
 */
package never.metki.metki.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import never.metki.metki.MetkiConfig;
import never.metki.metki.TestGame;

import org.junit.jupiter.api.Test;

import standin.Host;

class LanguageTest {
    @Test
    void choosingRussianRedrawsTheSettingsInRussian() throws Exception {
        Host host = TestGame.boot(false);
        host.runCommand("/pingit settings");
        host.tick(1);
        TestGame.clickOn(host, "text \"Language\"");
        // The label starts with five spaces, and the click has to match it exactly.
        TestGame.clickOn(host, "text \"     Русский\"");

        List<String> drawn = TestGame.frame(host);
        for (String russian : new String[] {"Основное", "Язык", "Выбран", "Назад"}) {
            assertTrue(TestGame.drewText(drawn, russian), russian);
        }
        assertFalse(TestGame.drewText(drawn, "General"));
        assertEquals("ru_ru", MetkiConfig.get().language);
        assertTrue(Files.readString(TestGame.configDir(host).resolve("metki.json")).contains("\"language\": \"ru_ru\""));
    }
}
