/*
 * Checks how the client keeps active pings. Pings on the same block, entity or container slot
 * merge into one with all authors, while expired ones are replaced. Per-container and per-player
 * caps drop the oldest, and blocked authors' pings and replies are dropped on arrival. Each tick
 * removes pings past a short grace or whose target is gone. The ping list, block list and
 * per-player cap are static and shared, so they are reset before each test.
 */
package never.metki.metki.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;
import never.metki.metki.PingType;
import never.metki.metki.TestGame;
import never.metki.metki.network.PingPackets.PingReactionS2CPacket;
import never.metki.metki.network.PingPackets.PingS2CPacket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Network;

class ClientPingManagerTest {
    static final Identifier OVERWORLD = Identifier.withDefaultNamespace("overworld");
    static Host host;

    @BeforeAll
    static void boot() {
        host = TestGame.boot(false);
    }

    @BeforeEach
    void reset() {
        ClientPingManager.clear();
        MetkiConfig.get().blockedPlayers.clear();
        MetkiConfig.get().maxPingsPerPlayer = 5;
    }

    /**
     * Hands the ping straight to the manager without the network; the returned object is the one a
     * later ping may merge into.
     */
    private static Ping add(String author, double x, double y, double z, PingType type, ItemStack item, int entityId,
                            String description, long lifetimeMs) {
        Ping ping = new Ping(UUID.randomUUID(), OVERWORLD, x, y, z, type, item, entityId, author, description, lifetimeMs);
        ClientPingManager.addPing(ping);
        return ping;
    }

    private static Ping add(String author, double x, double y, double z) {
        return add(author, x, y, z, PingType.LOOK, ItemStack.EMPTY, -1, "", 7000);
    }

    /**
     * Every slot ping sits on the same block and differs only in entity, the slot number in the
     * description tag, and item.
     */
    private static Ping slot(String author, int entityId, int slot, ItemStack item) {
        return add(author, 2.5, 64.5, 2.5, PingType.LOOK, item, entityId, "[Chest][slot:" + slot + "]", 7000);
    }

    private static List<Ping> pings() {
        return ClientPingManager.getActivePings();
    }

    @Test
    void aSecondPingOnTheSameTargetMergesIntoTheFirst() {
        // 3.5,64.2,3.5 and 3.9,64.9,3.1 fall in the same block, so they count as one target.
        Ping first = add("Steve", 3.5, 64.2, 3.5, PingType.LOOK, ItemStack.EMPTY, -1, "", 1000);
        add("Alex", 3.9, 64.9, 3.1, PingType.ALERT, ItemStack.EMPTY, -1, "", 1000);
        assertEquals(List.of(first), pings());
        assertEquals(List.of("Steve", "Alex"), first.getAuthors());
        // The merged ping takes the newer type, and its lifetime becomes the configured default
        // rather than the 1000 ms either ping asked for.
        assertEquals(PingType.ALERT, first.getType());
        assertEquals(MetkiConfig.get().pingLifetimeMs, first.getLifecycleDurationMs(), "expiry refreshed");

        // Block 4,64,3 is a neighbour, so this stays a separate ping.
        add("Alex", 4.5, 64.2, 3.5);
        Ping onEntity = add("Alex", 3.5, 64.2, 3.5, PingType.LOOK, ItemStack.EMPTY, 42, "", 7000);
        // Entity 42 pinged at another place still merges: an entity ping matches by entity, not
        // coordinates.
        add("Bob", 9.5, 64.2, 9.5, PingType.DANGER, ItemStack.EMPTY, 42, "", 7000);
        add("Bob", 3.5, 64.2, 3.5, PingType.LOOK, ItemStack.EMPTY, 43, "", 7000);
        assertEquals(List.of("Alex", "Bob"), onEntity.getAuthors(), "the same entity, moved");
        // The merged first ping, the neighbour, entity 42 (on the first ping's block but kept
        // apart) and entity 43 make four.
        assertEquals(4, pings().size(), "neighbour block, entity on the block and another entity stay apart");

        ClientPingManager.clear();
        Ping diamonds = slot("Steve", -1, 3, new ItemStack(Items.DIAMOND));
        slot("Alex", -1, 3, new ItemStack(Items.DIAMOND));
        slot("Alex", -1, 3, new ItemStack(Items.STONE));
        slot("Alex", -1, 4, new ItemStack(Items.DIAMOND));
        assertEquals(List.of("Steve", "Alex"), diamonds.getAuthors());
        // The second diamond in slot 3 merges; stone in slot 3 and diamond in slot 4 add one each,
        // for three.
        assertEquals(3, pings().size(), "another item or another slot is another ping");
    }

