/*
 * Checks that tapping the grave-accent key, after V was tapped while looking at an obsidian block,
 * sends a tp command only when experimental teleport is on and the player is in Creative.
 * Otherwise it shows the reason and sends nothing.
 */
package never.metki.metki.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import never.metki.metki.MetkiConfig;
import never.metki.metki.TestGame;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Host;

class TeleportJobTest {
    @Test
    void teleportKeyAtAPingSendsTpToASafeSpotOnlyWhenAllowed() {
        Host host = TestGame.boot(false);
        BlockPos target = new BlockPos(0, 64, -6);
        host.setBlock(target, Blocks.OBSIDIAN.defaultBlockState());
        // With (0, 64, -7) filled, (0, 64, -5) is the free spot beside the target at z -6. Its
        // block centre gives the 0.50 64.50 -4.50 expected below.
        host.setBlock(new BlockPos(0, 64, -7), Blocks.OBSIDIAN.defaultBlockState());
        host.lookAt(Vec3.atCenterOf(target));
        TestGame.tap(host, GLFW.GLFW_KEY_V);
        host.render();
        List<String> shown = host.player.shownMessages;
        List<String> sent = host.client.getConnection().sentCommands;

        TestGame.tap(host, GLFW.GLFW_KEY_GRAVE_ACCENT);
        assertTrue(shown.get(shown.size() - 1).endsWith("Teleport to pings is off (Settings > Tools)"), shown.toString());
        // MetkiConfig.get() is read again on the next tap, so turning the flag on here moves that
        // tap past the setting check to the game-mode check.
        MetkiConfig.get().experimentalTeleport = true;
        TestGame.tap(host, GLFW.GLFW_KEY_GRAVE_ACCENT);
        assertTrue(shown.get(shown.size() - 1).startsWith("[actionbar] ")
                && shown.get(shown.size() - 1).endsWith("Teleport works only in Creative or Spectator mode"), shown.toString());
        // The first tap was stopped by the setting and the second by the game mode, so neither may
        // have sent a command.
        assertTrue(sent.isEmpty());

        host.setGameMode(GameType.CREATIVE);
        TestGame.tap(host, GLFW.GLFW_KEY_GRAVE_ACCENT);
        // The spot behind the ping is walled off, so the one in front of it is taken.
        assertEquals(List.of("tp Steve 0.50 64.50 -4.50"), sent);
        assertTrue(shown.get(shown.size() - 1).endsWith("Teleported to the ping"));
    }
}
