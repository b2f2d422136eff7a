// Stand-in for FML's FMLEnvironment (not the real loader): the side this game runs as, set by the boot.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Starts as CLIENT and changes only through setDist, whereas the real loader fixes the side at
     * launch.
     */
    private static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }

    public static Dist getDist() {
        return dist;
    }

    public static void setDist(Dist side) {
        dist = side;
    }
}
