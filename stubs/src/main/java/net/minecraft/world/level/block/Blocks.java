// Stand-in for Minecraft's Blocks (not the real game): the blocks that the mod and the host name.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.piston.PistonHeadBlock;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Shapes.empty()));
    public static final Block STONE = register("stone", new Block());
    public static final Block DIRT = register("dirt", new Block());
    public static final Block GRASS_BLOCK = register("grass_block", new Block());
    public static final Block GLASS = register("glass", new Block());
    public static final Block OBSIDIAN = register("obsidian", new Block());
    public static final Block WATER = register("water", new LiquidBlock(FluidState.WATER));
    public static final Block LAVA = register("lava", new LiquidBlock(FluidState.LAVA));
    public static final Block CHEST = register("chest", new ChestBlock());
    public static final Block JUKEBOX = register("jukebox", new JukeboxBlock());
    public static final Block NOTE_BLOCK = register("note_block", new NoteBlock());
    // Fire, portals and the gateway have no outline here: the ray cast passes through them.
    public static final Block FIRE = register("fire", new Block(Shapes.empty()));
    public static final Block SOUL_FIRE = register("soul_fire", new Block(Shapes.empty()));
    public static final Block NETHER_PORTAL = register("nether_portal", new Block(Shapes.empty()));
    public static final Block END_PORTAL = register("end_portal", new Block(Shapes.empty()));
    public static final Block END_GATEWAY = register("end_gateway", new Block(Shapes.empty()));
    /**
     * End portal frames, kelp, seagrass, tall seagrass, moving pistons and barriers are plain new
     * Block() instances here, while the game gives each its own Block subclass.
     */
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", new Block());
    public static final Block KELP_PLANT = register("kelp_plant", new Block());
    public static final Block SEAGRASS = register("seagrass", new Block());
    public static final Block TALL_SEAGRASS = register("tall_seagrass", new Block());
    public static final Block PISTON_HEAD = register("piston_head", new PistonHeadBlock());
    public static final Block MOVING_PISTON = register("moving_piston", new Block());
    public static final Block SHORT_GRASS = register("short_grass", new VegetationBlock());
    public static final Block TORCH = register("torch", new TorchBlock());
    public static final Block VINE = register("vine", new VineBlock());
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock());
    public static final Block BARRIER = register("barrier", new Block());

    private Blocks() {
    }

    static <T extends Block> T register(String name, T block) {
        BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), block);
        return block;
    }
}
