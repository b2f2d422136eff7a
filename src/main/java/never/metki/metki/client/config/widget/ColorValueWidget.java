/*
 * Edits an RGB colour in a config row. The swatch opens the screen's colour palette; the field
 * shows the hex value and becomes a text input when clicked. Edit state lives in the widget:
 * charTyped fills buffer, Enter commits through apply, Escape cancels, and a click outside the
 * widget leaves edit mode without committing. Values typed in are stored with alpha forced to
 * 0xff.
 */
package never.metki.metki.client.config.widget;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

import org.lwjgl.glfw.GLFW;

public final class ColorValueWidget extends ConfigWidget {
  private final Function<MetkiConfig, Integer> getter;
  private final BiConsumer<MetkiConfig, Integer> setter;
  private final int defaultValue;
  /**
   * editing switches the field to drawInput. invalid marks a rejected commit and turns the border
   * and text red until the next edit.
   */
  private boolean editing, invalid;
  private String buffer = "";

  public ColorValueWidget(MetkiConfigScreen screen, String labelKey,
      Function<MetkiConfig, Integer> getter, BiConsumer<MetkiConfig, Integer> setter,
      int defaultValue) {
    super(screen, labelKey, -1, null);
    this.getter = getter;
    this.setter = setter;
    this.defaultValue = defaultValue;
  }

  @Override
  public void render(GuiGraphicsExtractor g, ScreenLayout layout, MetkiConfig cfg, int y, int scrollOffset, int mx,
      int my, boolean isHovered, boolean isDragging) {
    int rx = layout.rx(), rw = layout.rw(), rh = layout.rh(), wx = layout.wx(), ww = layout.ww(), wh = layout.wh();
    boolean rowHover = isHovered && mx >= rx && mx <= rx + rw && my + scrollOffset >= y
        && my + scrollOffset <= y + rh;
    String label = MetkiConfigScreen.translateKey(labelKey, screen.getWorkingLanguage());
    screen.drawOptionRow(g, rx, y, rw, rh, label, rowHover, isChild, icon);

    // The swatch is at least 12 px. With wh 20 it is 16 px, 4 px below the row top, inside a 1 px
    // border.
    int swatchSize = Math.max(12, wh - 4);
    int swatchX = wx + 3;
    int swatchY = y + 4;
    g.fill(swatchX - 1, swatchY - 1, swatchX + swatchSize + 1, swatchY + swatchSize + 1,
        screen.themeBorderColor());
    // Drawn opaque whatever alpha the stored value has.
    g.fill(swatchX, swatchY, swatchX + swatchSize, swatchY + swatchSize,
        0xff000000 | (getter.apply(cfg) & 0x00ffffff));

    // The field takes the rest of the widget column. With wx 668 and ww 126: swatchX 671, fieldX
    // 692, fieldWidth 102.
    int fieldX = swatchX + swatchSize + 5;
    int fieldWidth = wx + ww - fieldX;
    boolean fieldHover = rowHover && mx >= fieldX && mx <= fieldX + fieldWidth;
    if (editing)
      drawInput(g, fieldX, y + 2, fieldWidth, wh);
    else
      screen.drawVanillaButton(g, fieldX, y + 2, fieldWidth, wh, format(getter.apply(cfg)), fieldHover, true);
  }

