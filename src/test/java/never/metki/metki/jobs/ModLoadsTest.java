/*
 * Boots the game once and checks what loading registers: three ping sounds, the network channels,
 * the visibility key and its category, the HUD layer and the pingit command. It also checks both
 * config files and the accessor interfaces on an item entity and a container screen.
 */
package never.metki.metki.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import never.metki.metki.TestGame;
import never.metki.metki.mixin.ItemEntityAccessor;
import never.metki.metki.mixin.client.AbstractContainerScreenAccessor;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Network;

class ModLoadsTest {
    @Test
    void bootRegistersEverythingAndWritesBothConfigs() {
        Host host = TestGame.boot(false);
        for (String sound : new String[] {"ping_alert", "ping_danger", "ping_look"}) {
            assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(Identifier.fromNamespaceAndPath("metki", sound)));
        }
        // Exactly 10 channels are expected, so adding or removing a packet type changes this
        // count.
        assertEquals(10, Network.channelCount());
        assertTrue(host.client.options.keyMappings.stream().anyMatch(k -> k.getName().equals("key.metki.ping_visibility")));
        assertTrue(host.keyCategories.contains(new KeyMapping.Category(Identifier.fromNamespaceAndPath("metki", "general"))));
        assertTrue(host.guiLayers.containsKey(Identifier.fromNamespaceAndPath("metki", "hud_pings")));
        assertTrue(host.clientCommands.hasCommand("pingit"));
        assertTrue(Files.exists(TestGame.configDir(host).resolve("metki.json")));
        assertTrue(Files.exists(TestGame.configDir(host).resolve("metki-server.json")));
        // The accessor interfaces on a new item entity and on the inventory screen show that the
        // mixins were applied to those classes.
        assertTrue(new net.minecraft.world.entity.item.ItemEntity(host.serverLevel, 0, 0, 0,
                net.minecraft.world.item.ItemStack.EMPTY) instanceof ItemEntityAccessor, "mixins are woven");
        assertTrue(host.openInventory() instanceof AbstractContainerScreenAccessor);
    }
}
