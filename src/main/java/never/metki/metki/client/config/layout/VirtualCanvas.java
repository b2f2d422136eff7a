package never.metki.metki.client.config.layout;

/**
 * Maps the physical window to a fixed-size drawing surface.
 */
public final class VirtualCanvas {
   public static final int WIDTH = 960;
   public static final int HEIGHT = 540;
   private static final int SCREEN_MARGIN = 2;
   private static final int MIN_HEIGHT = 420;
   private static final int MAX_HEIGHT = 860;

   private float scale = 1.0f;
   private int x = 0;
   private int y = 0;
   private int width = WIDTH;
   private int height = HEIGHT;

   public void update(int screenWidth, int screenHeight, String scaleSetting) {
      int availableWidth = Math.max(1, screenWidth - SCREEN_MARGIN * 2);
      int availableHeight = Math.max(1, screenHeight - SCREEN_MARGIN * 2);

      float interfaceScale = interfaceScale(scaleSetting);
      // Canvas size is inversely proportional to scale
      this.height = clamp(Math.round((float) HEIGHT / interfaceScale), MIN_HEIGHT, MAX_HEIGHT);

      // Keep the aspect ratio of the physical window so the virtual GUI
      // fills the available space instead of being letterboxed.
      this.width = Math.max(1, Math.round((float) availableWidth / (float) availableHeight * (float) this.height));

      // Width follows the window ratio, so both ratios are nearly equal. The minimum only absorbs
      // rounding.
      this.scale = Math.min((float) availableWidth / (float) this.width, (float) availableHeight / (float) this.height);
      this.x = Math.round((screenWidth - this.width * this.scale) / 2.0f);
      this.y = Math.round((screenHeight - this.height * this.scale) / 2.0f);

      // Rounding can push the origin into the margin, so it is clamped back.
      if (this.x < SCREEN_MARGIN) this.x = SCREEN_MARGIN;
      if (this.y < SCREEN_MARGIN) this.y = SCREEN_MARGIN;
   }

   /**
    * scaleSetting must not be null, because a switch on null throws. Unknown values fall back to
    * 1.12, the same as "1.25" and "auto".
    */
   public static float interfaceScale(String scaleSetting) {
      return switch (scaleSetting) {
         case "0.5" -> 0.62f;
         case "0.75" -> 0.75f;
         case "0.86" -> 0.86f;
         case "1.0" -> 1.0f;
         case "1.25", "auto" -> 1.12f;
         default -> 1.12f;
      };
   }

   /**
    * Gameplay radial menus are not part of this scaled config screen. This keeps
    * their size consistent with the same HUD scaling setting without tying them to
    * the config-canvas size.
    */
   public static float radialMenuScale(String scaleSetting, boolean useSettingsSize) {
      return useSettingsSize ? interfaceScale(scaleSetting) : 1.0f;
   }

   private static int clamp(int value, int min, int max) {
      return Math.max(min, Math.min(max, value));
   }

   /**
    * Inverse of toScreenX. It stays in double so mouse positions keep sub-pixel precision.
    */
   public double toCanvasX(double screenX) {
      return (screenX - this.x) / this.scale;
   }

   public double toCanvasY(double screenY) {
      return (screenY - this.y) / this.scale;
   }

   public int toScreenX(int canvasX) {
      return Math.round(this.x + canvasX * this.scale);
   }

   public int toScreenY(int canvasY) {
      return Math.round(this.y + canvasY * this.scale);
   }

   public int width() {
      return this.width;
   }

   public int height() {
      return this.height;
   }

   public float scale() {
      return this.scale;
   }

   public int x() {
      return this.x;
   }

   public int y() {
      return this.y;
   }
}
