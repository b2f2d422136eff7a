// Stand-in for Minecraft's JukeboxBlockEntity (not the real game): the record in a jukebox.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

public class JukeboxBlockEntity extends BlockEntity {
    private ItemStack item = ItemStack.EMPTY;

    public JukeboxBlockEntity(BlockPos pos) {
        super(pos);
    }
}