  @Override
  public boolean click(int mx, int my, int y, int scrollOffset, MetkiConfig cfg) {
    // Recomputes render's geometry, so any change to the swatch or field sizes must be made in
    // both places.
    int wx = screen.getLayout().wx(), ww = screen.getLayout().ww(), wh = screen.getLayout().wh();
    int swatchSize = Math.max(12, wh - 4);
    int swatchX = wx + 3;
    int fieldX = swatchX + swatchSize + 5;
    int fieldWidth = wx + ww - fieldX;
    // A click outside the widget leaves edit mode and drops the typed text; the next field click
    // reloads buffer.
    if (mx < wx || mx > wx + ww || my + scrollOffset < y + 2 || my + scrollOffset > y + 2 + wh) {
      editing = false;
      return false;
    }
    // Everything from the widget's left edge to the swatch's right edge counts as the swatch,
    // including the 3 px lead.
    if (mx <= swatchX + swatchSize) {
      editing = false;
      screen.openColorPalette(labelKey, getter, setter);
      return true;
    }
    // The 5 px gap between swatch and field returns false and leaves the edit state as it was.
    if (mx >= fieldX && mx <= fieldX + fieldWidth) {
      editing = true;
      invalid = false;
      buffer = format(getter.apply(cfg));
      return true;
    }
    return false;
  }

  private void apply(MetkiConfig cfg) {
    // A leading '#' is optional, but exactly six digits are required. "#FFF" or seven bare digits
    // mark the field invalid and keep it open. Six hex digits always fit in an int, and the parse
    // error is caught for other bad input.
    String value = buffer.startsWith("#") ? buffer.substring(1) : buffer;
    if (value.length() != 6) {
      invalid = true;
      return;
    }
    try {
      setter.accept(cfg, 0xff000000 | Integer.parseInt(value, 16));
      editing = false;
      invalid = false;
    } catch (NumberFormatException e) {
      invalid = true;
    }
  }

  private void drawInput(GuiGraphicsExtractor g, int x, int y, int w, int h) {
    int border = invalid ? 0xffff5555 : screen.themeAccentColor();
    g.fill(x, y, x + w, y + h, 0xff090909);
    g.outline(x, y, w, h, border);
    Font font = Minecraft.getInstance().font;
    // Clips the text to the field width less padding, keeping at least 8 px.
    String display = font.plainSubstrByWidth(buffer, Math.max(8, w - 12));
    int textY = y + (h - 8) / 2;
    g.text(font, display, x + 6, textY, invalid ? 0xffff7777 : 0xffffffff, true);
    // The cursor is drawn during alternate 450 ms periods, so it blinks.
    if ((System.currentTimeMillis() / 450) % 2 == 0) {
      int cx = x + 7 + font.width(display);
      g.fill(cx, textY - 1, cx + 1, textY + 9, 0xffffffff);
    }
  }

  private static String format(int color) {
    return String.format("#%06X", color & 0x00ffffff);
  }

  @Override
  public boolean keyPressed(int key, int scan, int mods, MetkiConfig cfg) {
    // Returns true for every key while editing, unhandled keys included.
    if (!editing)
      return false;
    if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER)
      apply(cfg);
    else if (key == GLFW.GLFW_KEY_ESCAPE) {
      editing = false;
      invalid = false;
    } else if (key == GLFW.GLFW_KEY_BACKSPACE && !buffer.isEmpty()) {
      buffer = buffer.substring(0, buffer.length() - 1);
      invalid = false;
    }
    return true;
  }

  @Override
  public boolean charTyped(char c, int mods, MetkiConfig cfg) {
    if (!editing)
      return false;
    // Seven characters allows '#' plus six digits; further input is swallowed.
    if (buffer.length() >= 7)
      return true;
    // '#' is accepted only as the first character. Lowercase digits are stored uppercase, so "ff"
    // becomes "FF".
    if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F') || (c == '#' && buffer.isEmpty())) {
      buffer += Character.toUpperCase(c);
      invalid = false;
    }
    return true;
  }

  @Override
  public void drag(double mx, MetkiConfig cfg) {
  }

  @Override
  public void reset(MetkiConfig cfg) {
    // Writes defaultValue as given, without forcing alpha, and leaves edit mode.
    setter.accept(cfg, defaultValue);
    editing = false;
    invalid = false;
  }

  @Override
  public String valueText(MetkiConfig cfg) {
    return format(getter.apply(cfg));
  }

  @Override
  public String defaultValueText(MetkiConfig cfg) {
    return format(defaultValue);
  }
}
