/*
 * Edits a resource-identifier string in an inline single-line text field, next to a preview button
 * that plays the stored sound through `CustomSoundManager`. Clicking the field opens editing with
 * the whole stored value selected, so typing replaces it. `buffer`, `cursor` and `selectionAnchor`
 * hold the edit state, and an anchor of -1 means no selection. Enter lowercases and trims the text
 * and stores it only if `Identifier.tryParse` accepts it; otherwise the red `invalid` state stays
 * on and editing continues.
 */
package never.metki.metki.client.config.widget;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.CustomSoundManager;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

import org.lwjgl.glfw.GLFW;

public final class SoundIdWidget extends ConfigWidget {
    private static final int PREVIEW_WIDTH = 22, MAX_LENGTH = 96;
    private final Function<MetkiConfig, String> getter;
    private final BiConsumer<MetkiConfig, String> setter;
    private final String defaultValue;
    private boolean editing;
    private boolean invalid;
    private String buffer = "";
    /**
     * Caret position as an index into `buffer`, from 0 to `buffer.length()`.
     */
    private int cursor;
    /**
     * The selection runs between this index and `cursor`, in either order. -1 means no selection.
     */
    private int selectionAnchor = -1;

    public SoundIdWidget(MetkiConfigScreen screen, String labelKey, Function<MetkiConfig, String> getter,
                         BiConsumer<MetkiConfig, String> setter, String defaultValue) {
        super(screen, labelKey, -1, null);
        this.getter = getter;
        this.setter = setter;
        this.defaultValue = defaultValue;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, ScreenLayout layout, MetkiConfig config, int y, int scrollOffset,
                       int mouseX, int mouseY, boolean isHovered, boolean isDragging) {
        int rx = layout.rx(), rw = layout.rw(), rh = layout.rh(), wx = layout.wx(), ww = layout.ww(), wh = layout.wh();
        boolean rowHover = isHovered && mouseX >= rx && mouseX <= rx + rw && mouseY + scrollOffset >= y
                && mouseY + scrollOffset <= y + rh;
        String label = MetkiConfigScreen.translateKey(labelKey, screen.getWorkingLanguage());
        screen.drawOptionRow(graphics, rx, y, rw, rh, label, rowHover, isChild, icon);
        // The field takes the widget width minus the preview button and a 3-pixel gap, but never
        // less than 36. Example: a width of 150 gives 125.
        int fieldWidth = Math.max(36, ww - PREVIEW_WIDTH - 3);
        boolean fieldHover = rowHover && mouseX >= wx && mouseX <= wx + fieldWidth;
        boolean previewHover = rowHover && mouseX >= wx + fieldWidth + 3 && mouseX <= wx + ww;
        if (editing) drawInput(graphics, wx, y + 2, fieldWidth, wh);
        else {
            String value = getter.apply(config);
            // Text is shortened with "..." only when it would come within 10 pixels of the edge,
            // and it is cut 20 pixels short to leave room for the dots.
            String visible = net.minecraft.client.Minecraft.getInstance().font.width(value) <= fieldWidth - 10 ? value
                    : net.minecraft.client.Minecraft.getInstance().font.plainSubstrByWidth(value, fieldWidth - 20) + "...";
            screen.drawVanillaButton(graphics, wx, y + 2, fieldWidth, wh, visible, fieldHover, true);
        }
        screen.drawVanillaButton(graphics, wx + fieldWidth + 3, y + 2, PREVIEW_WIDTH, wh, ">", previewHover, true);
    }

