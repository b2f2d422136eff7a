// Stand-in for Minecraft's SoundInstance (not the real game): a sound to play.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

public interface SoundInstance {
    Identifier getIdentifier();

    enum Attenuation {
        NONE,
        LINEAR
    }
}
