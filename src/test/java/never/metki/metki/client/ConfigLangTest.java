/*
 * Checks ConfigLang.translate. With "auto" it follows the game's language, and a supported
 * language lacking a key falls back to English and then to the key itself; text that is no key
 * comes back as given.
 */
package never.metki.metki.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.locale.Language;

import never.metki.metki.TestGame;

import org.junit.jupiter.api.Test;

import standin.Host;

class ConfigLangTest {
    @Test
    void aMissingTranslationFallsBackToEnglishThenToTheKey() {
        Host host = TestGame.boot(false);
        // Both the option and the loaded language are set, so "auto" resolves to Russian.
        host.client.options.languageCode = "ru_ru";
        Language.load("ru_ru");
        assertEquals("слишком далеко", ConfigLang.translate("metki.server.reject.reason.too_far", "auto"));

        assertTrue(ConfigLang.SUPPORTED_LANGS.contains("de_de"));
        // de_de is supported but yields the English text for this key.
        assertEquals("Server rules", ConfigLang.translate("metki.config.server.title", "de_de"));
        assertEquals("metki.config.no_such_key", ConfigLang.translate("metki.config.no_such_key", "de_de"));
        assertEquals("Server", ConfigLang.translate("Server", "ru_ru"));
    }
}