    @Override
    public boolean click(int mouseX, int mouseY, int y, int scrollOffset, MetkiConfig config) {
        int wx = screen.getLayout().wx(), ww = screen.getLayout().ww(), wh = screen.getLayout().wh();
        int fieldWidth = Math.max(36, ww - PREVIEW_WIDTH - 3);
        // A click outside the widget's vertical band returns false without touching the edit
        // state.
        if (mouseY + scrollOffset < y + 2 || mouseY + scrollOffset > y + 2 + wh) return false;
        if (mouseX >= wx + fieldWidth + 3 && mouseX <= wx + ww) {
            // Preview plays the stored value, not the text still being edited.
            CustomSoundManager.playPreview(getter.apply(config));
            return true;
        }
        if (mouseX >= wx && mouseX <= wx + fieldWidth) {
            editing = true;
            invalid = false;
            buffer = getter.apply(config);
            cursor = buffer.length();
            // With the anchor at 0 and the cursor at the end, the whole value starts selected.
            selectionAnchor = 0;
            return true;
        }
        // A click in the row band but outside both controls abandons the edit without applying it.
        editing = false;
        selectionAnchor = -1;
        return false;
    }

    @Override public void drag(double mouseX, MetkiConfig config) {}
    private void apply(MetkiConfig config) {
        String value = buffer.trim().toLowerCase(java.util.Locale.ROOT);
        // The lowercased, trimmed value is stored only when it parses as an identifier; on failure
        // the field stays open and is marked invalid.
        if (net.minecraft.resources.Identifier.tryParse(value) == null) invalid = true;
        else { setter.accept(config, value); editing = false; invalid = false; selectionAnchor = -1; }
    }
    private void drawInput(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, 0xFF090909);
        graphics.outline(x, y, width, height, invalid ? 0xFFFF5555 : screen.themeAccentColor());
        var font = net.minecraft.client.Minecraft.getInstance().font;
        int innerWidth = Math.max(8, width - 12);
        // The drawn text is a window of `buffer` chosen so the caret always stays in view; the
        // selection highlight and caret are measured from `visibleStart`.
        int visibleStart = visibleStart(font, innerWidth);
        int visibleEnd = visibleEnd(font, visibleStart, innerWidth);
        String visible = buffer.substring(visibleStart, visibleEnd);
        int textY = y + (height - 8) / 2;
        if (hasSelection()) {
            // Clips the selection to the visible window, so only its on-screen part is
            // highlighted.
            int selectedStart = Math.max(selectionStart(), visibleStart);
            int selectedEnd = Math.min(selectionEnd(), visibleEnd);
            if (selectedStart < selectedEnd) {
                int selectionX = x + 6 + font.width(buffer.substring(visibleStart, selectedStart));
                int selectionWidth = font.width(buffer.substring(selectedStart, selectedEnd));
                graphics.fill(selectionX, textY - 1, selectionX + selectionWidth, textY + 9, 0xAA3355AA);
            }
        }
        graphics.text(font, visible, x + 6, textY, invalid ? 0xFFFF7777 : -1, true);
        if ((System.currentTimeMillis() / 450L) % 2L == 0L) graphics.fill(x + 6 + font.width(buffer.substring(visibleStart, cursor)), textY - 1,
                x + 6 + font.width(buffer.substring(visibleStart, cursor)) + 1, textY + 9, -1);
    }

    private int visibleStart(net.minecraft.client.gui.Font font, int maxWidth) {
        int start = 0;
        while (start < cursor && font.width(buffer.substring(start, cursor)) > maxWidth) start++;
        return start;
    }

    private int visibleEnd(net.minecraft.client.gui.Font font, int start, int maxWidth) {
        int end = cursor;
        while (end < buffer.length() && font.width(buffer.substring(start, end + 1)) <= maxWidth) end++;
        return end;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers, MetkiConfig config) {
        if (!editing) return false;
        boolean control = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        boolean shift = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
        // With an empty buffer, anchor and cursor are both 0, which counts as no selection.
        if (control && keyCode == GLFW.GLFW_KEY_A) { selectionAnchor = 0; cursor = buffer.length(); }
        else if (control && keyCode == GLFW.GLFW_KEY_C) copySelection();
        else if (control && keyCode == GLFW.GLFW_KEY_X) { copySelection(); if (deleteSelection()) invalid = false; }
        else if (control && keyCode == GLFW.GLFW_KEY_V) insertText(net.minecraft.client.Minecraft.getInstance().keyboardHandler.getClipboard());
        else if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) apply(config);
        else if (keyCode == GLFW.GLFW_KEY_ESCAPE) { editing = false; selectionAnchor = -1; }
        else if (keyCode == GLFW.GLFW_KEY_BACKSPACE) { if (!deleteSelection() && cursor > 0) { buffer = buffer.substring(0, cursor - 1) + buffer.substring(cursor); cursor--; } invalid = false; }
        else if (keyCode == GLFW.GLFW_KEY_DELETE) { if (!deleteSelection() && cursor < buffer.length()) buffer = buffer.substring(0, cursor) + buffer.substring(cursor + 1); invalid = false; }
        else if (keyCode == GLFW.GLFW_KEY_LEFT) moveCursor(Math.max(0, cursor - 1), shift);
        else if (keyCode == GLFW.GLFW_KEY_RIGHT) moveCursor(Math.min(buffer.length(), cursor + 1), shift);
        else if (keyCode == GLFW.GLFW_KEY_HOME) moveCursor(0, shift);
        else if (keyCode == GLFW.GLFW_KEY_END) moveCursor(buffer.length(), shift);
        // Every key counts as handled while editing.
        return true;
    }

    @Override
    public boolean charTyped(char character, int modifiers, MetkiConfig config) {
        if (!editing) return false;
        insertText(Character.toString(character));
        return true;
    }

    private void insertText(String text) {
        String filtered = filterInput(text);
        if (filtered.isEmpty()) return;
        // The selected text will be replaced, so its length is counted as free space. Example: a
        // full 96-character buffer with 10 selected leaves room for 10.
        int selectedLength = hasSelection() ? selectionEnd() - selectionStart() : 0;
        int available = MAX_LENGTH - (buffer.length() - selectedLength);
        if (available <= 0) return;
        // Pasted text longer than the free space is truncated rather than rejected.
        if (filtered.length() > available) filtered = filtered.substring(0, available);
        deleteSelection();
        buffer = buffer.substring(0, cursor) + filtered + buffer.substring(cursor);
        cursor += filtered.length();
        selectionAnchor = -1;
        invalid = false;
    }

    private String filterInput(String text) {
        StringBuilder filtered = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char character = Character.toLowerCase(text.charAt(i));
            // Keeps only lowercase letters, digits and the characters `_-.:/`; uppercase is folded
            // to lowercase and everything else is dropped.
            if ((character >= 'a' && character <= 'z') || (character >= '0' && character <= '9') || "_-.:/".indexOf(character) >= 0) filtered.append(character);
        }
        return filtered.toString();
    }

    private void copySelection() {
        if (hasSelection()) net.minecraft.client.Minecraft.getInstance().keyboardHandler.setClipboard(buffer.substring(selectionStart(), selectionEnd()));
    }

    private boolean deleteSelection() {
        if (!hasSelection()) return false;
        int start = selectionStart(), end = selectionEnd();
        buffer = buffer.substring(0, start) + buffer.substring(end);
        // After deletion the caret moves to where the selection began.
        cursor = start;
        selectionAnchor = -1;
        return true;
    }

    private void moveCursor(int position, boolean selecting) {
        // The anchor is set from the old cursor only when none exists, so repeated Shift moves
        // keep the original starting point.
        if (selecting) { if (selectionAnchor < 0) selectionAnchor = cursor; }
        else selectionAnchor = -1;
        cursor = position;
    }

    /**
     * An anchor equal to the cursor means a collapsed selection, which is treated as none.
     */
    private boolean hasSelection() { return selectionAnchor >= 0 && selectionAnchor != cursor; }
    private int selectionStart() { return Math.min(selectionAnchor, cursor); }
    private int selectionEnd() { return Math.max(selectionAnchor, cursor); }
    /**
     * Resetting also closes the editor and clears the error and selection state.
     */
    @Override public void reset(MetkiConfig config) { setter.accept(config, defaultValue); editing = false; invalid = false; selectionAnchor = -1; }
    @Override public String valueText(MetkiConfig config) { return getter.apply(config); }
    @Override public String defaultValueText(MetkiConfig config) { return defaultValue; }
}
