/*
 * Checks who may remove a ping, using the host's player, Steve, and a joined player, Alex, placed
 * at (3.5, 64, 3.5). When Alex sends a removal for Steve's ping, it is refused with not_owner and
 * the ping stays. A second V tap while looking at Steve's own ping sends a PingRemoveC2SPacket,
 * drops the ping on the client and tells Alex of the removal. Tapping V on Alex's ping instead
 * adds Steve to its authors and sends no removal.
 */
package never.metki.metki.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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

import never.metki.metki.Ping;
import never.metki.metki.PingType;
import never.metki.metki.TestGame;
import never.metki.metki.client.ClientPingManager;
import never.metki.metki.network.PingPackets;

import standin.Host;
import standin.Network;

class RemoveOwnPingTest {
    /**
     * Both tests share one booted game, so they use different blocks and find their pings by
     * coordinates.
     */
    static Host host;
    static ServerPlayer alex;

    @BeforeAll
    static void boot() {
        host = TestGame.boot(false);
        alex = host.joinPlayer("Alex");
        host.movePlayer(alex, 3.5, 64, 3.5, 0, 0);
    }

    @Test
    void tapOnYourOwnPingRemovesItForEveryoneAndNobodyElseCanRemoveIt() {
        BlockPos target = new BlockPos(0, 64, -6);
        host.setBlock(target, Blocks.OBSIDIAN.defaultBlockState());
        host.lookAt(Vec3.atCenterOf(target));
        host.render();
        TestGame.tap(host, GLFW.GLFW_KEY_V);
        // Looking at the centre of (0, 64, -6) puts the ping at x 0.5 and z -5.5.
        Ping own = pingAt(0.5, -5.5);

        Network.toServer(alex, new PingPackets.PingRemoveC2SPacket(own.getId()));
        host.tick(1);
        assertEquals(new PingPackets.ServerActionRejectedS2CPacket("remove", "not_owner"), lastSentToAlex());
        assertTrue(ClientPingManager.getActivePings().contains(own));

        // The card text is checked before the tap so that its absence afterwards shows the
        // removal.
        assertTrue(TestGame.drewText(host.render(), "Near | Obsidian (6m)"));
        // A tap while looking at your own ping removes it instead of placing a new one.
        TestGame.tap(host, GLFW.GLFW_KEY_V);
        List<PingPackets.PingRemoveC2SPacket> removals = TestGame.received(PingPackets.PingRemoveC2SPacket.class, true);
        assertEquals(own.getId(), removals.get(removals.size() - 1).pingId());
        assertFalse(ClientPingManager.getActivePings().contains(own));
        assertEquals(new PingPackets.PingRemoveS2CPacket(own.getId()), lastSentToAlex());
        assertFalse(TestGame.drewText(host.render(), "Near | Obsidian (6m)"));
    }

    @Test
    void tapOnSomeoneElsesPingJoinsItInsteadOfRemovingIt() {
        BlockPos target = new BlockPos(6, 64, 0);
        host.setBlock(target, Blocks.OBSIDIAN.defaultBlockState());
        Network.toServer(alex, new PingPackets.PingC2SPacket(6.5, 64.5, 0.5, PingType.ALERT,
                new ItemStack(Items.OBSIDIAN), -1, "", null));
        host.tick(1);
        Ping theirs = pingAt(6.5, 0.5);
        host.lookAt(Vec3.atCenterOf(target));
        host.render();
        // The count is taken before the tap, so only a removal sent by this tap could change the
        // total.
        int removals = TestGame.received(PingPackets.PingRemoveC2SPacket.class, true).size();
        TestGame.tap(host, GLFW.GLFW_KEY_V);
        assertEquals(removals, TestGame.received(PingPackets.PingRemoveC2SPacket.class, true).size());
        assertTrue(ClientPingManager.getActivePings().contains(theirs));
        // Alex made the ping and Steve joined it, in that order.
        assertEquals(List.of("Alex", "Steve"), theirs.getAuthors());
    }

    private static Ping pingAt(double x, double z) {
        return ClientPingManager.getActivePings().stream().filter(p -> p.getX() == x && p.getZ() == z).findFirst().orElseThrow();
    }

    /**
     * Returns the last payload the server sent to Alex. It fails if Alex has been sent nothing.
     */
    private static CustomPacketPayload lastSentToAlex() {
        List<CustomPacketPayload> sent = Network.SENT_TO_OTHERS.get("Alex");
        return sent.get(sent.size() - 1);
    }
}
