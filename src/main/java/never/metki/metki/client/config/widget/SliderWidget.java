/*
 * Edits a numeric config value between `min` and `max`, either by dragging a slider or by typing
 * into an inline text field. The field opens from a small marker that appears on hover. `render`
 * eases the drawn fill toward the stored value each frame, and `click` and `drag` write through
 * `setter` as the mouse moves. While `editing` is set, `keyPressed` and `charTyped` fill
 * `editBuffer`, and Enter parses it back into config units through `displayFactor`. The owning
 * screen learns which slider is being dragged through `activeDraggingSlider`.
 */
package never.metki.metki.client.config.widget;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

import org.lwjgl.glfw.GLFW;

public class SliderWidget extends ConfigWidget {
    private static final int INPUT_MARKER_WIDTH = 13;
    private static final int INPUT_MARKER_HEIGHT = 9;
    private static final int MAX_INPUT_LENGTH = 12;
    /**
     * Matches an optional sign, then digits with an optional fraction or a fraction that starts
     * with the separator, at the start of formatted text. For "45.5%" it matches "45.5", which
     * leaves "%" as the suffix.
     */
    private static final java.util.regex.Pattern LEADING_NUMBER =
            java.util.regex.Pattern.compile("^[+-]?(?:\\d+(?:[.,]\\d*)?|[.,]\\d+)");
    private final double min, max;
    private final Function<MetkiConfig, Double> getter;
    private final BiConsumer<MetkiConfig, Double> setter;
    private final Function<Double, String> formatter;
    private final double defaultValue;
    private boolean editing;
    private boolean invalidInput;
    private String editBuffer = "";
    /**
     * A value of -1 means nothing has been drawn yet, so the first render snaps straight to the
     * target instead of animating up from zero.
     */
    private double displayedProgress = -1;
    /**
     * Holds zero until the first frame, which then assumes about 60 fps (0.016 s).
     */
    private long lastRenderNanos;

    public SliderWidget(MetkiConfigScreen screen, String labelKey, int sliderId, double min, double max, Function<MetkiConfig, Double> getter, BiConsumer<MetkiConfig, Double> setter, Function<Double, String> formatter, double defaultValue) {
        super(screen, labelKey, sliderId, null);
        this.min = min; this.max = max; this.getter = getter; this.setter = setter; this.formatter = formatter; this.defaultValue = defaultValue;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, ScreenLayout layout, MetkiConfig cfg, int y, int scrollOffset, int mouseX, int mouseY, boolean isHovered, boolean isDragging) {
        int rx = layout.rx(), rw = layout.rw(), rh = layout.rh(), ww = layout.ww(), wx = layout.wx(), wh = layout.wh();
        // Mouse Y is shifted by the scroll offset so it can be compared with `y`, which is in
        // scrolled content coordinates.
        boolean rowHover = isHovered && mouseX >= rx && mouseX <= rx + rw && mouseY + scrollOffset >= y && mouseY + scrollOffset <= y + rh;
        boolean sliderHover = isHovered && mouseX >= wx && mouseX <= wx + ww && mouseY + scrollOffset >= y + 2 && mouseY + scrollOffset <= y + 2 + wh;
        String label = MetkiConfigScreen.translateKey(labelKey, screen.getWorkingLanguage());
        screen.drawOptionRow(graphics, rx, y, rw, rh, label, rowHover, isChild, icon);

        boolean enabled = isEnabled(cfg);
        double value = getter.apply(cfg);
        // Turns the stored value into a 0..1 fill; out-of-range values are clamped. Example: min
        // 0, max 10, value 2.5 gives 0.25.
        double targetProgress = Math.max(0, Math.min(1, (value - min) / (max - min)));
        long now = System.nanoTime();
        // The frame time is capped at 0.05 s, so after a stall the fill moves at most 70% of the
        // remaining gap instead of jumping.
        double elapsed = lastRenderNanos == 0 ? 0.016 : Math.min(0.05, (now - lastRenderNanos) / 1_000_000_000.0);
        lastRenderNanos = now;
        if (displayedProgress < 0) displayedProgress = targetProgress;
        // This is an exponential ease at rate 14 per second. At 0.016 s the factor is 0.224, so
        // the fill closes 22.4% of the gap; `Math.min` keeps it from overshooting.
        displayedProgress += (targetProgress - displayedProgress) * Math.min(1.0, elapsed * 14.0);
        if (editing) drawInlineInput(graphics, wx, y + 2, ww, wh, cfg);
        else screen.drawVanillaSlider(graphics, wx, y + 2, ww, wh, formatter.apply(value), displayedProgress, (isDragging || sliderHover) && enabled);
        if (sliderHover && enabled) {
            int markerX = wx + ww - INPUT_MARKER_WIDTH - 1;
            int markerY = inputMarkerY(y, wh);
            drawInputMarker(graphics, markerX, markerY);
        }
    }

