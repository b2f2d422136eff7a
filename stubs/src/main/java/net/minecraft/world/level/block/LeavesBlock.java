// Stand-in for Minecraft's LeavesBlock (not the real game): a leaves block.
package net.minecraft.world.level.block;

public class LeavesBlock extends Block {
}
