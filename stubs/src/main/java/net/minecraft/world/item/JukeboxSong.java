// Stand-in for Minecraft's JukeboxSong (not the real game): a record's song and its length.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public record JukeboxSong(Component description, float lengthInSeconds) {
    public int lengthInTicks() {
        return (int) (lengthInSeconds * 20.0F);
    }
}
