/*
 * Draws the config screen's vanilla-style buttons, tab buttons, sliders, option rows and hierarchy
 * lines onto a GuiGraphicsExtractor, reading theme colors, the working language and key
 * translation from the owning MetkiConfigScreen on every call. Each button variant first blits a
 * vanilla widget sprite, then tintButton lays the theme button color over it, then shared content
 * code centers an optional shadowed icon, an optional on/off bar and the text in the rectangle,
 * shrinking the text when it does not fit. Option rows instead fill translucent theme-colored
 * backgrounds and cut long labels with an ellipsis. The helper keeps no drawing state besides its
 * screen reference, so the draw calls can come in any order.
 */
package never.metki.metki.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * Rendering primitives for {@link MetkiConfigScreen}. Every draw method
 * takes a {@link GuiGraphicsExtractor} and the relevant coordinates explicitly.
 */
class ConfigRenderHelper {

    /**
     * Source of theme colors and the working language; it is read on every draw, so a theme or
     * language change shows on the next frame.
     */
    private final MetkiConfigScreen screen;

    ConfigRenderHelper(MetkiConfigScreen screen) {
        this.screen = screen;
    }

    /**
     * Looks the client font up on each call instead of caching it.
     */
    private Font font() {
        return Minecraft.getInstance().font;
    }

    /**
     * Defaults to a 12 px icon in opaque white, which leaves the texture's own colors unchanged.
     */
    void blitIcon(GuiGraphicsExtractor g, Identifier icon, int x, int y) {
        blitIcon(g, icon, x, y, 12);
    }

    void blitIcon(GuiGraphicsExtractor g, Identifier icon, int x, int y, int size) {
        blitIcon(g, icon, x, y, size, 0xFFFFFFFF);
    }

    /**
     * Paths containing "info" are treated as 9×9 textures and all others as 12×12; the whole
     * texture is scaled into a size×size square and multiplied by color, which the content code
     * uses with opaque black to draw a drop shadow.
     */
    private void blitIcon(GuiGraphicsExtractor g, Identifier icon, int x, int y, int size, int color) {
        int textureSize = icon.getPath().contains("info") ? 9 : 12;
        g.blit(RenderPipelines.GUI_TEXTURED, icon, x, y, 0, 0, size, size, textureSize, textureSize, textureSize, textureSize, color);
    }

    void drawVanillaButton(GuiGraphicsExtractor g, int x, int y, int w, int h, String text, boolean hovered, boolean enabled) {
        drawVanillaButton(g, x, y, w, h, text, hovered, enabled, false, null);
    }

    void drawVanillaButton(GuiGraphicsExtractor g, int x, int y, int w, int h, String text, boolean hovered, boolean enabled,
            Identifier icon) {
        drawVanillaButton(g, x, y, w, h, text, hovered, enabled, false, icon);
    }

