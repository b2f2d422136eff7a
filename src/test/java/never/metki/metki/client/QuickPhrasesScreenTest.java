/*
 * Drives the settings screen of a booted test game to drag the quick phrase "Over here" onto slot
 * "1", then checks the stored order of look phrases.
 */
package never.metki.metki.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import never.metki.metki.MetkiConfig;
import never.metki.metki.TestGame;

import org.junit.jupiter.api.Test;

import standin.Host;

class QuickPhrasesScreenTest {
    @Test
    void aPhraseMovedToAnotherSlotSwapsWithTheOneThere() {
        Host host = TestGame.boot(false);
        host.runCommand("/pingit settings");
        host.tick(1);
        TestGame.clickOn(host, "text \"Social\"");
        TestGame.clickOn(host, "text \"Open\"");
        TestGame.clickOn(host, "text \"Over here\"");
        TestGame.clickOn(host, "text \"1\"");
        // The two first entries trade places and the third stays, so a swap of {0, 1, 2} gives {1,
        // 0, 2}.
        assertArrayEquals(new int[] {1, 0, 2}, MetkiConfig.get().lookPhrases);
    }
}
