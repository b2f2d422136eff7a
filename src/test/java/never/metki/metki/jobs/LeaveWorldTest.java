/*
 * Pings the block in view once, then disconnects and checks that the client's list of active pings
 * is emptied.
 */
package never.metki.metki.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import never.metki.metki.TestGame;
import never.metki.metki.client.ClientPingManager;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Host;

class LeaveWorldTest {
    @Test
    void leavingTheWorldForgetsItsPings() {
        Host host = TestGame.boot(false);
        BlockPos target = new BlockPos(0, 64, -6);
        host.setBlock(target, Blocks.OBSIDIAN.defaultBlockState());
        host.lookAt(Vec3.atCenterOf(target));
        TestGame.tap(host, GLFW.GLFW_KEY_V);
        assertEquals(1, ClientPingManager.getActivePings().size());

        // Disconnecting alone, with no tick and no expiry, clears the list.
        host.disconnect();
        assertTrue(ClientPingManager.getActivePings().isEmpty());
    }
}
