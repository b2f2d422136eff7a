// Stand-in for Minecraft's SoundInstance (not the real game): a sound to play.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

public interface SoundInstance {
    Identifier getIdentifier();

    double getX();

    double getY();

    double getZ();

    enum Attenuation {
        NONE,
        LINEAR
    }
}
