// Stand-in for Minecraft's DeltaTracker (not the real game): how far the frame is into the game tick.
package net.minecraft.client;

public record DeltaTracker(float gameTimeDeltaTicks) {
    public float getGameTimeDeltaTicks() {
        return gameTimeDeltaTicks;
    }
}