    void drawVanillaButton(GuiGraphicsExtractor g, int x, int y, int w, int h, String text, boolean hovered, boolean enabled,
            boolean pressed, Identifier icon) {
        // Disabled wins over hover and press, and a pressed button reuses the highlighted sprite.
        Identifier sprite = !enabled ? BUTTON_DISABLED_SPRITE : ((hovered || pressed) ? BUTTON_HIGHLIGHTED_SPRITE : BUTTON_SPRITE);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, w, h);
        // The tint is lighter (alpha 38 instead of 52) over the highlighted sprite.
        tintButton(g, x, y, w, h, (hovered || pressed) ? 38 : 52);
        drawVanillaButtonContent(g, x, y, w, h, text, hovered, enabled, pressed, icon);
    }

    /**
     * The text argument is treated as a translation key in the screen's working language; icon,
     * on/off bar and text are laid out as one group centered horizontally in the button.
     */
    private void drawVanillaButtonContent(GuiGraphicsExtractor g, int x, int y, int w, int h, String text, boolean hovered, boolean enabled,
            boolean pressed, Identifier icon) {
        Font font = font();
        String translatedText = MetkiConfigScreen.translateKey(text, screen.getWorkingLanguage());
        // Pressed, or hovered while enabled, uses the theme accent; enabled otherwise is light
        // grey; disabled is a darker grey whatever the hover state.
        int textColor = pressed ? screen.themeAccentColor() : (enabled ? (hovered ? screen.themeAccentColor() : 0xFFE0E0E0) : 0xFFA0A0A0);
        // The §7 and §8 formatting codes and the lock glyph are removed only for the on/off
        // comparison below; the measured and drawn text is still translatedText.
        String cleanText = translatedText.replace("§7", "").replace("§8", "").replace("🔒", "").trim();

        String onText = MetkiConfigScreen.translateKey("metki.config.button.on", screen.getWorkingLanguage());
        String offText = MetkiConfigScreen.translateKey("metki.config.button.off", screen.getWorkingLanguage());
        // A label counts as on or off if it matches, ignoring case, the translated on/off words or
        // one of the fixed literal alternatives; only then is the colored bar drawn, green for on
        // and red for off.
        boolean isOn = cleanText.equalsIgnoreCase(onText) || cleanText.equalsIgnoreCase("ВКЛ")
                || cleanText.equalsIgnoreCase("on") || cleanText.equalsIgnoreCase("увімк");
        boolean isOff = cleanText.equalsIgnoreCase(offText) || cleanText.equalsIgnoreCase("ВЫКЛ")
                || cleanText.equalsIgnoreCase("off") || cleanText.equalsIgnoreCase("вимк");
        boolean drawDash = isOn || isOff;
        int dashColor = drawDash ? (isOn ? 0xFF55FF55 : 0xFFFF5555) : 0;

        int textW = font.width(translatedText);
        // Reserves 4 px for the bar and the icon width plus a 4 px gap; the next line also keeps 6
        // px of padding.
        int nonTextW = (drawDash ? 4 : 0) + (icon != null ? (icon.getPath().contains("info") ? 9 : 14) + 4 : 0);
        int availableTextW = w - 6 - nonTextW;

        float scale = 1.0f;
        // Example: w = 100 with a bar and no icon leaves 100 - 6 - 4 = 90 px, so a 120 px label
        // gets scale 0.75. Text that fits, or a button too narrow to leave any room, keeps scale
        // 1.
        if (textW > availableTextW && availableTextW > 0) {
            scale = (float) availableTextW / textW;
        }

        // Uses the scaled text width; continuing the example, 90 + 4 = 94, so startX = x + 3.
        int contentW = (int) (textW * scale) + (drawDash ? 4 : 0);
        if (icon != null) {
            int iconSize = icon.getPath().contains("info") ? 9 : 14;
            contentW += iconSize + 4;
        }

        int startX = x + (w - contentW) / 2;
        if (icon != null) {
            int iconSize = icon.getPath().contains("info") ? 9 : 14;
            // A black copy one pixel to the right is drawn first as a shadow, then the normal icon
            // on top of it.
            blitIcon(g, icon, startX + 1, y + (h - iconSize) / 2, iconSize, 0xFF000000);
            blitIcon(g, icon, startX, y + (h - iconSize) / 2, iconSize);
            startX += iconSize + 4;
        }

        // Centers the text as if it were 8 px tall.
        int textY = y + (h - 8) / 2;
        // Сдвигаем текст чуть ниже при нажатии — эффект "вжатия" кнопки
        if (pressed) textY += 1;

        if (drawDash) {
            int barX = startX;
            // The 7 px bar is centered vertically on its own, apart from the text.
            int barY = y + (h - 7) / 2;
            int barW = 2;
            int barH = 7;
            // Мягкая тёмная тень
            g.fill(barX + 1, barY + 1, barX + barW + 1, barY + barH + 1, 0x44000000);
            // Градиент по вертикали для объёма
            int stepH = (barH + 3) / 4;
            int[] gradientColors = isOn
                    ? new int[]{0xFF66CC66, 0xFF55BB55, 0xFF44AA44, 0xFF339933}
                    : new int[]{0xFFCC6666, 0xFFBB5555, 0xFFAA4444, 0xFF993333};
            // Four bands of height (7 + 3) / 4 = 2 start at barY, +2, +4 and +6; Math.min clips
            // the last band to 1 px so the bar stays 7 px tall.
            for (int step = 0; step < 4; step++) {
                int stepY = barY + step * stepH;
                int stepEnd = Math.min(barY + barH, stepY + stepH);
                g.fill(barX, stepY, barX + barW, stepEnd, gradientColors[step]);
            }
            // The bar and its gap take 5 px before the text starts.
            startX += 5;
        }

        // Scaled text goes through a pushed pose matrix; the y offset (1 - scale) * 4 keeps the
        // shrunk 8 px line centered, for example 1 px at scale 0.75. The push and pop must stay
        // paired or later draws would be scaled too.
        if (scale < 1.0f) {
            g.pose().pushMatrix();
            g.pose().translate(startX, textY + (1.0f - scale) * 4);
            g.pose().scale(scale, scale);
            g.text(font, translatedText, 0, 0, textColor, true);
            g.pose().popMatrix();
        } else {
            g.text(font, translatedText, startX, textY, textColor, true);
        }
    }

    /**
     * A selected tab ignores hover and is drawn like the selected option row; other tabs are
     * ordinary enabled buttons.
     */
    void drawTabButton(GuiGraphicsExtractor g, int x, int y, int w, int h, String text, boolean hovered, boolean selected,
            Identifier icon) {
        if (selected) {
            drawSelectedButton(g, x, y, w, h, text, icon);
        } else {
            drawVanillaButton(g, x, y, w, h, text, hovered, true, false, icon);
        }
    }

    /**
     * Marks the current selection with the disabled sprite under a heavier alpha 70 tint and grey
     * disabled-style text.
     */
    void drawSelectedButton(GuiGraphicsExtractor g, int x, int y, int w, int h, String text, Identifier icon) {
        g.blitSprite(RenderPipelines.GUI_TEXTURED, BUTTON_DISABLED_SPRITE, x, y, w, h);
        tintButton(g, x, y, w, h, 70);
        drawVanillaButtonContent(g, x, y, w, h, text, false, false, false, icon);
    }

    /**
     * Child rows indent the label to 22 px instead of 8; a label wider than w minus that indent
     * and 110 px is cut to 8 px less and given "...", e.g. w = 300 top-level allows 182 px and
     * cuts to 174 px.
     */
    void drawSelectedOptionRow(GuiGraphicsExtractor g, int x, int y, int w, int h, String label, boolean isChild) {
        g.blitSprite(RenderPipelines.GUI_TEXTURED, BUTTON_DISABLED_SPRITE, x, y, w, h);
        tintButton(g, x, y, w, h, 70);
        Font font = font();
        int textX = x + (isChild ? 22 : 8);
        int maxLabelWidth = w - (isChild ? 22 : 8) - 110;
        String visibleLabel = label;
        if (font.width(visibleLabel) > maxLabelWidth) {
            visibleLabel = font.plainSubstrByWidth(visibleLabel, maxLabelWidth - 8) + "...";
        }
        g.text(font, visibleLabel, textX, y + (h - 8) / 2, 0xFFA0A0A0, true);
    }

    /**
     * Handle x runs from x at progress 0 to x + w - 8 at progress 1, e.g. w = 150 and 0.5 give x +
     * 71. The label is centered as given, not translated or shortened.
     */
    void drawVanillaSlider(GuiGraphicsExtractor g, int x, int y, int w, int h, String label, double progress, boolean hovered) {
        g.blitSprite(RenderPipelines.GUI_TEXTURED, hovered ? SLIDER_HIGHLIGHTED_SPRITE : SLIDER_SPRITE, x, y, w, h);
        tintButton(g, x, y, w, h, hovered ? 30 : 44);
        int handleW = 8;
        int handleX = x + (int) ((w - handleW) * progress);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, hovered ? SLIDER_HANDLE_HIGHLIGHTED_SPRITE : SLIDER_HANDLE_SPRITE, handleX, y, handleW, h);
        int tw = font().width(label);
        g.text(font(), label, x + (w - tw) / 2, y + (h - 8) / 2, 0xFFE0E0E0, true);
    }

    /**
     * Two leading spaces in the label mark a child row and are stripped before drawing; a null
     * label is taken as a top-level row.
     */
    void drawOptionRow(GuiGraphicsExtractor g, int rx, int ry, int rw, int rh, String label, boolean rowHovered) {
        boolean isChild = (label != null && label.startsWith("  "));
        String cleanLabel = isChild ? label.substring(2) : label;
        drawOptionRow(g, rx, ry, rw, rh, cleanLabel, rowHovered, isChild, null);
    }

    void drawOptionRow(GuiGraphicsExtractor g, int rx, int ry, int rw, int rh, String label, boolean rowHovered, Identifier icon) {
        boolean isChild = (label != null && label.startsWith("  "));
        String cleanLabel = isChild ? label.substring(2) : label;
        drawOptionRow(g, rx, ry, rw, rh, cleanLabel, rowHovered, isChild, icon);
    }

    /**
     * Child rows start their background 14 px in, leaving room for the drawHierarchyBranch lines
     * between rx + 8 and rx + 17. Hovering raises background alpha from 104 to 164 and border
     * alpha from 105 to 190.
     */
    void drawOptionRow(GuiGraphicsExtractor g, int rx, int ry, int rw, int rh, String label, boolean rowHovered, boolean isChild,
            Identifier icon) {
        Font font = font();
        int bg = MetkiConfigScreen.withAlpha(screen.themePanelColor(), rowHovered ? 164 : 104);
        int rowX = rx + (isChild ? 14 : 0);

        g.fill(rowX, ry, rx + rw, ry + rh, bg);
        // A one-pixel theme-colored top edge and a dark one-pixel bottom edge frame the row.
        g.fill(rowX, ry, rx + rw, ry + 1, MetkiConfigScreen.withAlpha(screen.themeBorderColor(), rowHovered ? 190 : 105));
        g.fill(rowX, ry + rh - 1, rx + rw, ry + rh, 0x66000000);

        if (rowHovered) {
            // Акцентная полоса у левого края
            g.fill(rowX, ry + 2, rowX + 2, ry + rh - 2, screen.themeAccentColor());
        }

        String cleanLabel = label;
        // The label budget also shrinks by the icon and its gap; e.g. rw = 300, top-level, 14 px
        // icon gives 300 - 8 - 110 - 18 = 164 px.
        int maxLabelWidth = rw - (isChild ? 22 : 8) - 110;
        if (icon != null) {
            int iconSize = icon.getPath().contains("info") ? 9 : 14;
            maxLabelWidth -= iconSize + 4;
        }
        if (font.width(cleanLabel) > maxLabelWidth) {
            cleanLabel = font.plainSubstrByWidth(cleanLabel, maxLabelWidth - 8) + "...";
        }

        int textX = rx + (isChild ? 22 : 8);

        if (icon != null) {
            int iconSize = icon.getPath().contains("info") ? 9 : 14;
            blitIcon(g, icon, textX + 1, ry + (rh - iconSize) / 2, iconSize, 0xFF000000);
            blitIcon(g, icon, textX, ry + (rh - iconSize) / 2, iconSize);
            textX += iconSize + 4;
        }

        int textColor = rowHovered ? 0xFFFFFFFF : 0xFFE2E2E2;
        g.text(font, cleanLabel, textX, ry + (rh - 8) / 2, textColor, true);
    }

    /**
     * Нарисовать ветку-иерархию для дочерней строки: вертикальная L-образная линия
     * от родительской строки к ребёнку.
     */
    void drawHierarchyBranch(GuiGraphicsExtractor g, int rx, int parentY, int childY, int rowHeight, boolean lastChild) {
        // The vertical line at rx + 8 starts 2 px above the parent row's bottom; for the last
        // child it stops at the child's center, for the others it runs to the child's bottom so
        // the line continues past them. The connector reaches rx + 17, just past where child row
        // backgrounds start at rx + 14.
        int lineX = rx + 8;
        int childCenterY = childY + rowHeight / 2;
        // Вертикальная линия: от низа родителя до центра последнего ребёнка или до низа остальных
        int startY = parentY + rowHeight - 2;
        int endY = lastChild ? childCenterY : (childY + rowHeight);
        int branchColor = MetkiConfigScreen.withAlpha(screen.themeBorderColor(), 230);
        g.fill(lineX, startY, lineX + 1, endY, branchColor);
        // Горизонтальная линия-соединитель
        g.fill(lineX, childCenterY, rx + 17, childCenterY + 1, branchColor);
    }

    /**
     * Skips tinting when the theme button color's RGB is pure white, whatever its alpha; otherwise
     * fills inside a 1 px inset so the sprite's outline stays visible, passing the given alpha to
     * withAlpha.
     */
    private void tintButton(GuiGraphicsExtractor g, int x, int y, int w, int h, int alpha) {
        int color = screen.themeButtonColor();
        if ((color & 0x00FFFFFF) == 0x00FFFFFF) return;
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, MetkiConfigScreen.withAlpha(color, alpha));
    }

    /**
     * Vanilla GUI sprite ids in the default namespace, shared by all the draw methods.
     */
    private static final Identifier BUTTON_SPRITE = Identifier.withDefaultNamespace("widget/button");
    private static final Identifier BUTTON_HIGHLIGHTED_SPRITE = Identifier.withDefaultNamespace("widget/button_highlighted");
    private static final Identifier BUTTON_DISABLED_SPRITE = Identifier.withDefaultNamespace("widget/button_disabled");
    private static final Identifier SLIDER_SPRITE = Identifier.withDefaultNamespace("widget/slider");
    private static final Identifier SLIDER_HIGHLIGHTED_SPRITE = Identifier.withDefaultNamespace("widget/slider_highlighted");
    private static final Identifier SLIDER_HANDLE_SPRITE = Identifier.withDefaultNamespace("widget/slider_handle");
    private static final Identifier SLIDER_HANDLE_HIGHLIGHTED_SPRITE = Identifier.withDefaultNamespace("widget/slider_handle_highlighted");
}
