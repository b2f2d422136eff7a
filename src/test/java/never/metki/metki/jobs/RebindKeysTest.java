/*
 * Rebinds the ping key through the settings screen's Controls tab, first to the G key and then to
 * mouse button 4. After each change it checks that PingKeybindings holds the new key, that
 * options.txt has saved it, and that the label shows it. Back in game, a tap of V sends no
 * PingC2SPacket, while a press and release of mouse button 4 sends exactly one.
 */
package never.metki.metki.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import never.metki.metki.TestGame;
import never.metki.metki.client.PingKeybindings;
import never.metki.metki.network.PingPackets.PingC2SPacket;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Host;

class RebindKeysTest {
    @Test
    void thePingKeyTakesAKeyThenAMouseButtonAndPingsWithIt() throws Exception {
        Host host = TestGame.boot(false);
        BlockPos block = new BlockPos(0, 64, -6);
        host.setBlock(block, Blocks.OBSIDIAN.defaultBlockState());
        host.lookAt(Vec3.atCenterOf(block));
        host.runCommand("/pingit settings");
        host.tick(1);
        TestGame.clickOn(host, "text \"Controls\"");

        // Clicking the label that shows the current binding makes it wait; the next key pressed
        // becomes the new binding.
        TestGame.clickOn(host, "text \"[ V ]\"");
        host.pressKey(GLFW.GLFW_KEY_G);
        host.releaseKey(GLFW.GLFW_KEY_G);
        assertEquals(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_G), PingKeybindings.pingKey.getKey());
        assertTrue(Files.readString(host.client.gameDirectory.resolve("options.txt")).contains("key_key.metki.ping:key.keyboard.g"));

        // The label now reads G, so the next rebind starts by clicking that new text.
        TestGame.clickOn(host, "text \"[ G ]\"");
        host.pressMouse(GLFW.GLFW_MOUSE_BUTTON_4);
        host.releaseMouse(GLFW.GLFW_MOUSE_BUTTON_4);
        assertEquals(InputConstants.Type.MOUSE.getOrCreate(GLFW.GLFW_MOUSE_BUTTON_4), PingKeybindings.pingKey.getKey());
        assertTrue(Files.readString(host.client.gameDirectory.resolve("options.txt")).contains("key_key.metki.ping:key.mouse.4"));
        assertTrue(TestGame.drewText(TestGame.frame(host), "[ Button 4 ]"));

        // In game, V no longer pings; the mouse button does.
        TestGame.clickOn(host, "text \"Back\"");
        TestGame.tap(host, GLFW.GLFW_KEY_V);
        assertTrue(TestGame.received(PingC2SPacket.class, true).isEmpty());
        host.pressMouse(GLFW.GLFW_MOUSE_BUTTON_4);
        host.tick(1);
        host.releaseMouse(GLFW.GLFW_MOUSE_BUTTON_4);
        host.tick(2);
        // Exactly one ping packet is expected, because the earlier V tap sent none.
        assertEquals(1, TestGame.received(PingC2SPacket.class, true).size());
    }
}
