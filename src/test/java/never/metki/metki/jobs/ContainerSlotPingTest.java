/*
 * Uses the ping key inside open container screens of a booted game, one for a chest block and one
 * for a chest minecart. Each test finds the screen slot of a diamond, pings it, and checks the
 * ping's type, description tag and target. It also checks the glow texture blitted over that slot
 * in the next frame, and that changing the slot's item removes the ping. Both tests share one host
 * booted once, so pings from the first can still be active in the second; each test reads the
 * newest ping from the end of the list.
 */
package never.metki.metki.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.minecart.MinecartChest;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import never.metki.metki.Ping;
import never.metki.metki.PingType;
import never.metki.metki.TestGame;
import never.metki.metki.client.ClientPingManager;
import never.metki.metki.client.PingKeybindings;
import never.metki.metki.network.PingPackets;

import standin.Host;

class ContainerSlotPingTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = TestGame.boot(false);
    }

    @Test
    void vOverAChestSlotPingsItCyclingTypesTheSlotGlowsAndAChangedSlotDropsIt() throws InterruptedException {
        BlockPos pos = new BlockPos(2, 64, -2);
        host.setBlock(pos, Blocks.CHEST.defaultBlockState());
        ChestBlockEntity chest = new ChestBlockEntity(pos);
        chest.setItem(4, new ItemStack(Items.DIAMOND));
        host.setBlockEntity(chest);
        host.useBlock(pos);
        // The diamond's drawn position is the slot coordinate that glowAt matches against.
        int[] slot = TestGame.at(TestGame.pointAt(host, "item minecraft:diamond"), "item minecraft:diamond");

        Ping ping = null;
        // Pressing V again over the same slot steps through LOOK, ALERT, DANGER and back to LOOK,
        // with glow textures 1, 2, 3, 1 in step.
        String[] glows = {"container_ping_1", "container_ping_2", "container_ping_3", "container_ping_1"};
        PingType[] types = {PingType.LOOK, PingType.ALERT, PingType.DANGER, PingType.LOOK};
        for (int i = 0; i < types.length; i++) {
            // A press, a release, then one tick, before the newest ping is read.
            host.pressKey(GLFW.GLFW_KEY_V);
            host.releaseKey(GLFW.GLFW_KEY_V);
            host.tick(1);
            List<Ping> pings = ClientPingManager.getActivePings();
            ping = pings.get(pings.size() - 1);
            assertEquals(types[i], ping.getType());
            assertTrue(glowAt(slot).startsWith("blit metki:textures/gui/" + glows[i] + ".png "));
        }
        // The glow is tinted with the ping's colour, brightened, and faded out once the ping's time is up.
        assertTrue(glowAt(slot).endsWith("6FDDFF"), glowAt(slot));
        // refreshExpiration(1000) followed by an 1100 ms sleep lets the ping run out in real time,
        // so the next frame has no glow.
        ping.refreshExpiration(1000);
        Thread.sleep(1100);
        assertNull(glowAt(slot));
        // The stored description is the container title plus slot index 4.
        assertEquals("[Chest][slot:4]", ping.getDescription());
        // The ping sits at the centre of the chest block: block x 2 and z -2 give 2.5 and -1.5.
        assertEquals(2.5, ping.getX());
        assertEquals(-1.5, ping.getZ());
        // After four presses, only one active ping carries this slot's description.
        assertEquals(1, ClientPingManager.getActivePings().stream().filter(p -> p.getDescription().equals("[Chest][slot:4]")).count());

        // Replacing the diamond changes the pinged slot. A few ticks later, the client receives a
        // removal for that ping id and drops the ping.
        chest.setItem(4, new ItemStack(Items.OBSIDIAN));
        host.tick(5);
        List<PingPackets.PingRemoveS2CPacket> removals = TestGame.received(PingPackets.PingRemoveS2CPacket.class, false);
        assertEquals(ping.getId(), removals.get(removals.size() - 1).pingId());
        assertFalse(ClientPingManager.getActivePings().contains(ping));
    }

    @Test
    void aClickWithThePingKeyOnAMouseButtonPingsAMinecartsSlot() {
        // The cart is opened by using the entity, so its slot ping is tied to an entity id rather
        // than a block.
        MinecartChest cart = host.spawn(new MinecartChest(EntityType.CHEST_MINECART, host.serverLevel));
        cart.setPos(-2.5, 64, 2.5);
        cart.setItem(0, new ItemStack(Items.DIAMOND));
        host.useEntity(cart);
        int[] slot = TestGame.at(TestGame.pointAt(host, "item minecraft:diamond"), "item minecraft:diamond");
        // The ping key is rebound to mouse button 3 so that a mouse click triggers the slot ping.
        // The finally block restores the default, so later code on this shared host still uses V.
        PingKeybindings.pingKey.setKey(InputConstants.Type.MOUSE.getOrCreate(3));
        try {
            host.pressMouse(3);
            host.releaseMouse(3);
            host.tick(1);
        } finally {
            PingKeybindings.pingKey.setKey(PingKeybindings.pingKey.getDefaultKey());
        }
        List<Ping> pings = ClientPingManager.getActivePings();
        Ping ping = pings.get(pings.size() - 1);
        // A minecart ping takes the entity's display name as its title and records the cart's
        // entity id.
        assertEquals("[Minecart with Chest][slot:0]", ping.getDescription());
        assertEquals(cart.getId(), ping.getEntityId());
        assertEquals(PingType.LOOK, ping.getType());
        assertTrue(glowAt(slot).startsWith("blit metki:textures/gui/container_ping_1.png "));
        // The ping click must not also count as a slot click on the screen.
        assertTrue(((AbstractContainerScreen<?>) host.client.gui.screen()).clickedSlots.isEmpty(), "the ping click takes nothing");

        // Emptying the slot is enough to remove the ping.
        cart.setItem(0, ItemStack.EMPTY);
        host.tick(5);
        assertFalse(ClientPingManager.getActivePings().contains(ping));
    }

    /** The slot glow drawn over this slot on the next frame, or null. */
    private static String glowAt(int[] slot) {
        // Requires both the texture prefix and the exact "x,y 16x16" placement, so glows drawn
        // over other slots are ignored.
        return TestGame.frame(host).stream().filter(l -> l.startsWith("blit metki:textures/gui/container_ping_")
                && l.contains(".png " + slot[0] + "," + slot[1] + " 16x16")).findFirst().orElse(null);
    }
}
