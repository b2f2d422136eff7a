// Stand-in for Minecraft's NoteBlock (not the real game): a block with an instrument and a note.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.Property;

public class NoteBlock extends Block {
    public static final Property<NoteBlockInstrument> INSTRUMENT = new Property<>("instrument", NoteBlockInstrument.HARP);
    public static final Property<Integer> NOTE = new Property<>("note", 0);

    public NoteBlock() {
        super(net.minecraft.world.phys.shapes.Shapes.block(), INSTRUMENT, NOTE);
    }
}
