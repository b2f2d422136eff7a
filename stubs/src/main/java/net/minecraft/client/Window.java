// Stand-in for Minecraft's Window (not the real game): a window size and GUI scale with no native window (handle 0).
package net.minecraft.client;

public class Window {
    private final int screenWidth;
    private final int screenHeight;
    private final int guiScale;

    public Window(int screenWidth, int screenHeight, int guiScale) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.guiScale = guiScale;
    }

    public long handle() {
        return 0L;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getGuiScaledWidth() {
        return screenWidth / guiScale;
    }

    public int getGuiScaledHeight() {
        return screenHeight / guiScale;
    }
}
