// Stand-in for Minecraft's NoteBlockInstrument (not the real game): the note block instruments and their sounds.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * The game also has instruments taken from mob heads, which this enum does not have.
 */
public enum NoteBlockInstrument {
    HARP("harp"),
    BASEDRUM("basedrum"),
    SNARE("snare"),
    HAT("hat"),
    BASS("bass"),
    FLUTE("flute"),
    BELL("bell"),
    GUITAR("guitar"),
    CHIME("chime"),
    XYLOPHONE("xylophone"),
    IRON_XYLOPHONE("iron_xylophone"),
    COW_BELL("cow_bell"),
    DIDGERIDOO("didgeridoo"),
    BIT("bit"),
    BANJO("banjo"),
    PLING("pling");

    private final Holder<SoundEvent> soundEvent;

    NoteBlockInstrument(String name) {
        this.soundEvent = Holder.direct(SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block.note_block." + name)));
    }

    public Holder<SoundEvent> getSoundEvent() {
        return soundEvent;
    }
}
