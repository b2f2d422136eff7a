/*
 * Checks that picking a phrase from the radial menu while looking at another player's ping replies
 * to that ping instead of pinging. Alex's ping is sent through the server, then Steve holds V,
 * points at the LOOK slot and presses 1. The test checks the PingReactionC2SPacket sent and that
 * no PingC2SPacket was added. It also checks the PingReactionS2CPacket relayed to Alex, the
 * reaction stored on the ping and the reply drawn on its card.
 */
package never.metki.metki.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;
import never.metki.metki.PingType;
import never.metki.metki.TestGame;
import never.metki.metki.client.ClientPingManager;
import never.metki.metki.network.PingPackets;

import standin.Host;
import standin.Network;

class ReplyToPingTest {
    static Host host;
    static ServerPlayer alex;

    @BeforeAll
    static void boot() {
        host = TestGame.boot(false);
        alex = host.joinPlayer("Alex");
        host.movePlayer(alex, 3.5, 64, 3.5, 0, 0);
        // Marking the style as chosen makes holding V open the radial menu directly.
        MetkiConfig.get().radialMenuStyleChosen = true;
    }

    @Test
    void aPhrasePickedOnAnotherPlayersPingRepliesOnItsCard() throws Exception {
        BlockPos target = new BlockPos(0, 64, -6);
        host.setBlock(target, Blocks.OBSIDIAN.defaultBlockState());
        Ping theirs = alexPings(target);
        host.lookAt(Vec3.atCenterOf(target));
        host.render();
        // Counts the ping packets sent so far; after the reply the count must be unchanged.
        int pingsSent = TestGame.received(PingPackets.PingC2SPacket.class, true).size();

        TestGame.hold(host, GLFW.GLFW_KEY_V);
        Thread.sleep(60);
        TestGame.pointAt(host, "blit metki:textures/gui/wheel_look");
        // Key 1 picks the first phrase of the LOOK slot, which is "Look here".
        host.pressKey(GLFW.GLFW_KEY_1);
        host.releaseKey(GLFW.GLFW_KEY_1);
        host.releaseKey(GLFW.GLFW_KEY_V);
        host.tick(2);

        List<PingPackets.PingReactionC2SPacket> sent = TestGame.received(PingPackets.PingReactionC2SPacket.class, true);
        assertEquals(new PingPackets.PingReactionC2SPacket(theirs.getId(), "Look here"), sent.get(sent.size() - 1));
        assertEquals(pingsSent, TestGame.received(PingPackets.PingC2SPacket.class, true).size(), "a reply, not a new ping");
        assertEquals(new PingPackets.PingReactionS2CPacket(theirs.getId(), "Steve", "Look here"), lastSentTo("Alex"));
        // Each reaction is joined as author, a colon and the response so the whole list compares
        // in one step.
        assertEquals(List.of("Steve: Look here"), theirs.getReactions().stream().map(r -> r.author() + ": " + r.response()).toList());
        Thread.sleep(160);
        assertTrue(TestGame.drewText(host.render(), "Steve: Look here"), "the reply is on the card");
    }

    private static Ping alexPings(BlockPos pos) {
        // Sends an ALERT ping from Alex at the block centre, adding 0.5 to each block coordinate.
        Network.toServer(alex, new PingPackets.PingC2SPacket(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                PingType.ALERT, new ItemStack(Items.OBSIDIAN), -1, "", null));
        host.tick(1);
        List<Ping> pings = ClientPingManager.getActivePings();
        Ping ping = pings.get(pings.size() - 1);
        // Guards that the newest ping is Alex's, so the test does not reply to a ping of Steve's
        // by mistake.
        assertEquals("Alex", ping.getAuthor());
        return ping;
    }

    private static CustomPacketPayload lastSentTo(String name) {
        List<CustomPacketPayload> sent = Network.SENT_TO_OTHERS.get(name);
        return sent.get(sent.size() - 1);
    }
}
