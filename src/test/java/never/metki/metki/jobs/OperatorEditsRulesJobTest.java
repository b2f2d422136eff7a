/*
 * Checks the server tab of the settings for an operator. Turning replies off writes
 * metki-server.json and sends the new policy to this client and to Alex, and a newly typed maximum
 * ping distance is saved too. When Alex, who is not an operator, asks to change a rule, he gets a
 * rejection and the rule stays as it was.
 */
package never.metki.metki.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import never.metki.metki.MetkiServerConfig;
import never.metki.metki.TestGame;
import never.metki.metki.client.ClientServerPolicy;
import never.metki.metki.network.PingPackets;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Host;
import standin.Network;

class OperatorEditsRulesJobTest {
    @Test
    void operatorTurnsRepliesOffInTheServerTabAndOthersAreRefused() throws Exception {
        Host host = TestGame.boot(true);
        ServerPlayer alex = host.joinPlayer("Alex");
        // Operator level 4 is granted after both players joined, and two ticks pass before the
        // client may edit the server policy.
        host.server.getPlayerList().op(host.serverPlayer.getGameProfile(), 4);
        host.tick(2);
        assertTrue(ClientServerPolicy.canEditServerPolicy());
        Path file = TestGame.configDir(host).resolve("metki-server.json");
        // Packets sent to Alex collect in this list, which is created here if none have come yet.
        List<CustomPacketPayload> toAlex = Network.SENT_TO_OTHERS.computeIfAbsent("Alex", name -> new ArrayList<>());

        host.runCommand("/pingit settings");
        host.tick(1);
        TestGame.clickOn(host, "text \"Server\"");
        host.tick(1);
        // Clicks the ON toggle in the "Allow replies" row.
        TestGame.clickOn(host, "text \"Allow replies\"", "text \"ON\"");
        host.tick(2);
        assertTrue(Files.readString(file).contains("\"allowReactions\": false"));
        // The second policy packet this client received carries allowReactions false.
        assertFalse(TestGame.received(PingPackets.ServerPolicyS2CPacket.class, false).get(1).allowReactions());
        // The last packet sent to Alex must be a policy packet with replies off.
        assertTrue(!toAlex.isEmpty() && toAlex.get(toAlex.size() - 1) instanceof PingPackets.ServerPolicyS2CPacket policy && !policy.allowReactions());
        assertTrue(TestGame.drewText(TestGame.frame(host), "OFF"), "the tab's only toggle shows the new rule");

        // The mouse is moved onto the "512 blocks" slider before ">_" is clicked.
        int[] slider = TestGame.at(TestGame.frame(host), "text \"512 blocks\"");
        host.moveMouse(slider[0] + 2, slider[1] + 2);
        TestGame.clickOn(host, "text \">_\"");
        // Three backspaces clear "512", then 96 is typed and Enter commits it.
        for (int i = 0; i < 3; i++) {
            host.pressKey(GLFW.GLFW_KEY_BACKSPACE);
        }
        host.typeChar('9');
        host.typeChar('6');
        host.pressKey(GLFW.GLFW_KEY_ENTER);
        host.tick(2);
        assertEquals(96, MetkiServerConfig.get().maxPingDistance);
        assertTrue(Files.readString(file).contains("\"maxPingDistance\": 96"));

        // Alex asks to set ALLOW_REACTIONS to 1. As a non-operator, he gets a server_policy
        // rejection with reason not_server_operator, and the rule stays false.
        Network.toServer(alex, new PingPackets.ServerPolicyUpdateC2SPacket(MetkiServerConfig.BasicField.ALLOW_REACTIONS, 1));
        host.tick(1);
        assertEquals(new PingPackets.ServerActionRejectedS2CPacket("server_policy", "not_server_operator"), toAlex.get(toAlex.size() - 1));
        assertFalse(MetkiServerConfig.get().allowReactions);
    }
}
