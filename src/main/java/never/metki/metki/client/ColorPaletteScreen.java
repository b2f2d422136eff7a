/*
 * Modal color picker shown over the config screen, where a fixed grid of swatches, a hex text
 * field and a saturation bar all write into one selected ARGB value that reaches the consumer only
 * when the user confirms. init derives every layout field from the screen size, and both the
 * render pass and mouseClicked recompute swatch and button rectangles from those same fields, so
 * the two must stay in step. Swatch picks and saturation drags go through choose, which also
 * rewrites the hex field text. Cancel, Escape and onClose return to the parent without calling the
 * consumer.
 */
package never.metki.metki.client;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import never.metki.metki.client.render.PingRenderUtils;

import org.lwjgl.glfw.GLFW;

public final class ColorPaletteScreen extends Screen {
    private static final Identifier BUTTON = Identifier.withDefaultNamespace("widget/button");
    private static final Identifier BUTTON_HOVERED = Identifier.withDefaultNamespace("widget/button_highlighted");
    private static final int COLUMNS = 10;
    /**
     * Entries are 24-bit RGB with no alpha; the render and selection code OR in an opaque alpha
     * before use and compare only the low 24 bits.
     */
    private static final int[] COLORS = {
            16777215, 15132390, 13027014, 10526880, 8026746, 5658198, 3815994, 2631722,
            1579035, 526345, 16756912, 16757973, 16765091, 16770447, 15005067, 11004328,
            9757914, 10148351, 11518975, 13677055, 16733525, 16736162, 16747069, 16762967,
            12048716, 5622123, 4310964, 4966143, 5995770, 10906623, 13186614, 13123192,
            12999973, 12883247, 7969582, 2919237, 2591873, 2985405, 3692216, 7684279,
            8004130, 7874375, 7879197, 7690527, 4611360, 2119215, 1923154, 2315375,
            2701166, 4861040
    };

    private final MetkiConfigScreen parent;
    private final String labelKey;
    private final int originalColor;
    private final IntConsumer consumer;
    private EditBox hexInput;
    /**
     * Every write path forces the alpha byte to 0xFF, so the value can be passed straight to fill.
     */
    private int selectedColor;
    /**
     * False while the hex field does not hold a parsable six-digit value; it disables Done and
     * Enter and draws a red outline around the field.
     */
    private boolean validHex = true;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int swatchSize;
    private int paletteX;
    private int paletteY;
    private int saturationX;
    private int saturationY;
    private int saturationWidth;
    private boolean draggingSaturation;
    /**
     * Remembers the last hue seen on a colored selection, because a gray or black color has zero
     * saturation and rgbToHsb reports hue 0 for it; without this, dragging saturation back up from
     * gray would restart at hue 0.
     */
    private float hue;

    public ColorPaletteScreen(MetkiConfigScreen parent, String labelKey, int color, IntConsumer consumer) {
        super(Component.literal("Color Palette"));
        this.parent = parent;
        this.labelKey = labelKey;
        // Keeps only the RGB bits and forces full alpha, so 0x00336699 becomes 0xFF336699.
        this.originalColor = 0xFF000000 | (color & 0x00FFFFFF);
        this.selectedColor = originalColor;
        this.consumer = consumer;
    }

