// Stand-in for Minecraft's ChestBlock (not the real game): a block whose block entity is a container.
package net.minecraft.world.level.block;

public class ChestBlock extends Block {
    @Override
    public boolean hasBlockEntity() {
        return true;
    }
}
