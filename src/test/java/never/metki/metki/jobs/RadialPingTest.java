/*
 * Drives the radial ping menu end to end on a booted client. Holding the ping key opens a
 * RadialMenuScreen, and the mouse is pointed at a slot's drawn texture. Releasing the key then
 * sends a ping of that slot's type at the looked-at block. A second round presses a digit key
 * while the menu is open, which sends that slot's phrase as the ping's description; the final
 * release adds no further ping. Results are read from ClientPingManager's active pings, where the
 * last entry is the newest.
 */
package never.metki.metki.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;
import never.metki.metki.PingType;
import never.metki.metki.TestGame;
import never.metki.metki.client.ClientPingManager;
import never.metki.metki.client.RadialMenuScreen;

import standin.Host;

class RadialPingTest {
    @Test
    void holdOpensTheMenuAndThePickedTypeAndPhraseArePinged() throws Exception {
        Host host = TestGame.boot(false);
        // Marking the style as chosen lets the first hold go straight to the radial menu instead
        // of the style chooser.
        MetkiConfig.get().radialMenuStyleChosen = true;
        BlockPos first = new BlockPos(0, 64, -6);
        BlockPos second = new BlockPos(3, 64, -6);
        host.setBlock(first, Blocks.OBSIDIAN.defaultBlockState());
        host.setBlock(second, Blocks.OBSIDIAN.defaultBlockState());

        // Look at the first block, hold V, point at the LOOK slot and let go: a LOOK ping there.
        host.lookAt(Vec3.atCenterOf(first));
        host.render();
        TestGame.hold(host, GLFW.GLFW_KEY_V);
        assertInstanceOf(RadialMenuScreen.class, host.client.gui.screen());
        Thread.sleep(60);
        List<String> menu = TestGame.pointAt(host, "blit metki:textures/gui/wheel_look");
        assertTrue(TestGame.drewText(menu, "Look"), "the menu names the slot under the mouse");
        host.releaseKey(GLFW.GLFW_KEY_V);
        host.tick(2);
        Ping look = last();
        assertEquals(PingType.LOOK, look.getType());
        // Pings sit at the block centre: block (0, 64, -6) gives x 0.5 and z -5.5.
        assertEquals(0.5, look.getX());
        assertEquals(-5.5, look.getZ());
        // A plain release, with no digit pressed, carries an empty description.
        assertEquals("", look.getDescription());
        Thread.sleep(160);
        host.render();
        // The 160 ms real-time pause lets the closing animation run out, and the render that
        // follows lets the screen drop.
        assertNull(host.client.gui.screen(), "the menu closes after its closing animation");

        // The second block: hold V, point at ALERT and press 2: its second phrase goes as the description.
        host.lookAt(Vec3.atCenterOf(second));
        host.render();
        TestGame.hold(host, GLFW.GLFW_KEY_V);
        Thread.sleep(60);
        TestGame.pointAt(host, "blit metki:textures/gui/wheel_alert");
        host.pressKey(GLFW.GLFW_KEY_2);
        host.releaseKey(GLFW.GLFW_KEY_2);
        host.releaseKey(GLFW.GLFW_KEY_V);
        host.tick(2);
        Ping phrase = last();
        assertEquals(PingType.ALERT, phrase.getType());
        assertEquals(3.5, phrase.getX());
        assertEquals("Need help", phrase.getDescription());
        // There are two pings in all, the LOOK ping and the phrase ping. The release of V after
        // the digit key must not add a third.
        assertEquals(2, ClientPingManager.getActivePings().size(), "letting go of V after the phrase pings nothing more");
        Thread.sleep(160);
        assertTrue(TestGame.drewText(host.render(), "Need help"), "the card shows the phrase");
    }

    /**
     * Returns the newest active ping by taking the list's last element. It throws if no ping is
     * active.
     */
    private static Ping last() {
        List<Ping> pings = ClientPingManager.getActivePings();
        return pings.get(pings.size() - 1);
    }
}
