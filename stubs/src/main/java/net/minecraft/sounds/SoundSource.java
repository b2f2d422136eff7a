// Stand-in for Minecraft's SoundSource (not the real game): the volume categories.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    RECORDS,
    PLAYERS
}
