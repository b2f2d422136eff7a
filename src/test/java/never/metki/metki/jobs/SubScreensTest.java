/*
 * Walks one booted game through the sub-screens opened from the settings tabs. Each choice is
 * checked in MetkiConfig and then in the saved metki.json. In order, it covers the colour palette
 * for the Look colour, the quick-phrases screen, the block list with Alex added, and the
 * radial-style chooser shown on the first hold of V. Alex's ping is sent before settings open, so
 * the block list can be seen to clear it and drop his next one.
 */
package never.metki.metki.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import never.metki.metki.MetkiConfig;
import never.metki.metki.PingType;
import never.metki.metki.TestGame;
import never.metki.metki.client.BlockListScreen;
import never.metki.metki.client.ClientPingManager;
import never.metki.metki.client.ColorPaletteScreen;
import never.metki.metki.client.QuickPhrasesScreen;
import never.metki.metki.client.RadialShowcaseScreen;
import never.metki.metki.network.PingPackets.PingC2SPacket;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Host;
import standin.Network;

class SubScreensTest {
    @Test
    void paletteBlockListPhrasesAndStyleChooserSaveTheirChoices() throws Exception {
        Host host = TestGame.boot(false);
        ServerPlayer alex = host.joinPlayer("Alex");
        // A LOOK ping from Alex means his card is on the HUD before he is blocked.
        Network.toServer(alex, new PingC2SPacket(2.5, 63.5, -3.5, PingType.LOOK, new ItemStack(Items.STONE), -1, "", null));
        host.tick(2);
        assertTrue(TestGame.drewText(TestGame.frame(host), "Alex"), "Alex's card on the HUD");
        host.runCommand("/pingit settings");
        host.tick(1);

        // Colors: the Look swatch opens the palette; a colour picked, its saturation taken to none and back to full
        // (the hue kept), and Done applies it.
        TestGame.clickOn(host, "text \"Colors\"");
        clickFill(host, "#FF55AAFF");
        assertInstanceOf(ColorPaletteScreen.class, host.client.gui.screen());
        // Palette cells are found by the fill colour they are drawn with, not by their position.
        clickFill(host, "#FF4BC6FF");
        // The bar is picked out as the outline drawn in #FF080808, and its top-left corner is then
        // clicked one pixel in.
        String bar = TestGame.frame(host).stream().filter(l -> l.startsWith("outline ") && l.endsWith("#FF080808")).findFirst().orElseThrow();
        int[] barStart = TestGame.at(List.of(bar), "outline");
        host.click(barStart[0] + 1, barStart[1] + 2);
        clickFill(host, "#FF00AEFF");
        TestGame.clickOn(host, "text \"Done\"");
        // The drawn colour #FF00AEFF matches the stored int 0xFF00AEFF.
        assertEquals(0xFF00AEFF, MetkiConfig.get().colorLook);

        // Social: quick phrases, "Follow me" (the sixth Look phrase) put in the first Look slot.
        TestGame.clickOn(host, "text \"Social\"");
        TestGame.clickOn(host, "text \"Open\"");
        assertInstanceOf(QuickPhrasesScreen.class, host.client.gui.screen());
        TestGame.clickOn(host, "text \"Follow me\"");
        TestGame.clickOn(host, "text \"1\"");
        // Phrases are stored by index from zero, so the sixth phrase is 5.
        assertEquals(5, MetkiConfig.get().lookPhrases[0]);
        TestGame.clickOn(host, "text \"Done\"");

        // Social: the block list, Alex typed into the clicked name field and added: his ping goes, his next one is dropped.
        TestGame.clickOn(host, "text \"Blocked players\"", "text \"Open\"");
        assertInstanceOf(BlockListScreen.class, host.client.gui.screen());
        // The empty text after the Blocked players label is the name field.
        TestGame.clickOn(host, "text \"Blocked players\"", "text \"\"");
        "Alex".chars().forEach(c -> host.typeChar((char) c));
        TestGame.clickOn(host, "text \"Add\"");
        // Blocking Alex removes his active ping at once.
        assertTrue(ClientPingManager.getActivePings().isEmpty());
        Network.toServer(alex, new PingC2SPacket(3.5, 63.5, -4.5, PingType.ALERT, new ItemStack(Items.STONE), -1, "", null));
        host.tick(2);
        // His new ALERT ping is dropped when it arrives, so the list is still empty after two
        // ticks.
        assertTrue(ClientPingManager.getActivePings().isEmpty());
        TestGame.clickOn(host, "text \"Done\"");
        TestGame.clickOn(host, "text \"Back\"");
        assertNull(host.client.gui.screen());
        assertFalse(TestGame.drewText(TestGame.frame(host), "Alex"), "no card of Alex on the HUD");

        // The first hold of the ping key asks for the radial style: Wheel, confirmed.
        TestGame.hold(host, GLFW.GLFW_KEY_V);
        assertInstanceOf(RadialShowcaseScreen.class, host.client.gui.screen());
        TestGame.clickOn(host, "text \"Wheel\"");
        TestGame.clickOn(host, "text \"Confirm\"");
        host.releaseKey(GLFW.GLFW_KEY_V);
        assertNull(host.client.gui.screen());

        String saved = Files.readString(TestGame.configDir(host).resolve("metki.json"));
        // colorLook is written as a signed int: 0xFF00AEFF is -16732417. The Wheel choice is saved
        // as radialMenuStyle 1.
        for (String expected : new String[] {"\"colorLook\": -16732417", "\"lookPhrases\": [\n    5,", "\"blockedPlayers\": [\n    \"Alex\"",
                "\"radialMenuStyle\": 1", "\"radialMenuStyleChosen\": true"}) {
            assertTrue(saved.contains(expected), expected);
        }
    }

    /**
     * Clicks two pixels in from the top-left of the first fill drawn in the given colour. It
     * throws if no such fill is drawn.
     */
    private static void clickFill(Host host, String color) {
        TestGame.frame(host);
        String fill = TestGame.frame(host).stream().filter(l -> l.startsWith("fill ") && l.endsWith(color)).findFirst().orElseThrow();
        int[] xy = TestGame.at(List.of(fill), "fill");
        host.click(xy[0] + 2, xy[1] + 2);
    }
}
