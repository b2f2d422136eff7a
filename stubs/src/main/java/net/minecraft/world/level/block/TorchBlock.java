// Stand-in for Minecraft's TorchBlock (not the real game): a torch standing on a block.
package net.minecraft.world.level.block;

public class TorchBlock extends Block {
}