    @Override
    public boolean click(int mouseX, int mouseY, int y, int scrollOffset, MetkiConfig cfg) {
        if (!isEnabled(cfg)) return false;
        int wx = screen.getLayout().wx(), ww = screen.getLayout().ww(), wh = screen.getLayout().wh();
        // The marker sits inside the slider bounds, so it is tested first; otherwise a click on it
        // would also start a drag.
        if (mouseX >= wx && mouseX <= wx + ww && mouseY + scrollOffset >= y + 2 && mouseY + scrollOffset <= y + 2 + wh) {
            int markerX = wx + ww - INPUT_MARKER_WIDTH - 1;
            int markerY = inputMarkerY(y, wh);
            if (mouseX >= markerX && mouseX <= markerX + INPUT_MARKER_WIDTH && mouseY + scrollOffset >= markerY && mouseY + scrollOffset <= markerY + INPUT_MARKER_HEIGHT) {
                beginEditing(cfg);
                // Clears any active drag so that later drag events do not move the value while the
                // text field is open.
                screen.activeDraggingSlider = -1;
                return true;
            }
            // Clicking the track leaves an unfinished edit without applying it.
            editing = false;
            updateFromMouse(mouseX, cfg);
            screen.activeDraggingSlider = sliderId;
            return true;
        }
        return false;
    }

    @Override
    public void drag(double mouseX, MetkiConfig cfg) {
        if (!isEnabled(cfg) || editing) return;
        updateFromMouse(mouseX, cfg);
    }

    private void updateFromMouse(double mouseX, MetkiConfig cfg) {
        int wx = screen.getLayout().wx(), ww = screen.getLayout().ww();
        // Maps the mouse position across the track to a value. Example: wx 100, ww 200, mouseX 150
        // gives progress 0.25, which is 2.5 for a 0..10 range.
        double progress = Math.max(0, Math.min(1, (mouseX - wx) / ww));
        setter.accept(cfg, min + progress * (max - min));
    }

    private void beginEditing(MetkiConfig cfg) {
        editing = true;
        invalidInput = false;
        editBuffer = formattedEditNumber(getter.apply(cfg));
    }

    private void applyEditing(MetkiConfig cfg) {
        try {
            // Accepts a comma as the decimal separator. An empty buffer or a lone sign fails to
            // parse, which sets `invalidInput` and keeps the field open.
            double displayValue = Double.parseDouble(editBuffer.replace(',', '.'));
            // Converts from display units back to stored units and clamps to the range. Example:
            // "50" under a percent formatter gives 0.5; "2.5" under a seconds formatter gives
            // 2500.
            setter.accept(cfg, Math.max(min, Math.min(max, displayValue / displayFactor())));
            editing = false;
            invalidInput = false;
        } catch (NumberFormatException ignored) {
            invalidInput = true;
        }
    }

    // Percentages are shown scaled by 100, large millisecond values as seconds.
    private double displayFactor() {
        String formattedMax = formatter.apply(max).trim();
        if (formattedMax.contains("%")) return 100.0;
        // Applies only when the formatted maximum is digits followed by "s", so a maximum of 5000
        // shown as "5s" is edited in seconds.
        if (max >= 1000.0 && formattedMax.matches("[\\d.,]+s")) return 0.001;
        return 1.0;
    }

