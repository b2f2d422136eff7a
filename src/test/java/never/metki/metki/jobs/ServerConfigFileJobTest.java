/*
 * Boots the game over a temporary directory whose metki-server.json is cut off mid-object. The
 * unreadable text must be moved to metki-server.json.broken, with a file holding maxPingDistance
 * 512 written in its place. A valid file with maxPingDistance 16 is then written and reloaded. A
 * ping at block (0, 64, -20) must then be refused as too_far, with no PingS2CPacket sent.
 */
package never.metki.metki.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import never.metki.metki.MetkiServerConfig;
import never.metki.metki.TestGame;
import never.metki.metki.network.PingPackets;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Host;

class ServerConfigFileJobTest {
    @Test
    void brokenFileIsKeptAsideAndAValidFilesRulesAreInForce() throws Exception {
        Path gameDir = Files.createTempDirectory("metki-test");
        Path config = Files.createDirectories(gameDir.resolve("config"));
        // The closing brace is missing, so this text cannot be parsed.
        Files.writeString(config.resolve("metki-server.json"), "{\"maxPingDistance\": 16,");
        Host host = TestGame.boot(gameDir, false);
        assertEquals("{\"maxPingDistance\": 16,", Files.readString(config.resolve("metki-server.json.broken")));
        assertTrue(Files.readString(config.resolve("metki-server.json")).contains("\"maxPingDistance\": 512"));

        // The server reads a valid file as it starts.
        Files.writeString(config.resolve("metki-server.json"), "{\"maxPingDistance\": 16}");
        // The reload is done by hand, because the file was read at boot before this valid text
        // existed.
        MetkiServerConfig.load();
        BlockPos far = new BlockPos(0, 64, -20);
        host.setBlock(far, Blocks.OBSIDIAN.defaultBlockState());
        host.lookAt(Vec3.atCenterOf(far));
        TestGame.tap(host, GLFW.GLFW_KEY_V);
        assertEquals(new PingPackets.ServerActionRejectedS2CPacket("ping", "too_far"),
                TestGame.received(PingPackets.ServerActionRejectedS2CPacket.class, false).get(0));
        assertTrue(TestGame.received(PingPackets.PingS2CPacket.class, false).isEmpty());
    }
}