    @Override
    protected void init() {
        // Leaves at least a 12-pixel margin on each side of small windows; a 300x200 window gives
        // a 276x176 panel.
        panelWidth = Math.min(350, width - 24);
        panelHeight = Math.min(250, height - 24);
        panelX = (width - panelWidth) / 2;
        panelY = (height - panelHeight) / 2;
        int rows = (COLORS.length + COLUMNS - 1) / COLUMNS;
        // Swatch size is the smaller of the width fit and height fit, clamped to 10..24. The width
        // fit reserves 42 pixels of padding and 3 per gap; the height fit reserves 110 pixels for
        // title, inputs and buttons plus 3 per row gap. For a 350x250 panel with 5 rows:
        // (350-42)/10-3 = 27, (250-110-12)/5 = 25, so the size becomes 24.
        int widthLimitedSize = (panelWidth - 42) / COLUMNS - 3;
        int heightLimitedSize = (panelHeight - 110 - (rows - 1) * 3) / rows;
        swatchSize = Math.max(10, Math.min(24, Math.min(widthLimitedSize, heightLimitedSize)));
        // Ten columns have nine 3-pixel gaps, hence the 27, giving the exact grid width used to
        // center it.
        int paletteWidth = COLUMNS * swatchSize + 27;
        paletteX = panelX + (panelWidth - paletteWidth) / 2;
        paletteY = panelY + 73;
        int inputWidth = 112;
        // Right-aligned with an 18-pixel inset; the preview square in the render pass is
        // positioned from this field's x.
        hexInput = new EditBox(font, panelX + panelWidth - inputWidth - 18, panelY + 27, inputWidth, 18,
                Component.literal("#RRGGBB"));
        // Seven characters fit a leading # plus six hex digits.
        hexInput.setMaxLength(7);
        hexInput.setValue(format(selectedColor));
        // Every edit to the text re-parses it into selectedColor through readHex.
        hexInput.setResponder(this::readHex);
        addRenderableWidget(hexInput);
        String saturationLabel = MetkiConfigScreen.translateKey("metki.config.color.saturation", parent.getWorkingLanguage());
        // The bar starts 10 pixels after the translated label so they never overlap, and takes the
        // rest of the row but never less than 48 pixels.
        saturationX = panelX + 19 + font.width(saturationLabel) + 10;
        saturationY = panelY + 53;
        saturationWidth = Math.max(48, panelX + panelWidth - 19 - saturationX);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Dims the whole screen, then draws a dark 2-pixel frame, then the themed panel; later
        // fills paint over earlier ones, so this order matters.
        graphics.fill(0, 0, width, height, 0xB8000000);
        graphics.fill(panelX - 2, panelY - 2, panelX + panelWidth + 2, panelY + panelHeight + 2, 0xFF080808);
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, parent.themePanelColor());
        graphics.outline(panelX, panelY, panelWidth, panelHeight, parent.themeBorderColor());
        String title = MetkiConfigScreen.translateKey(labelKey, parent.getWorkingLanguage());
        String paletteTitle = MetkiConfigScreen.translateKey("metki.config.color.palette", parent.getWorkingLanguage());
        graphics.text(font, "§l" + paletteTitle, panelX + 15, panelY + 10, parent.themeAccentColor(), true);
        graphics.text(font, title, panelX + 15, panelY + 29, 0xFFE5E5E5, true);

        // The preview sits 24 pixels left of the hex field: a 20x21 dark frame with the selected
        // color inset by 2 pixels.
        int previewX = hexInput.getX() - 24;
        graphics.fill(previewX, panelY + 26, previewX + 20, panelY + 47, 0xFF050505);
        graphics.fill(previewX + 2, panelY + 28, previewX + 18, panelY + 45, selectedColor);

        String saturationLabel = MetkiConfigScreen.translateKey("metki.config.color.saturation", parent.getWorkingLanguage());
        graphics.text(font, saturationLabel, panelX + 15, panelY + 54, 0xFFC8C8C8, false);
        drawSaturationBar(graphics);

        for (int index = 0; index < COLORS.length; index++) {
            int column = index % COLUMNS;
            int row = index / COLUMNS;
            int x = paletteX + column * (swatchSize + 3);
            int y = paletteY + row * (swatchSize + 3);
            int color = 0xFF000000 | COLORS[index];
            boolean hovered = inside(mouseX, mouseY, x, y, swatchSize, swatchSize);
            // Matches on RGB only, so a swatch stays marked when the hex text or saturation bar
            // lands exactly on its value; the accent border takes priority over the hover border.
            boolean selected = (selectedColor & 0x00FFFFFF) == COLORS[index];
            graphics.fill(x - 2, y - 2, x + swatchSize + 2, y + swatchSize + 2,
                    selected ? parent.themeAccentColor() : hovered ? 0xFFFFFFFF : 0xFF090909);
            graphics.fill(x, y, x + swatchSize, y + swatchSize, color);
        }

        // This geometry must match mouseClicked: two equal buttons 15 pixels from each edge with a
        // 9-pixel gap, e.g. a 350-wide panel gives (350-39)/2 = 155 each.
        int buttonY = panelY + panelHeight - 30;
        int buttonWidth = (panelWidth - 39) / 2;
        drawButton(graphics, panelX + 15, buttonY, buttonWidth, 20,
                MetkiConfigScreen.translateKey("metki.config.button.cancel", parent.getWorkingLanguage()),
                inside(mouseX, mouseY, panelX + 15, buttonY, buttonWidth, 20), true);
        drawButton(graphics, panelX + 24 + buttonWidth, buttonY, buttonWidth, 20,
                MetkiConfigScreen.translateKey("metki.config.button.done", parent.getWorkingLanguage()),
                inside(mouseX, mouseY, panelX + 24 + buttonWidth, buttonY, buttonWidth, 20), validHex);

