// Stand-in for Minecraft's LevelData (not the real game): whether the world is hardcore.
package net.minecraft.world.level.storage;

public class LevelData {
    private boolean hardcore;

    public boolean isHardcore() {
        return hardcore;
    }
}