    private static String formatNumber(double value) {
        // `stripTrailingZeros` plus `toPlainString` give "2.5" for 2.50 and "100" for 100.0, with
        // no exponent form.
        return java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private String formattedEditNumber(double value) {
        String formatted = formatter.apply(value).trim();
        java.util.regex.Matcher matcher = LEADING_NUMBER.matcher(formatted);
        // Prefers the number exactly as the formatter shows it, so the edit starts from the
        // displayed text; the scaled fallback is used only when no leading number is found.
        if (matcher.find()) return matcher.group().replace(',', '.');
        return formatNumber(value * displayFactor());
    }

    private String editSuffix(MetkiConfig cfg) {
        String formatted = formatter.apply(getter.apply(cfg)).trim();
        java.util.regex.Matcher matcher = LEADING_NUMBER.matcher(formatted);
        // Returns whatever follows the leading number, such as "%" or "s", or an empty string when
        // the formatted text has no leading number.
        return matcher.find() ? formatted.substring(matcher.end()) : "";
    }

    private void drawInlineInput(GuiGraphicsExtractor graphics, int x, int y, int width, int height, MetkiConfig cfg) {
        int border = invalidInput ? 0xFFFF5555 : -1;
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        graphics.outline(x, y, width, height, border);
        graphics.outline(x + 1, y + 1, width - 2, height - 2, 0xFF555555);
        net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.getInstance().font;
        String suffix = editSuffix(cfg);
        int suffixWidth = font.width(suffix);
        // Reserves room for padding and the suffix, with at least 8 pixels for the buffer; if the
        // buffer is too long, its trailing characters are cut off.
        String visible = font.plainSubstrByWidth(editBuffer, Math.max(8, width - 20 - suffixWidth));
        int textY = y + (height - 8) / 2;
        int textColor = invalidInput ? 0xFFFF7777 : -1;
        graphics.text(font, visible, x + 7, textY, textColor, true);
        int valueEndX = x + 7 + font.width(visible);
        if (!suffix.isEmpty()) graphics.text(font, suffix, valueEndX + 2, textY, invalidInput ? 0xFFFF7777 : 0xFFB8B8B8, false);
        // The caret always sits at the end of the visible text, because this field has no cursor
        // movement. It blinks with a 450 ms on/off period.
        if ((System.currentTimeMillis() / 450L) % 2 == 0L) {
            int caretX = valueEndX;
            graphics.fill(caretX, textY - 1, caretX + 1, textY + 9, textColor);
        }
    }

    private static void drawInputMarker(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x, y, x + INPUT_MARKER_WIDTH, y + INPUT_MARKER_HEIGHT, 0xFF000000);
        graphics.text(net.minecraft.client.Minecraft.getInstance().font, ">_", x + 1, y, 0xFFD6D6D6, false);
    }

    private static int inputMarkerY(int rowY, int sliderHeight) {
        // Places the marker 2 pixels above vertical centre but never above the row. Example:
        // slider height 20 gives (20 - 9) / 2 - 2 = 3, so the marker is at rowY + 3.
        return rowY + Math.max(0, (sliderHeight - INPUT_MARKER_HEIGHT) / 2 - 2);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers, MetkiConfig cfg) {
        if (!editing) return false;
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) applyEditing(cfg);
        else if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            editing = false;
            invalidInput = false;
        } else if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !editBuffer.isEmpty()) {
            editBuffer = editBuffer.substring(0, editBuffer.length() - 1);
            invalidInput = false;
        }
        // Every key counts as handled while editing, including keys that have no effect here.
        return true;
    }

    @Override
    public boolean charTyped(char character, int modifiers, MetkiConfig cfg) {
        if (!editing) return false;
        // Once the buffer reaches 12 characters, further characters are dropped and the field is
        // flagged red.
        if (editBuffer.length() >= MAX_INPUT_LENGTH) invalidInput = true;
        else {
            boolean digit = character >= '0' && character <= '9';
            boolean sign = (character == '-' || character == '+') && editBuffer.isEmpty();
            // Allows only one decimal separator, whether it is a dot or a comma. A sign is
            // accepted only as the first character, and any other character is silently ignored.
            boolean decimal = (character == '.' || character == ',') && !editBuffer.contains(".") && !editBuffer.contains(",");
            if (digit || sign || decimal) {
                editBuffer += character;
                invalidInput = false;
            }
        }
        return true;
    }

    /**
     * Resetting also closes the text field, so an unfinished edit cannot overwrite the default
     * later.
     */
    @Override public void reset(MetkiConfig cfg) { setter.accept(cfg, defaultValue); editing = false; }
    @Override public String valueText(MetkiConfig cfg) { return formatter.apply(getter.apply(cfg)); }
    @Override public String defaultValueText(MetkiConfig cfg) { return formatter.apply(defaultValue); }
}
