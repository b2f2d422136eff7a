package never.metki.metki.client.config.layout;

/**
 * Shared scaling rules for gameplay radial menus.
 */
public final class RadialCanvas {
    private static final int MENU_DIAMETER = 280;
    private static final int SCREEN_MARGIN = 16;

    private RadialCanvas() {
    }

    /**
     * Converts the same interface scale used by the settings screen into a
     * safe radial scale for the current window.
     */
    public static float scale(int screenWidth, int screenHeight, String scaleSetting, boolean useSettingsSize) {
        float viewportScale = Math.min(screenWidth / (float) VirtualCanvas.WIDTH, screenHeight / (float) VirtualCanvas.HEIGHT);
        float settingsScale = useSettingsSize ? VirtualCanvas.interfaceScale(scaleSetting) : 1.0F;
        // Keeps the 280-pixel menu inside the window, less 16 pixels on each side. For example, a
        // 600-pixel-tall window gives (600 - 32) / 280 ≈ 2.03.
        float fitScale = Math.min(
                Math.max(1, screenWidth - SCREEN_MARGIN * 2) / (float) MENU_DIAMETER,
                Math.max(1, screenHeight - SCREEN_MARGIN * 2) / (float) MENU_DIAMETER);
        // The fit limit always wins over the requested settings size.
        return Math.min(viewportScale * settingsScale, fitScale);
    }
}