    @Test
    void expiredPingsAreReplacedNotMergedAndLimitsDropTheOldest() throws Exception {
        // Lifetime 0 means expired at once; the short sleep moves the clock past that expiry.
        add("Steve", 3.5, 64.2, 3.5, PingType.LOOK, ItemStack.EMPTY, -1, "", 0);
        Thread.sleep(5);
        Ping fresh = add("Steve", 3.5, 64.2, 3.5);
        assertEquals(List.of(fresh), pings());

        // Once for a block container (-1) and once for an entity container (7).
        for (int entityId : new int[] {-1, 7}) {
            ClientPingManager.clear();
            for (int i = 0; i < 5; i++) {
                slot("P" + i, entityId, i, new ItemStack(Items.DIAMOND));
            }
            // Five slot pings in one container leave four, with P0 dropped, so the cap is four per
            // container either way.
            assertEquals(List.of("P1", "P2", "P3", "P4"), pings().stream().map(Ping::getAuthor).toList(),
                    "four slots a container, entity " + entityId);
        }

        ClientPingManager.clear();
        // With a cap of 2, Steve's third ping drops his oldest while Alex's one stays: 2 + 1 = 3.
        MetkiConfig.get().maxPingsPerPlayer = 2;
        Ping oldest = add("Steve", 1.5, 64, 1.5);
        add("Steve", 2.5, 64, 2.5);
        add("Alex", 3.5, 64, 3.5);
        add("Steve", 4.5, 64, 4.5);
        assertEquals(3, pings().size());
        assertFalse(pings().contains(oldest));
    }

    @Test
    void aBlockedAuthorsPingsAndRepliesAreDropped() {
        // Sent through the client's network path, unlike add, so the block check on arrival
        // applies.
        Network.toClient(host.serverPlayer, new PingS2CPacket(UUID.randomUUID(), OVERWORLD, 1.5, 64, 1.5, PingType.LOOK,
                ItemStack.EMPTY, -1, "Alex", "", null));
        Ping steves = add("Steve", 2.5, 64, 2.5);
        // Received packets wait as client tasks until runTasks handles them.
        host.client.runTasks();
        assertEquals(2, pings().size());

        // The list holds "alex" while packets say "Alex", so the match ignores case.
        MetkiConfig.get().blockedPlayers.add("alex");
        ClientPingManager.removePingsByAuthor("alex");
        assertEquals(List.of(steves), pings());

        Network.toClient(host.serverPlayer, new PingS2CPacket(UUID.randomUUID(), OVERWORLD, 5.5, 64, 5.5, PingType.LOOK,
                ItemStack.EMPTY, -1, "Alex", "", null));
        // Only Bob's reply lands, because Alex is blocked.
        Network.toClient(host.serverPlayer, new PingReactionS2CPacket(steves.getId(), "Alex", "No"));
        Network.toClient(host.serverPlayer, new PingReactionS2CPacket(steves.getId(), "Bob", "Coming"));
        host.client.runTasks();
        assertEquals(List.of(steves), pings());
        assertEquals(List.of("Bob"), steves.getReactions().stream().map(Ping.Reaction::author).toList());
    }

    @Test
    void tickDropsPingsPastTheirGraceAndPingsWhoseTargetIsGone() throws Exception {
        // Expired at once, yet the first tick keeps it, so removal waits out a grace period.
        Ping expired = add("Steve", 0.5, 64, 0.5, PingType.LOOK, ItemStack.EMPTY, -1, "", 0);
        // A stone-item ping resting on block 6,63,6. Once that block is set to glass, the ping's
        // target is gone.
        add("Alex", 6.5, 63.5, 6.5, PingType.LOOK, new ItemStack(Items.STONE), -1, "", 7000);
        ItemEntity item = host.spawn(new ItemEntity(host.serverLevel, 7.5, 64, 7.5, new ItemStack(Items.DIAMOND)));
        add("Bob", 7.5, 64, 7.5, PingType.LOOK, ItemStack.EMPTY, item.getId(), "", 7000);
        host.tick(1);
        assertEquals(3, pings().size(), "within the grace and on their targets");

        host.setBlock(new BlockPos(6, 63, 6), Blocks.GLASS.defaultBlockState());
        item.discard();
        // 320 ms outlasts the grace, so the expired ping goes too.
        Thread.sleep(320);
        host.tick(1);
        assertEquals(List.of(), pings());
        assertTrue(expired.isExpired());
    }
}
