/*
 * Boots a dedicated-server game whose config makes limits apply from two players on and allows one
 * active ping each. The policy packet must reach the client exactly once. While the host player is
 * alone, two pings go through. After Alex joins, a third is refused with player_limit and
 * explained in chat.
 */
package never.metki.metki.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import never.metki.metki.TestGame;
import never.metki.metki.client.ClientServerPolicy;
import never.metki.metki.network.PingPackets;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Host;

class ServerRulesJobTest {
    /**
     * Pings the given block with a V tap and returns the running count of PingS2CPacket received.
     * A refused ping leaves that count unchanged.
     */
    private static int pingAt(Host host, BlockPos pos) {
        host.setBlock(pos, Blocks.OBSIDIAN.defaultBlockState());
        host.lookAt(Vec3.atCenterOf(pos));
        TestGame.tap(host, GLFW.GLFW_KEY_V);
        return TestGame.received(PingPackets.PingS2CPacket.class, false).size();
    }

    @Test
    void limitsApplyOnceEnoughPlayersAreOnAndTheRefusalIsExplainedInChat() throws Exception {
        Path gameDir = Files.createTempDirectory("metki-test");
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/metki-server.json"), "{\"minimumPlayersForLimits\": 2, \"maxActivePingsPerPlayer\": 1}");
        Host host = TestGame.boot(gameDir, true);
        host.tick(2);
        assertEquals(1, TestGame.received(PingPackets.ServerPolicyS2CPacket.class, false).size());
        // The client's copy of the rules carries the file's limit of 1.
        assertEquals(1, ClientServerPolicy.get().maxActivePingsPerPlayer());
        assertFalse(ClientServerPolicy.canEditServerPolicy());

        assertEquals(1, pingAt(host, new BlockPos(0, 64, -6)));
        assertEquals(2, pingAt(host, new BlockPos(3, 64, -6)), "alone on the server, no limit");
        host.joinPlayer("Alex");
        // The count stays at 2: with Alex on, two players meet the minimum, and the host already
        // has more than one active ping.
        assertEquals(2, pingAt(host, new BlockPos(-3, 64, -6)));
        assertEquals(List.of(new PingPackets.ServerActionRejectedS2CPacket("ping", "player_limit")),
                TestGame.received(PingPackets.ServerActionRejectedS2CPacket.class, false));
        List<String> shown = host.player.shownMessages;
        // The chat text carries the limit from the config, here 1.
        assertEquals("[Ping It!] You already have the maximum of 1 active pings.", shown.get(shown.size() - 1));
    }
}
