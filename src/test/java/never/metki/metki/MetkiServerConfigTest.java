/*
 * Checks the server rules file. load clamps out-of-range numbers and writes the clamped values
 * back. update sets one field by its enum, clamps it the same way and saves it, so a reload keeps
 * the change. The folder is shared, so the second test deletes the file first to start from
 * defaults.
 */
package never.metki.metki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MetkiServerConfigTest {
    @TempDir
    static Path configDir;

    static Path file;

    @BeforeAll
    static void init() {
        MetkiServerConfig.init(configDir);
        file = configDir.resolve("metki-server.json");
    }

    @Test
    void valuesOutOfRangeAreClampedAndSaved() throws Exception {
        // 5 is under the distance floor of 16 and 1000 over the rate cap of 64. 3 is in range and
        // passes unchanged.
        Files.writeString(file, "{\"maxPingDistance\": 5, \"pingRateLimit\": 1000, \"minimumPlayersForLimits\": 3}");
        MetkiServerConfig.load();
        assertEquals(16, MetkiServerConfig.get().maxPingDistance);
        assertEquals(64, MetkiServerConfig.get().pingRateLimit);
        assertEquals(3, MetkiServerConfig.get().minimumPlayersForLimits);
        assertTrue(Files.readString(file).contains("\"maxPingDistance\": 16"));
    }

    @Test
    void updateChangesAndSavesAKnownField() throws Exception {
        Files.deleteIfExists(file);
        MetkiServerConfig.load();
        // The value is an int even for a boolean field, so 0 turns reactions off.
        MetkiServerConfig.update(MetkiServerConfig.BasicField.ALLOW_REACTIONS, 0);
        // 100000 is over the distance cap and is stored as 4096.
        MetkiServerConfig.update(MetkiServerConfig.BasicField.MAX_PING_DISTANCE, 100000);
        assertFalse(MetkiServerConfig.get().allowReactions);
        MetkiServerConfig.load();
        assertFalse(MetkiServerConfig.get().allowReactions);
        assertEquals(4096, MetkiServerConfig.get().maxPingDistance);
        // 8 is no known wire id, so the lookup throws instead of returning a field.
        assertThrows(IllegalArgumentException.class, () -> MetkiServerConfig.BasicField.fromWireId(8));
    }
}