        // Widgets, including the hex field, are drawn after the panel so they appear on top, and
        // the invalid outline comes after them so it sits over the field's border.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        if (!validHex) {
            graphics.outline(hexInput.getX() - 1, hexInput.getY() - 1, hexInput.getWidth() + 2, hexInput.getHeight() + 2, 0xFFFF5555);
        }
    }

    private void drawButton(GuiGraphicsExtractor graphics, int x, int y, int width, int height, String text,
                            boolean hovered, boolean enabled) {
        // A disabled button never shows the hovered sprite or accent text, even under the cursor.
        Identifier sprite = hovered && enabled ? BUTTON_HOVERED : BUTTON;
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, width, height);
        int color = !enabled ? 0xFF777777 : hovered ? parent.themeAccentColor() : 0xFFE0E0E0;
        graphics.centeredText(font, text, x + width / 2, y + 6, color);
    }

    private void readHex(String text) {
        // Accepts text with or without a leading #; anything not exactly six characters after
        // that, or not parsable as base 16, marks the input invalid and leaves selectedColor at
        // its last valid value.
        String raw = text.startsWith("#") ? text.substring(1) : text;
        if (raw.length() != 6) {
            validHex = false;
            return;
        }
        try {
            selectedColor = 0xFF000000 | Integer.parseInt(raw, 16);
            validHex = true;
        } catch (NumberFormatException ignored) {
            validHex = false;
        }
    }

    /**
     * Shared by swatch clicks and saturation drags: normalizes to opaque, marks the input valid
     * and writes the matching #RRGGBB text back into the field.
     */
    private void choose(int color) {
        selectedColor = 0xFF000000 | (color & 0x00FFFFFF);
        validHex = true;
        hexInput.setValue(format(selectedColor));
    }

    private void applyAndClose() {
        // Does nothing while the text is invalid, so the consumer only receives a color that was
        // parsed or picked.
        if (!validHex) return;
        consumer.accept(selectedColor);
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Only the left button is handled here; other buttons go straight to the default handling.
        if (button != 0) return super.mouseClicked(event, doubleClick);
        // The hit area extends 2 pixels past each end and 3 above the bar, 16 tall, so the thin
        // marker is easy to grab; a press starts a drag that mouseDragged continues until
        // mouseReleased.
        if (inside(mouseX, mouseY, saturationX - 2, saturationY - 3, saturationWidth + 4, 16)) {
            draggingSaturation = true;
            updateSaturation(mouseX);
            return true;
        }
        // Uses the same grid math as the render pass, so a click maps to the swatch drawn under
        // it; the 3-pixel gaps between swatches are not hits.
        for (int index = 0; index < COLORS.length; index++) {
            int x = paletteX + (index % COLUMNS) * (swatchSize + 3);
            int y = paletteY + (index / COLUMNS) * (swatchSize + 3);
            if (inside(mouseX, mouseY, x, y, swatchSize, swatchSize)) {
                choose(COLORS[index]);
                return true;
            }
        }
        int buttonY = panelY + panelHeight - 30;
        int buttonWidth = (panelWidth - 39) / 2;
        if (inside(mouseX, mouseY, panelX + 15, buttonY, buttonWidth, 20)) {
            // Cancel returns without calling the consumer, so the edited color is dropped.
            minecraft.gui.setScreen(parent);
            return true;
        }
        if (inside(mouseX, mouseY, panelX + 24 + buttonWidth, buttonY, buttonWidth, 20)) {
            applyAndClose();
            return true;
        }
        // Clicks outside the custom-drawn areas fall through to the default handling, which lets
        // widgets such as the hex field receive them.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        double mouseX = event.x();
        int button = event.button();
        if (button == 0 && draggingSaturation) {
            updateSaturation(mouseX);
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        int button = event.button();
        if (button == 0 && draggingSaturation) {
            draggingSaturation = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            minecraft.gui.setScreen(parent);
            return true;
        }
        // Enter only confirms while the hex text is valid; otherwise the key goes to the default
        // handling.
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && validHex) {
            applyAndClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Closing by this route discards the edit and never calls the consumer.
        selectedColor = originalColor;
        minecraft.gui.setScreen(parent);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Both edges are inclusive, so a rectangle of width w covers w+1 pixel columns.
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    private static String format(int color) {
        // Drops alpha and upper-cases the digits, e.g. 0xFF336699 becomes "#336699", which always
        // fits the 7-character field limit.
        return String.format("#%06X", color & 0x00FFFFFF);
    }

    private void drawSaturationBar(GuiGraphicsExtractor graphics) {
        // Paints one 1-pixel column per step with the current hue and brightness and a saturation
        // rising linearly from 0 at the left to 1 at the right, so the marker at hsb[1] lines up
        // with the color shown beneath it.
        float[] hsb = selectedHsb();
        for (int offset = 0; offset < saturationWidth; offset++) {
            // Guards the division when the bar is one pixel wide or less.
            float saturation = saturationWidth <= 1 ? 0f : offset / (float) (saturationWidth - 1);
            int color = 0xFF000000 | PingRenderUtils.hsbToRgb(hsb[0], saturation, hsb[2]);
            graphics.fill(saturationX + offset, saturationY, saturationX + offset + 1, saturationY + 10, color);
        }
        graphics.outline(saturationX - 1, saturationY - 1, saturationWidth + 2, 12, 0xFF080808);
        // Inverts the column formula: saturation 0.5 on a 101-wide bar lands at offset
        // round(0.5*100) = 50.
        int markerX = saturationX + Math.round(hsb[1] * Math.max(0, saturationWidth - 1));
        graphics.fill(markerX - 1, saturationY - 2, markerX + 2, saturationY + 12, 0xFF050505);
        graphics.fill(markerX, saturationY - 1, markerX + 1, saturationY + 11, 0xFFFFFFFF);
    }

    private void updateSaturation(double mouseX) {
        // Maps the cursor to saturation on the same scale as the bar, clamped to 0..1 so dragging
        // past either end pins it; hue and brightness are kept from the current color.
        float saturation = (float) ((mouseX - saturationX) / Math.max(1.0, saturationWidth - 1.0));
        saturation = Math.max(0f, Math.min(1f, saturation));
        float[] hsb = selectedHsb();
        choose(PingRenderUtils.hsbToRgb(hsb[0], saturation, hsb[2]));
    }

    /**
     * Updates the remembered hue when the color has saturation and substitutes it when it has
     * none, so the bar keeps its tint after dragging to gray and back.
     */
    private float[] selectedHsb() {
        float[] hsb = rgbToHsb(selectedColor);
        if (hsb[1] > 0f) hue = hsb[0];
        else hsb[0] = hue;
        return hsb;
    }

    /**
     * Converts to hue, saturation and brightness, each in 0..1, taking hue from whichever channel
     * is largest. For 0xFF336699: red 0.2, green 0.4, blue 0.6, so delta 0.4, hue (0.2-0.4)/0.4+4
     * = 3.5, divided by 6 is about 0.583, saturation 0.4/0.6 is about 0.667, and brightness is
     * 0.6.
     */
    private static float[] rgbToHsb(int color) {
        float red = ((color >> 16) & 0xFF) / 255f;
        float green = ((color >> 8) & 0xFF) / 255f;
        float blue = (color & 0xFF) / 255f;
        float max = Math.max(red, Math.max(green, blue));
        float min = Math.min(red, Math.min(green, blue));
        float delta = max - min;
        float hue = 0f;
        // Near-equal channels count as gray with hue 0, avoiding division by a tiny delta.
        if (delta > 0.0001f) {
            if (max == red) hue = ((green - blue) / delta) % 6f;
            else if (max == green) hue = ((blue - red) / delta) + 2f;
            else hue = ((red - green) / delta) + 4f;
            hue /= 6f;
            // Java's % keeps the sign, so a red-dominant color with blue above green yields a
            // negative hue that is shifted into range here.
            if (hue < 0f) hue += 1f;
        }
        // Black gets saturation 0 instead of dividing by zero.
        float saturation = max <= 0.0001f ? 0f : delta / max;
        return new float[]{hue, saturation, max};
    }
}
