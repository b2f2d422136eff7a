/*
 * Checks which blocks the ping ray passes through, via shouldSkipBlock. skipped turns smart
 * placement and every skip setting on, lets the test switch some off, and returns which of nine
 * sample blocks would be skipped at one position. Stone, grass blocks and chests are skipped in
 * none of these cases.
 */
package never.metki.metki.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import never.metki.metki.MetkiConfig;
import never.metki.metki.TestGame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

class PingKeybindingsTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = TestGame.boot(false);
    }

    private static List<Block> skipped(Consumer<MetkiConfig> settings) {
        MetkiConfig cfg = MetkiConfig.get();
        // Every flag is set on each call because the config object is shared and an earlier call
        // may have turned some off.
        cfg.raycastSkipGrass = cfg.smartRaycast = cfg.raycastSkipTorches = cfg.raycastSkipVines = true;
        cfg.raycastSkipGlass = cfg.raycastSkipBarriers = true;
        settings.accept(cfg);
        return List.of(Blocks.STONE, Blocks.GRASS_BLOCK, Blocks.CHEST, Blocks.SHORT_GRASS, Blocks.TORCH, Blocks.VINE,
                Blocks.OAK_LEAVES, Blocks.GLASS, Blocks.BARRIER).stream()
                .filter(b -> PingKeybindings.shouldSkipBlock(host.clientLevel, new BlockPos(0, 64, 0), b.defaultBlockState())).toList();
    }

    @Test
    void grassIsSkippedOnItsOwnSettingWithOrWithoutSmartPlacement() {
        // Without smart placement only short grass is skipped, by its own setting; the other skip
        // settings have no effect.
        assertEquals(List.of(Blocks.SHORT_GRASS), skipped(cfg -> cfg.smartRaycast = false));
        // With grass off too, nothing is skipped.
        assertEquals(List.of(), skipped(cfg -> cfg.smartRaycast = cfg.raycastSkipGrass = false));
        // With smart placement on, the other kinds are still skipped when grass is off.
        assertEquals(List.of(Blocks.TORCH, Blocks.VINE, Blocks.OAK_LEAVES, Blocks.GLASS, Blocks.BARRIER),
                skipped(cfg -> cfg.raycastSkipGrass = false));
    }

    @Test
    void smartPlacementSkipsEachKindOnlyWithItsSetting() {
        assertEquals(List.of(Blocks.SHORT_GRASS, Blocks.TORCH, Blocks.VINE, Blocks.OAK_LEAVES, Blocks.GLASS, Blocks.BARRIER),
                skipped(cfg -> {}));
        // Each setting removes only its own block, except the vine setting, which also keeps
        // leaves from being skipped.
        assertEquals(List.of(Blocks.SHORT_GRASS, Blocks.VINE, Blocks.OAK_LEAVES, Blocks.GLASS, Blocks.BARRIER),
                skipped(cfg -> cfg.raycastSkipTorches = false));
        assertEquals(List.of(Blocks.SHORT_GRASS, Blocks.TORCH, Blocks.GLASS, Blocks.BARRIER),
                skipped(cfg -> cfg.raycastSkipVines = false));
        assertEquals(List.of(Blocks.SHORT_GRASS, Blocks.TORCH, Blocks.VINE, Blocks.OAK_LEAVES, Blocks.BARRIER),
                skipped(cfg -> cfg.raycastSkipGlass = false));
        assertEquals(List.of(Blocks.SHORT_GRASS, Blocks.TORCH, Blocks.VINE, Blocks.OAK_LEAVES, Blocks.GLASS),
                skipped(cfg -> cfg.raycastSkipBarriers = false));
    }
}
