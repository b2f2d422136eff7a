// Stand-in for Minecraft's SimpleSoundInstance (not the real game): a sound id with volume, pitch and position.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance implements SoundInstance {
    private final Identifier location;
    private final double x;
    private final double y;
    private final double z;

    /**
     * Keeps only the id and position. The source, volume, pitch, looping, delay, attenuation and
     * relative flag are dropped, while the game's instance stores them.
     */
    public SimpleSoundInstance(Identifier location, SoundSource source, float volume, float pitch, RandomSource random,
                               boolean looping, int delay, Attenuation attenuation, double x, double y, double z,
                               boolean relative) {
        this.location = location;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound.location(), SoundSource.MASTER, 0.25F, pitch, null, false, 0,
                Attenuation.NONE, 0, 0, 0, true);
    }

    @Override
    public Identifier getIdentifier() {
        return location;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }
}
