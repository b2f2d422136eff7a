/*
 * Taps the ping key V at blocks and entities in one booted game shared by all tests, then checks
 * the new ping's type, author, sound and HUD card for each target. A block gives ALERT, a zombie
 * DANGER, a pig and a chest minecart LOOK, and a thrown diamond ITEM with a thrower tag. A
 * preferred type in the config changes the pig but not the zombie unless forced. tapAt renders a
 * frame before each tap and compares against the ping list taken just before it, so pings left by
 * earlier taps or tests do not count as new.
 */
package never.metki.metki.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.vehicle.minecart.MinecartChest;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;
import never.metki.metki.PingType;
import never.metki.metki.TestGame;
import never.metki.metki.client.ClientPingManager;

import standin.Host;

class QuickPingTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = TestGame.boot(false);
    }

    @Test
    void tapPingsWhatTheCrosshairIsOnWithTheTypeSoundAndCardOfTheTarget() {
        BlockPos obsidian = new BlockPos(0, 64, -6);
        host.setBlock(obsidian, Blocks.OBSIDIAN.defaultBlockState());
        Entity zombie = host.spawn(new Monster(EntityType.ZOMBIE, host.serverLevel));
        zombie.setPos(4.5, 64, 0.5);
        Entity pig = host.spawn(new LivingEntity(EntityType.PIG, host.serverLevel));
        pig.setPos(-4.5, 64, 0.5);
        ItemEntity diamond = host.spawn(new ItemEntity(host.serverLevel, 0.5, 64, 4.5, new ItemStack(Items.DIAMOND)));
        // The thrower set on the server is what later appears as "[thrower:Steve]" in the item
        // ping.
        diamond.setThrower(host.serverPlayer);

        // A block ping has no entity id, and its y is the block's centre, 64.5.
        Ping block = tapAt(host, Vec3.atCenterOf(obsidian), PingType.ALERT, "metki:ping_alert", "Near | Obsidian (6m)");
        assertEquals(-1, block.getEntityId());
        assertEquals(64.5, block.getY());
        Ping zombiePing = tapAt(host, zombie.getBoundingBox().getCenter(), PingType.DANGER, "metki:ping_danger", "Near | Zombie (4m)");
        assertEquals(zombie.getId(), zombiePing.getEntityId());
        assertEquals(Items.ZOMBIE_SPAWN_EGG, zombiePing.getItemStack().getItem(), "a mob's icon is its spawn egg");
        assertEquals(pig.getId(), tapAt(host, pig.getBoundingBox().getCenter(), PingType.LOOK, "metki:ping_look", "Near | Pig (5m)").getEntityId());
        // A dropped item gets the ITEM type but plays the Look sound.
        Ping dropped = tapAt(host, diamond.getBoundingBox().getCenter(), PingType.ITEM, "metki:ping_look", "Near | Diamond (4m)");
        assertEquals(diamond.getId(), dropped.getEntityId());
        assertTrue(dropped.getDescription().startsWith("[thrower:Steve]"), "the server names who threw it");
        Entity cart = host.spawn(new MinecartChest(EntityType.CHEST_MINECART, host.serverLevel));
        cart.setPos(7.5, 64, 7.5);
        // The cart at (7.5, 64, 7.5) is reported at 10 m, and its icon is the chest minecart item.
        Ping cartPing = tapAt(host, cart.getBoundingBox().getCenter(), PingType.LOOK, "metki:ping_look", "Near | Minecart with Chest (10m)");
        assertEquals(cart.getId(), cartPing.getEntityId());
        assertEquals(Items.CHEST_MINECART, cartPing.getItemStack().getItem());
    }

    @Test
    void aPreferredTypeReplacesOnlyTheNeutralTypesUnlessForced() {
        Entity pig = host.spawn(new LivingEntity(EntityType.PIG, host.serverLevel));
        pig.setPos(6.5, 64, -6.5);
        Entity zombie = host.spawn(new Monster(EntityType.ZOMBIE, host.serverLevel));
        zombie.setPos(-6.5, 64, -6.5);
        MetkiConfig cfg = MetkiConfig.get();
        // With preferredPingType 2, the pig becomes ALERT while the zombie stays DANGER.
        cfg.preferredPingType = 2;
        try {
            tapAt(host, pig.getBoundingBox().getCenter(), PingType.ALERT, "metki:ping_alert", "Near | Pig (9m)");
            tapAt(host, zombie.getBoundingBox().getCenter(), PingType.DANGER, "metki:ping_danger", "Near | Zombie (10m)");
            // With forcing on, even a zombie gets ALERT. A second zombie is used as the target.
            cfg.forcePreferredPingType = true;
            Entity another = host.spawn(new Monster(EntityType.ZOMBIE, host.serverLevel));
            another.setPos(-6.5, 64, 7.5);
            tapAt(host, another.getBoundingBox().getCenter(), PingType.ALERT, "metki:ping_alert", "Near | Zombie (10m)");
        } finally {
            // Resets both settings so the shared config does not carry into other tests.
            cfg.preferredPingType = 0;
            cfg.forcePreferredPingType = false;
        }
    }

    @Test
    void aTapAtABlockPingsTheBlockWhileTheOwnPingStraightBehindStays() {
        // The player moves to (200.5, 64, 200.5), away from the targets used by other tests.
        host.placePlayer(200.5, 64, 200.5, 0, 0);
        try {
            Entity zombie = host.spawn(new Monster(EntityType.ZOMBIE, host.serverLevel));
            zombie.setPos(200.5, 64, 212.5);
            Ping behind = tapAt(host, zombie.getBoundingBox().getCenter(), PingType.DANGER, "metki:ping_danger", "Near | Zombie (12m)");
            // The glass lies 12 blocks the other way, so after turning to it the zombie's ping is
            // straight behind. The tap must ping the glass and leave that ping active.
            BlockPos glass = new BlockPos(200, 65, 188);
            host.setBlock(glass, Blocks.GLASS.defaultBlockState());
            assertEquals(-1, tapAt(host, Vec3.atCenterOf(glass), PingType.ALERT, "metki:ping_alert", "Near | Glass (12m)").getEntityId());
            assertTrue(ClientPingManager.getActivePings().contains(behind), "the ping behind stays");
        } finally {
            // Puts the player back at the starting spot, facing yaw 180.
            host.placePlayer(0.5, 64, 0.5, 180, 0);
        }
    }

    /** Looks at the target (a frame is drawn, as the game does), taps V; checks the new ping, its sound and its card. */
    private static Ping tapAt(Host host, Vec3 target, PingType type, String sound, String card) {
        host.lookAt(target);
        host.render();
        // Snapshot of the pings before the tap, so the newest entry can be shown to be new.
        List<Ping> before = List.copyOf(ClientPingManager.getActivePings());
        TestGame.tap(host, GLFW.GLFW_KEY_V);
        List<Ping> pings = ClientPingManager.getActivePings();
        Ping ping = pings.get(pings.size() - 1);
        assertFalse(before.contains(ping), "a new ping");
        assertEquals(type, ping.getType());
        assertEquals("Steve", ping.getAuthor());
        var played = host.client.getSoundManager().played;
        // The last sound played must be the one for this type, for example metki:ping_alert.
        assertEquals(sound, played.get(played.size() - 1).toString());
        List<String> hud = host.render();
        // The card text and the author's name must both be among the drawn lines, and the failure
        // message lists the text lines that were drawn.
        assertTrue(TestGame.drewText(hud, card) && TestGame.drewText(hud, "Steve"), card + " by Steve: " + hud.stream().filter(l -> l.startsWith("text")).toList());
        return ping;
    }
}
