// Stand-in for Minecraft's RandomSource (not the real game): a random number source.
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {
    private final Random random = new Random();

    public static RandomSource create() {
        return new RandomSource();
    }

    public float nextFloat() {
        return random.nextFloat();
    }
}
