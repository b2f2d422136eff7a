/*
 * Sends crafted client packets straight to a dedicated server as joined players and checks the
 * reason given for each refusal. Each test starts from the default rules: metki-server.json is
 * deleted, the config reloaded, and limits set to apply from one player on. The tests then tighten
 * one policy field at a time. outcome reads the newest payload sent back to that player to report
 * the reason.
 */
package never.metki.metki.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import never.metki.metki.MetkiServerConfig;
import never.metki.metki.PingType;
import never.metki.metki.TestGame;
import never.metki.metki.network.PingPackets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Network;

/** MetkiCommon's refusals on a dedicated server whose limits are active. */
class ServerRejectionsTest {
    /**
     * One dedicated-server game is shared by both tests. Each test joins its own player, so their
     * inboxes never mix.
     */
    static Host host;

    @BeforeAll
    static void boot() {
        host = TestGame.boot(true);
    }

    @BeforeEach
    void defaultRulesWithLimitsActive() throws Exception {
        // Files.delete throws if the file is missing, so the boot must already have written it.
        Files.delete(TestGame.configDir(host).resolve("metki-server.json"));
        MetkiServerConfig.load();
        // With the threshold at one player, a single joined player makes every limit apply.
        MetkiServerConfig.get().minimumPlayersForLimits = 1;
    }

    /** Sends a payload as that player; the reason of the refusal it got back, or "accepted". */
    private static String outcome(ServerPlayer who, CustomPacketPayload payload) {
        List<CustomPacketPayload> inbox = Network.SENT_TO_OTHERS.computeIfAbsent(who.getGameProfile().name(), name -> new ArrayList<>());
        int before = inbox.size();
        Network.toServer(who, payload);
        host.tick(1);
        // A payload that got no answer at all yields "nothing", which differs from "accepted" and
        // from every refusal reason.
        if (inbox.size() == before) return "nothing";
        // Any reply that is not a rejection counts as accepted, such as the PingS2CPacket
        // broadcast for a new ping.
        return inbox.get(inbox.size() - 1) instanceof PingPackets.ServerActionRejectedS2CPacket rejected ? rejected.reason() : "accepted";
    }

    private static PingPackets.PingC2SPacket ping(double x, double z, int entityId, String description) {
        // Height 64.5, type ALERT and an empty item are fixed, so only x, z, entity id and
        // description vary between cases.
        return new PingPackets.PingC2SPacket(x, 64.5, z, PingType.ALERT, ItemStack.EMPTY, entityId, description, null);
    }

    @Test
    void pingsBreakingARuleAreRefused() {
        ServerPlayer bob = host.joinPlayer("Bob");
        MetkiServerConfig policy = MetkiServerConfig.get();
        // With one active ping allowed per player, the second distinct block below hits
        // player_limit.
        policy.maxActivePingsPerPlayer = 1;
        assertEquals("invalid_coordinates", outcome(bob, ping(Double.NaN, -5.5, -1, "")));
        assertEquals("too_far", outcome(bob, ping(0.5, 600, -1, "")));
        assertEquals("description_too_long", outcome(bob, ping(0.5, -5.5, -1, "x".repeat(257))));
        assertEquals("invalid_entity", outcome(bob, ping(0.5, -5.5, 9999, "")));
        // The host's player is a real entity but is not at the pinged point, and that is refused
        // as well.
        assertEquals("invalid_entity", outcome(bob, ping(0.5, -5.5, host.serverPlayer.getId(), "")), "an entity away from the point");
        assertEquals("accepted", outcome(bob, ping(0.5, -5.5, -1, "")));
        assertEquals("player_limit", outcome(bob, ping(3.5, -5.5, -1, "")));
        // The point (0.6, -5.6) lies in the same block as (0.5, -5.5), so Bob's existing ping is
        // refreshed and not counted again.
        assertEquals("accepted", outcome(bob, ping(0.6, -5.6, -1, "")), "the same block again only refreshes the ping");
        policy.maxActivePingsPerPlayer = 64;
        // Bob's one active ping already fills a total limit of one.
        policy.maxActivePingsTotal = 1;
        assertEquals("server_limit", outcome(bob, ping(3.5, -5.5, -1, "")));
        policy.pingRateLimit = 1;
        assertEquals("rate_limit", outcome(bob, ping(3.5, -5.5, -1, "")));
    }

    @Test
    void repliesAndRemovalsBreakingARuleAreRefused() {
        ServerPlayer carl = host.joinPlayer("Carl");
        assertEquals("accepted", outcome(carl, ping(-3.5, -5.5, -1, "")));
        List<CustomPacketPayload> inbox = Network.SENT_TO_OTHERS.get("Carl");
        UUID pingId = ((PingPackets.PingS2CPacket) inbox.get(inbox.size() - 1)).pingId();
        MetkiServerConfig policy = MetkiServerConfig.get();
        policy.allowReactions = false;
        assertEquals("disabled_by_server", outcome(carl, new PingPackets.PingReactionC2SPacket(pingId, "Go!")));
        policy.allowReactions = true;
        assertEquals("ping_not_found", outcome(carl, new PingPackets.PingReactionC2SPacket(UUID.randomUUID(), "Go!")));
        assertEquals("empty_response", outcome(carl, new PingPackets.PingReactionC2SPacket(pingId, "   ")));
        policy.maxReactionLength = 5;
        assertEquals("response_too_long", outcome(carl, new PingPackets.PingReactionC2SPacket(pingId, "On my way")));
        // " Go! " is five characters, within the limit of five, so it is accepted.
        assertEquals("accepted", outcome(carl, new PingPackets.PingReactionC2SPacket(pingId, " Go! ")));
        // At z 600, Carl is out of range of the ping at (-3.5, -5.5).
        host.movePlayer(carl, 0.5, 64, 600, 0, 0);
        assertEquals("too_far", outcome(carl, new PingPackets.PingReactionC2SPacket(pingId, "Go!")));
        policy.reactionRateLimit = 1;
        assertEquals("rate_limit", outcome(carl, new PingPackets.PingReactionC2SPacket(pingId, "Go!")));
        // A removal of an unknown id is refused with the same reason as a reaction to one.
        assertEquals("ping_not_found", outcome(carl, new PingPackets.PingRemoveC2SPacket(UUID.randomUUID())));
    }
}
