// Stand-in for Minecraft's Util (not the real game): the platform's "open this folder", kept as the last path asked for.
package net.minecraft.util;

import java.nio.file.Path;

public final class Util {
    private static final OS PLATFORM = new OS();

    private Util() {
    }

    public static OS getPlatform() {
        return PLATFORM;
    }

    public static final class OS {
        /** The last path that the game was asked to open in the system's file browser. */
        public Path lastOpened;

        public void openPath(Path path) {
            lastOpened = path;
        }
    }
}
