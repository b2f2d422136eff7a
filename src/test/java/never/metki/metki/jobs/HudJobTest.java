/*
 * Checks HUD drawing in a game booted once and shared by both tests. A ping on a jukebox shows the
 * author and a "Near | name (distance)" card, and a started record adds a song line that goes away
 * when it stops. A goat horn sound at another player's position draws its waves.
 */
package never.metki.metki.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import never.metki.metki.TestGame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Host;

class HudJobTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = TestGame.boot(false);
    }

    /**
     * Horn waves are recognised as fill lines whose colour ends in 00A0FF, whatever their alpha.
     */
    private static boolean drewHornWave(List<String> drawn) {
        return drawn.stream().anyMatch(line -> line.startsWith("fill ") && line.endsWith("00A0FF"));
    }

    @Test
    void pingCardShowsAuthorDistanceAndTheJukeboxSong() {
        BlockPos jukebox = new BlockPos(0, 64, -6);
        host.setBlock(jukebox, Blocks.JUKEBOX.defaultBlockState());
        host.lookAt(Vec3.atCenterOf(jukebox));
        TestGame.tap(host, GLFW.GLFW_KEY_V);
        List<String> drawn = host.render();
        assertTrue(drawn.stream().anyMatch(line -> line.startsWith("text \"Steve\"")), drawn.toString());
        // The jukebox at z -6 shows as "(6m)" on the card.
        assertTrue(drawn.stream().anyMatch(line -> line.startsWith("text \"Near | Jukebox (6m)\"")), drawn.toString());

        Registry<JukeboxSong> songs = RegistryAccess.BUILTIN.lookupOrThrow(Registries.JUKEBOX_SONG);
        // Event 1010 carries the registry id of song "13", which appears as "♪ C418 - 13". Event
        // 1011 then stops it, and the ♪ line must vanish.
        host.levelEvent(1010, jukebox, songs.getId(songs.getValue(Identifier.withDefaultNamespace("13"))));
        drawn = host.render();
        assertTrue(drawn.stream().anyMatch(line -> line.startsWith("text \"♪ C418 - 13\"")), drawn.toString());
        host.levelEvent(1011, jukebox, 0);
        assertFalse(host.render().stream().anyMatch(line -> line.contains("♪")));
    }

    @Test
    void hornNearAnotherPlayerDrawsItsWaves() {
        ServerPlayer alex = host.joinPlayer("Alex");
        host.movePlayer(alex, 0.5, 64, -8.5, 0, 0);
        // Looking at Alex's head height with no sound draws no waves, so the waves that follow
        // come from the horn alone.
        host.lookAt(new Vec3(0.5, 65.6, -8.5));
        assertFalse(drewHornWave(host.render()));
        host.playSound(Identifier.withDefaultNamespace("item.goat_horn.sound.1"), 0.5, 65.6, -8.5);
        assertTrue(drewHornWave(host.render()));
    }
}
