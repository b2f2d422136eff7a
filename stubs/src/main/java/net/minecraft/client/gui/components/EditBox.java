// Stand-in for Minecraft's EditBox (not the real game): a one-line text field with a cursor, typing, deleting and a responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox implements GuiEventListener, Renderable {
    private final Font font;
    private int x;
    private int y;
    private int width;
    private int height;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean focused;
    private boolean canLoseFocus = true;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value.substring(0, maxLength));
        }
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        if (responder != null) {
            responder.accept(value);
        }
    }

    public String getValue() {
        return value;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * This is ignored because the stub has no uneditable state; in the game this colour is used
     * when the box is not editable.
     */
    public void setTextColorUneditable(int color) {
    }

    public void setCanLoseFocus(boolean canLoseFocus) {
        this.canLoseFocus = canLoseFocus;
    }

    @Override
    public void setFocused(boolean focused) {
        if (canLoseFocus || focused) {
            this.focused = focused;
        }
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        boolean over = isMouseOver(event.x(), event.y());
        setFocused(over);
        if (over) {
            // The cursor comes from a fixed Font.CHAR_WIDTH per character, while the game measures
            // the real glyph widths of the text. For example, a click 24 pixels right of a
            // bordered box's left edge gives (24 - 4) / CHAR_WIDTH.
            cursor = Math.min(value.length(), Math.max(0, (int) ((event.x() - x - (bordered ? 4 : 0)) / Font.CHAR_WIDTH)));
        }
        return over;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!focused || Character.isISOControl(event.codepoint()) || event.codepoint() == '§') {
            return false;
        }
        insertText(new String(Character.toChars(event.codepoint())));
        return true;
    }

    public void insertText(String text) {
        String inserted = value.substring(0, cursor) + text + value.substring(cursor);
        // Text that does not fit is rejected whole, while the game inserts as much of it as fits
        // within maxLength.
        if (inserted.length() > maxLength) {
            return;
        }
        int newCursor = cursor + text.length();
        setValue(inserted);
        cursor = newCursor;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!focused) {
            return false;
        }
        // Only Backspace, Delete, the arrow keys, Home and End are handled, with no text
        // selection, no Ctrl shortcuts and no clipboard, all of which the game supports.
        switch (event.key()) {
            case 259 -> {
                if (cursor > 0) {
                    int newCursor = cursor - 1;
                    setValue(value.substring(0, cursor - 1) + value.substring(cursor));
                    cursor = newCursor;
                }
            }
            case 261 -> {
                if (cursor < value.length()) {
                    int keep = cursor;
                    setValue(value.substring(0, cursor) + value.substring(cursor + 1));
                    cursor = keep;
                }
            }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int textX = bordered ? x + 4 : x;
        int textY = bordered ? y + (height - 8) / 2 : y;
        if (bordered) {
            graphics.fill(x, y, x + width, y + height, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        }
        if (value.isEmpty() && hint != null && !focused) {
            graphics.text(font, hint, textX, textY, 0xFF808080, true);
        } else {
            // The whole value is drawn with no scrolling, cursor or selection highlight, unlike
            // the game's text field.
            graphics.text(font, value, textX, textY, textColor, true);
        }
    }
}
