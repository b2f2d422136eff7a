// Stand-in for Minecraft's VineBlock (not the real game): vines on a block face.
package net.minecraft.world.level.block;

public class VineBlock extends Block {
}
