/*
 * Checks the static helpers of PingRenderUtils against pings built directly rather than through a
 * booted game. The helpers covered are tag parsing in ping descriptions, colour choice, HSB
 * conversion, screen projection and yaw difference. The config in a temporary directory and one
 * client, whose local player is Steve, are set up once before all tests. The colour test changes
 * that shared config and the player's team, so later reads of MetkiConfig.get() and the client see
 * those changes.
 */
package never.metki.metki.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;
import never.metki.metki.PingType;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PingRenderUtilsTest {
    @TempDir
    static Path dir;

    static Minecraft client;

    @BeforeAll
    static void init() {
        MetkiConfig.init(dir);
        client = new Minecraft(dir);
        // The local player is named Steve, so pings written by "Steve" count as the viewer's own
        // in the own-colour and skin fallback checks.
        client.player = new LocalPlayer(null, new GameProfile(UUID.randomUUID(), "Steve"), null);
    }

    /**
     * Every ping sits at (0, 64, 0) in the overworld with an empty item stack, entity id -1 and a
     * fixed last argument of 7000. Only the type, author and description vary.
     */
    private static Ping ping(PingType type, String author, String description) {
        return new Ping(UUID.randomUUID(), Identifier.withDefaultNamespace("overworld"), 0, 64, 0, type,
                ItemStack.EMPTY, -1, author, description, 7000);
    }

    @Test
    void descriptionTagsAreReadAndStripped() {
        // A "[title][slot:n]" description gives slot 3 and title "Chest". The display text drops
        // both tags, which leaves an empty string.
        Ping chest = ping(PingType.LOOK, "Steve", "[Chest][slot:3]");
        assertEquals(3, PingRenderUtils.getSlotIndex(chest.getDescription()));
        assertEquals("Chest", PingRenderUtils.getContainerTitle(chest));
        assertEquals("", PingRenderUtils.getDisplayDescription(chest));
        // The title keeps brackets nested inside it, so here it is "My [big] chest".
        assertEquals("My [big] chest", PingRenderUtils.getContainerTitle(ping(PingType.LOOK, "Steve", "[My [big] chest][slot:1]")));

        // The player-inventory tag takes the place of a container title, and the slot is still
        // read from the tag after it.
        Ping inventory = ping(PingType.LOOK, "Steve", PingRenderUtils.PLAYER_INVENTORY_TAG + "[slot:5]");
        assertTrue(PingRenderUtils.isPlayerInventoryPing(inventory.getDescription()));
        assertEquals(5, PingRenderUtils.getSlotIndex(inventory.getDescription()));
        assertEquals("", PingRenderUtils.getDisplayDescription(inventory));

        // The "[thrower:name]" prefix is stripped and the translation key left behind shows as its
        // English text. The avatar then uses the thrower's name and that name's skin.
        Ping thrown = ping(PingType.ITEM, "Steve", "[thrower:Alex]metki.ping.dropped_item");
        assertEquals("Dropped item", PingRenderUtils.getDisplayDescription(thrown));
        PingRenderUtils.AvatarInfo avatar = PingRenderUtils.getAvatarInfo(client, thrown);
        assertEquals("Alex", avatar.throwerName);
        assertEquals(PingRenderUtils.getPlayerSkinByName(client, "Alex"), avatar.skin);

        // When the thrower is given only by a random UUID, no name is found and the avatar falls
        // back to the author Steve's skin. Only the text after the tag, "note", is shown.
        Ping unknownThrower = ping(PingType.ITEM, "Steve", "[thrower-uuid:" + UUID.randomUUID() + "]note");
        assertEquals("note", PingRenderUtils.getDisplayDescription(unknownThrower));
        assertNull(PingRenderUtils.getAvatarInfo(client, unknownThrower).throwerName);
        assertEquals(PingRenderUtils.getPlayerSkinByName(client, "Steve"), PingRenderUtils.getAvatarInfo(client, unknownThrower).skin);

        // A bare "[worlddrop]" tag is detected and leaves no display text.
        Ping worldDrop = ping(PingType.ITEM, "Steve", "[worlddrop]");
        assertTrue(PingRenderUtils.isWorldDrop(worldDrop.getDescription()));
        assertEquals("", PingRenderUtils.getDisplayDescription(worldDrop));

        // Untagged text passes through unchanged, newline included. Every tag query then reports
        // absence: slot -1, empty title, not inventory, not a world drop.
        Ping plain = ping(PingType.LOOK, "Steve", "Sign line\nsecond");
        assertEquals(-1, PingRenderUtils.getSlotIndex(plain.getDescription()));
        assertFalse(PingRenderUtils.isPlayerInventoryPing(plain.getDescription()));
        assertFalse(PingRenderUtils.isWorldDrop(plain.getDescription()));
        assertEquals("", PingRenderUtils.getContainerTitle(plain));
        assertEquals("Sign line\nsecond", PingRenderUtils.getDisplayDescription(plain));
        // A null description shows as empty, and a null string gives slot -1 instead of throwing.
        assertEquals("", PingRenderUtils.getDisplayDescription(ping(PingType.LOOK, "Steve", null)));
        assertEquals(-1, PingRenderUtils.getSlotIndex(null));
    }

    @Test
    void colourFollowsTypeRainbowAndOwnColour() {
        MetkiConfig config = MetkiConfig.get();
        // A new value in the config field is picked up by the next colour call for that type.
        config.colorAlert = 0xFF123456;
        assertEquals(0xFF123456, PingRenderUtils.getPingColor(PingType.ALERT));
        assertEquals(config.colorDanger, PingRenderUtils.getPingColor(PingType.DANGER));
        assertEquals(config.colorLook, PingRenderUtils.getPingColor(PingType.LOOK));
        // ITEM is checked against the literal 0xFF38BDF8, not against a config field.
        assertEquals(0xFF38BDF8, PingRenderUtils.getPingColor(PingType.ITEM));
        // hsbToRgb returns 24-bit RGB with no alpha byte: hue 0 gives pure red 0xFF0000 and hue
        // 2/3 gives pure blue 0x0000FF.
        assertEquals(0xFF0000, PingRenderUtils.hsbToRgb(0.0f, 1.0f, 1.0f));
        assertEquals(0x0000FF, PingRenderUtils.hsbToRgb(2.0f / 3.0f, 1.0f, 1.0f));

        Ping own = ping(PingType.ALERT, "Steve", "");
        Ping other = ping(PingType.ALERT, "Alex", "");
        // With the highlight on but player colour off, an own ping keeps its ALERT type colour.
        config.showOwnPingHighlight = true;
        config.ownPingUsePlayerColor = false;
        assertEquals(0xFF123456, PingRenderUtils.getPingColor(own));

        config.ownPingUsePlayerColor = true;
        // With player colour on and no team, the own ping takes the configured highlight colour.
        config.ownPingHighlightColor = 0xFF00FF00;
        assertEquals(0xFF00FF00, PingRenderUtils.getPingColor(own));
        // On a GOLD team, the team colour wins: GOLD's RGB 0xFFAA00 with full alpha. A ping by
        // Alex keeps the type colour.
        client.player.setTeam(new PlayerTeam(ChatFormatting.GOLD));
        assertEquals(0xFFFFAA00, PingRenderUtils.getPingColor(own));
        assertEquals(0xFF123456, PingRenderUtils.getPingColor(other));

        // Rainbow mode leaves the own-ping colour alone and recolours only the pings of others.
        config.rainbowPings = true;
        assertEquals(0xFFFFAA00, PingRenderUtils.getPingColor(own));
        int rainbow = PingRenderUtils.getPingColor(other);
        // The rainbow colour is checked by its shape, not by an exact value: full alpha, a top
        // channel of 255 and a lowest channel of 51, give or take 1.
        int r = (rainbow >> 16) & 0xFF;
        int g = (rainbow >> 8) & 0xFF;
        int b = rainbow & 0xFF;
        assertEquals(0xFF, rainbow >>> 24);
        assertEquals(255, Math.max(r, Math.max(g, b)));
        assertEquals(51, Math.min(r, Math.min(g, b)), 1);

        // With both switches off, the own ping goes back to the plain ALERT colour, which still
        // holds the value set above.
        config.showOwnPingHighlight = false;
        config.rainbowPings = false;
        assertEquals(0xFF123456, PingRenderUtils.getPingColor(own));
    }

    @Test
    void projectionPutsPointsInFrontBehindAndToTheirSide() {
        // The camera looks along +Z with +Y up. The "left" vector is +X, so a point at positive X
        // lies left of the view.
        Vector3f look = new Vector3f(0, 0, 1);
        Vector3f up = new Vector3f(0, 1, 0);
        Vector3f left = new Vector3f(1, 0, 0);
        Vec3 cam = new Vec3(0, 64, 0);

        // A point straight ahead lands at the centre (200, 100) of a 400x200 screen, and z carries
        // its depth of 10 along the view.
        Vec3 ahead = PingRenderUtils.projectToScreen(new Vec3(0, 64, 10), cam, look, up, left, 400, 200, 70);
        assertEquals(200, ahead.x, 1e-6);
        assertEquals(100, ahead.y, 1e-6);
        assertEquals(10, ahead.z, 1e-6);

        // A point straight behind comes back with a depth of zero or less and a y pushed past the
        // bottom edge at 200.
        Vec3 straightBehind = PingRenderUtils.projectToScreen(new Vec3(0, 64, -10), cam, look, up, left, 400, 200, 70);
        assertTrue(straightBehind.z <= 0 && straightBehind.y > 200);

        // A point left of and above the view maps left of and above the centre, because screen y
        // grows downward.
        Vec3 leftAhead = PingRenderUtils.projectToScreen(new Vec3(3, 66, 10), cam, look, up, left, 400, 200, 70);
        assertTrue(leftAhead.x < 200);
        assertTrue(leftAhead.y < 100);
        // A point behind and to the left ends up off the left edge rather than mirrored to the
        // right.
        Vec3 leftBehind = PingRenderUtils.projectToScreen(new Vec3(3, 64, -10), cam, look, up, left, 400, 200, 70);
        assertTrue(leftBehind.x < 0 && leftBehind.z <= 0);
        assertTrue(PingRenderUtils.projectToScreen(new Vec3(-3, 64, 10), cam, look, up, left, 400, 200, 70).x > 200);

        // A field of view of zero gives null instead of a position.
        assertNull(PingRenderUtils.projectToScreen(new Vec3(0, 64, 10), cam, look, up, left, 400, 200, 0));
    }

    @Test
    void yawDifferenceIsSignedAcrossTheSeam() {
        // 170 minus -170 is 340, which wraps across the ±180 seam to the signed -20.
        assertEquals(-20.0, PingRenderUtils.getYawDifference(170.0, -170.0f), 1e-6);
    }
}
