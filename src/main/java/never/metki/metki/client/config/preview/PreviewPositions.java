/*
 * Fixed layout constants for the config preview: vertical positions given as fractions of the area
 * height, block scale limits, grid, vignette and sonar sizing.
 */
package never.metki.metki.client.config.preview;

public final class PreviewPositions {
    public static final float STATUS_BAR_BOTTOM = 24f;
    public static final float SONAR_Y_FRAC = 0.10f;
    public static final float COMPASS_Y_FRAC = 0.26f;
    public static final float CARD_Y_FRAC = 0.40f;
    public static final float CARD_Y_FRAC_HI_DPI = 0.36f;
    public static final float BLOCK_Y_FRAC = 0.62f;
    public static final float BLOCK_SCALE_MUL = 0.32f;
    public static final float BLOCK_MAX_SCALE = 80f;
    public static final float BLOCK_MIN_SCALE = 28f;
    public static final float OUTLINE_SIZE_MUL = 0.72f;
    public static final float GRID_STEP_PX = 20f;
    public static final int VIGNETTE_SIZE = 12;
    public static final float SONAR_SIZE_REF_H = 250f;
    public static final float SONAR_SIZE_MIN_MUL = 0.7f;

    /**
     * The private constructor prevents instances; every member is a static constant.
     */
    private PreviewPositions() {}
}
