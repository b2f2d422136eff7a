/*
 * Checks that the visibility key H hides every ping from the HUD and mutes new ones while pings
 * keep arriving. A second press must then show both the player's own ping and the one Alex sent
 * while hidden.
 */
package never.metki.metki.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import never.metki.metki.PingType;
import never.metki.metki.TestGame;
import never.metki.metki.client.ClientPingManager;
import never.metki.metki.network.PingPackets;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Host;
import standin.Network;

class HidePingsJobTest {
    @Test
    void visibilityKeyHidesPingsAndTheirSoundsUntilPressedAgain() {
        Host host = TestGame.boot(false);
        ServerPlayer alex = host.joinPlayer("Alex");
        host.movePlayer(alex, 5.5, 64, 5.5, 0, 0);
        BlockPos target = new BlockPos(0, 64, -6);
        host.setBlock(target, Blocks.OBSIDIAN.defaultBlockState());
        host.lookAt(Vec3.atCenterOf(target));
        // The obsidian in view gets Steve's ping, which is drawn and plays one sound.
        TestGame.tap(host, GLFW.GLFW_KEY_V);
        List<Identifier> played = host.client.getSoundManager().played;
        assertTrue(host.render().stream().anyMatch(line -> line.startsWith("text \"Steve\"")));
        assertEquals(1, played.size());

        TestGame.tap(host, GLFW.GLFW_KEY_H);
        assertTrue(host.render().isEmpty(), "no ping drawn while hidden");
        // Alex's danger ping goes to the server as a packet, so it arrives while the client is
        // hidden.
        Network.toServer(alex, new PingPackets.PingC2SPacket(3.5, 64.5, -5.5, PingType.DANGER, ItemStack.EMPTY, -1, "", null));
        host.tick(2);
        // Hidden pings are still tracked: two are active, but the list of played sounds did not
        // grow.
        assertEquals(2, ClientPingManager.getActivePings().size());
        assertEquals(1, played.size(), "a new ping is not heard while hidden");

        // A second press of H shows both pings again.
        TestGame.tap(host, GLFW.GLFW_KEY_H);
        List<String> drawn = host.render();
        assertTrue(drawn.stream().anyMatch(line -> line.startsWith("text \"Steve\"")), drawn.toString());
        assertTrue(drawn.stream().anyMatch(line -> line.startsWith("text \"Alex\"")), drawn.toString());
    }
}
