// Stand-in for Minecraft's JukeboxBlock (not the real game): a block that holds a record.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class JukeboxBlock extends Block {
    public static final Property<Boolean> HAS_RECORD = new Property<>("has_record", false);

    public JukeboxBlock() {
        super(net.minecraft.world.phys.shapes.Shapes.block(), HAS_RECORD);
    }

    @Override
    public boolean hasBlockEntity() {
        return true;
    }
}
