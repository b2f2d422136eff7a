/*
 * Checks the client's copy of the server's rules and the chat lines for refused actions. On a new
 * connection the client drops the stored policy and sends one request, then stores the reply. It
 * sends edits only after the server's packet says this player may edit. A refusal arrives as
 * action and reason codes and becomes a chat line filled in with the policy's numbers. Counters
 * and the last refusal are kept, and the same refusal straight after the last is not shown again.
 */
package never.metki.metki.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientPacketListener;

import never.metki.metki.MetkiServerConfig;
import never.metki.metki.TestGame;
import never.metki.metki.network.PingPackets.ServerActionRejectedS2CPacket;
import never.metki.metki.network.PingPackets.ServerPolicyRequestC2SPacket;
import never.metki.metki.network.PingPackets.ServerPolicyS2CPacket;
import never.metki.metki.network.PingPackets.ServerPolicyUpdateC2SPacket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Network;

class ClientServerPolicyTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = TestGame.boot(false);
    }

    /** A new connection: the client forgets the last server's policy and asks again. */
    private static void reconnect() {
        host.client.setConnection(new ClientPacketListener());
        // tick is what reacts to the new connection, so it runs right away instead of waiting for
        // a game tick.
        ClientServerPolicy.tick(host.client);
    }

    /**
     * Returns only the chat lines this one refusal added, by slicing from the count taken before
     * it was sent.
     */
    private static List<String> shown(String action, String reason) {
        int before = host.player.shownMessages.size();
        Network.toClient(host.serverPlayer, new ServerActionRejectedS2CPacket(action, reason));
        host.client.runTasks();
        return host.player.shownMessages.subList(before, host.player.shownMessages.size());
    }

    @Test
    void theServersPolicyIsAskedForKeptAndEditableOnlyWhenTheServerSaysSo() {
        reconnect();
        assertNull(ClientServerPolicy.get());
        // Counts the requests already seen; two more ticks must not add another.
        int requests = TestGame.received(ServerPolicyRequestC2SPacket.class, true).size();
        host.tick(2);
        assertEquals(requests, TestGame.received(ServerPolicyRequestC2SPacket.class, true).size(), "asked once");
        // The local server's reply, stored during those ticks, carries its own distance.
        assertEquals(MetkiServerConfig.get().maxPingDistance, ClientServerPolicy.get().maxPingDistance());
        // The local server's policy grants no editing, so the update below is dropped without
        // sending.
        assertFalse(ClientServerPolicy.canEditServerPolicy());
        ClientServerPolicy.updateServerPolicy(MetkiServerConfig.BasicField.MAX_PING_DISTANCE, 50);
        assertTrue(TestGame.received(ServerPolicyUpdateC2SPacket.class, true).isEmpty());

        // Per the messages checked below, 3 and 20 are the player and server ping caps, 4 and 2500
        // the ping rate, 128 the distance, 40 the text length, 24 the reply length and 9000 the
        // tracked lifetime; the final true lets this player edit.
        Network.toClient(host.serverPlayer, new ServerPolicyS2CPacket(3, 20, 4, 2500, 2, 128, 40, 9000, false, 2, 10000, 24, true));
        host.client.runTasks();
        assertTrue(ClientServerPolicy.canEditServerPolicy());
        assertEquals(9000, ClientServerPolicy.get().trackedPingLifetimeMs());
        // With edit rights the client changes its copy at once and sends exactly one update
        // packet.
        ClientServerPolicy.updateServerPolicy(MetkiServerConfig.BasicField.MAX_PING_DISTANCE, 50);
        assertEquals(50, ClientServerPolicy.get().maxPingDistance());
        assertEquals(List.of(new ServerPolicyUpdateC2SPacket(MetkiServerConfig.BasicField.MAX_PING_DISTANCE, 50)),
                TestGame.received(ServerPolicyUpdateC2SPacket.class, true));
    }

    @Test
    void eachRejectionIsExplainedInChatWithTheServersNumbers() {
        reconnect();
        // With no policy yet, a limit refusal falls back to a generic line.
        assertEquals(List.of("[Ping It!] This server's Ping It! rules blocked that."), shown("ping", "player_limit"));
        // A reason that needs no numbers reads the same with or without a policy.
        assertEquals(List.of("[Ping It!] Ping refused: invalid position"), shown("ping", "invalid_coordinates"));

        // Applied directly with the same numbers but editing off; the messages below use these
        // values.
        ClientServerPolicy.apply(new ServerPolicyS2CPacket(3, 20, 4, 2500, 2, 128, 40, 9000, false, 2, 10000, 24, false));
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("ping:player_limit", "You already have the maximum of 3 active pings.");
        expected.put("ping:server_limit", "The server has reached its limit of 20 active pings.");
        // 2500 ms prints as 2.5s and 10000 ms as 10s.
        expected.put("ping:rate_limit", "Too many pings: at most 4 every 2.5s.");
        expected.put("reaction:rate_limit", "Too many replies: at most 2 every 10s.");
        expected.put("ping:too_far", "You can only ping within 128 blocks.");
        expected.put("reaction:too_far", "You can only ping within 128 blocks.");
        expected.put("ping:description_too_long", "The ping text is too long (at most 40 characters).");
        expected.put("reaction:response_too_long", "The reply is too long (at most 24 characters).");
        expected.put("reaction:disabled_by_server", "Replies to pings are turned off on this server.");
        expected.put("ping:invalid_entity", "Ping refused: the target is no longer there");
        expected.put("reaction:ping_not_found", "Reply refused: the ping no longer exists");
        expected.put("reaction:empty_response", "Reply refused: the reply is empty");
        expected.put("remove:ping_not_found", "Could not remove the ping: the ping no longer exists");
        expected.put("remove:not_owner", "Could not remove the ping: it is not your ping");
        expected.put("server_policy:not_server_operator", "Server rules not changed: only server operators can change them");
        expected.forEach((rejection, message) -> {
            String[] parts = rejection.split(":");
            assertEquals(List.of("[Ping It!] " + message), shown(parts[0], parts[1]), rejection);
        });

        // Sending the last refusal again straight away adds no chat line.
        assertEquals(List.of(), shown("server_policy", "not_server_operator"), "the same refusal again is not repeated at once");
        assertEquals("server_policy: not_server_operator", ClientServerPolicy.lastRejection());
        // Six reaction refusals were sent. The other twelve cover every ping, remove and
        // server_policy refusal, including the two sent before the policy and the repeat that
        // showed nothing.
        assertEquals(6, ClientServerPolicy.rejectedReactions());
        assertEquals(12, ClientServerPolicy.rejectedPings());
    }
}
