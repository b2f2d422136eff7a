/*
 * Shows an on/off row bound to one boolean of the config through a getter and setter pair. Each
 * render draws the labelled row, then an optional "+N" badge counting hidden advanced child
 * options with a hover hint, then a button with the translated on or off text. The button is
 * greyed and padlocked while the widget is disabled. A click inside the button flips the value
 * through the setter, reset writes the stored default, and the two text methods return the
 * translated on/off words.
 */
package never.metki.metki.client.config.widget;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

public class ToggleWidget extends ConfigWidget {
    /**
     * The getter is read on every render and click; the setter is called on click and reset.
     */
    private final Function<MetkiConfig, Boolean> getter;
    private final BiConsumer<MetkiConfig, Boolean> setter;
    private final boolean defaultValue;

    public ToggleWidget(MetkiConfigScreen screen, String labelKey,
                        Function<MetkiConfig, Boolean> getter,
                        BiConsumer<MetkiConfig, Boolean> setter,
                        boolean defaultValue) {
        this(screen, labelKey, null, getter, setter, defaultValue);
    }

    public ToggleWidget(MetkiConfigScreen screen, String labelKey,
                        Identifier icon,
                        Function<MetkiConfig, Boolean> getter,
                        BiConsumer<MetkiConfig, Boolean> setter,
                        boolean defaultValue) {
        // The slider id is -1. The tab only treats a row as dragged when the active slider id is
        // at least 0, so this row never counts as dragged.
        super(screen, labelKey, -1, icon);
        this.getter = getter;
        this.setter = setter;
        this.defaultValue = defaultValue;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, ScreenLayout layout, MetkiConfig cfg, int y, int scrollOffset, int mouseX, int mouseY, boolean isHovered, boolean isDragging) {
        int rx = layout.rx(), rw = layout.rw(), rh = layout.rh();
        int ww = layout.ww(), wx = layout.wx(), wh = layout.wh();

        // Row y is in scrolled content coordinates, so scrollOffset is added to mouseY before
        // comparing. The button box starts 2 pixels below the row top.
        boolean rowHov = isHovered && mouseX >= rx && mouseX <= rx + rw && mouseY + scrollOffset >= y && mouseY + scrollOffset <= y + rh;
        boolean btnHov = isHovered && mouseX >= wx && mouseX <= wx + ww && mouseY + scrollOffset >= y + 2 && mouseY + scrollOffset <= y + 2 + wh;

        String label = MetkiConfigScreen.translateKey(labelKey, screen.getWorkingLanguage());
        screen.drawOptionRow(graphics, rx, y, rw, rh, label, rowHov, isChild, icon);

        boolean hiddenBadgeHov = false;
        int badgeX = 0;
        int badgeY = 0;
        // The tab sets this count from the row's ConditionalGroup on each animation pass and sets
        // it to zero for standalone rows, so the badge appears only on group parents.
        if (hiddenAdvancedChildren > 0) {
            String countText = "+" + hiddenAdvancedChildren;
            Font font = Minecraft.getInstance().font;
            // The badge is the text width plus 3 pixels of padding on each side, placed 4 pixels
            // left of the button and centred on a 10-pixel height. With rh 20, badgeY is y + 5.
            int badgeW = font.width(countText) + 6;
            badgeX = wx - badgeW - 4;
            badgeY = y + (rh - 10) / 2;
            drawHiddenBadge(graphics, font, countText, badgeX, badgeY, badgeW);
            // The hover box includes the 1-pixel border that drawHiddenBadge paints around the
            // badge.
            hiddenBadgeHov = mouseX >= badgeX - 1 && mouseX <= badgeX + badgeW + 1
                    && mouseY + scrollOffset >= badgeY - 1 && mouseY + scrollOffset <= badgeY + 11;
        }

        boolean enabled = isEnabled(cfg);
        boolean val = getter.apply(cfg);
        String txt = val
                ? MetkiConfigScreen.translateKey("metki.config.button.on", screen.getWorkingLanguage())
                : MetkiConfigScreen.translateKey("metki.config.button.off", screen.getWorkingLanguage());
        // A disabled toggle gets grey text and a lock, and the button is drawn without its hover
        // highlight.
        if (!enabled) txt = "§7" + txt + " §8🔒";
        screen.drawVanillaButton(graphics, wx, y + 2, ww, wh, txt, btnHov && enabled, enabled);
        // The hint is drawn after the button so it sits on top of it.
        if (hiddenBadgeHov) drawHiddenAdvancedHint(graphics, rx, rw, y, badgeX, badgeY, hiddenAdvancedChildren);
    }

    private void drawHiddenBadge(GuiGraphicsExtractor graphics, Font font, String text, int x, int y, int width) {
        // A dark fill 1 pixel larger forms the border, an inner fill makes the background, and the
        // text is inset 3 pixels across and 1 pixel down.
        graphics.fill(x - 1, y - 1, x + width + 1, y + 11, 0xCC000000);
        graphics.fill(x, y, x + width, y + 10, 0xFF303030);
        graphics.text(font, text, x + 3, y + 1, 0xFFB8B8B8, false);
    }

    private void drawHiddenAdvancedHint(GuiGraphicsExtractor graphics, int rowX, int rowWidth, int rowY, int badgeX, int badgeY, int hiddenCount) {
        Font font = Minecraft.getInstance().font;
        String template = MetkiConfigScreen.translateKey("metki.config.advanced.hidden_badge.tooltip", screen.getWorkingLanguage());
        String text = template.replace("{0}", String.valueOf(hiddenCount));
        // The width is clamped to between 120 and 220, so a 300-wide row gives 220 and a 100-wide
        // row gives 120. Wrapping at 10 less than that keeps the tooltip, which adds 10 to the
        // text width, within the limit.
        int maxWidth = Math.min(220, Math.max(120, rowWidth - 12));
        List<FormattedCharSequence> lines = font.split(
                Component.literal(text),
                maxWidth - 10
        );
        int textWidth = 0;
        for (FormattedCharSequence line : lines) {
            textWidth = Math.max(textWidth, font.width(line));
        }
        int tooltipW = textWidth + 10;
        // Each line takes 10 pixels plus 8 of padding, so two lines give 28.
        int tooltipH = lines.size() * 10 + 8;
        // The tooltip's right edge aims at badgeX + 2, is kept inside the row's right edge, and is
        // then pushed right to the row's left edge if needed. With rowX 10, rowWidth 300, badgeX
        // 250 and width 100, that gives min(152, 210) = 152.
        int tooltipX = Math.max(rowX, Math.min(badgeX + 2 - tooltipW, rowX + rowWidth - tooltipW));
        // The tooltip goes 4 pixels above the row. If that would put it above y 2, it drops to 14
        // pixels below the badge top, just under the 10-pixel badge.
        int tooltipY = rowY - tooltipH - 4;
        if (tooltipY < 2) {
            tooltipY = badgeY + 14;
        }
        graphics.fill(tooltipX - 1, tooltipY - 1, tooltipX + tooltipW + 1, tooltipY + tooltipH + 1, 0xFF000000);
        graphics.fill(tooltipX, tooltipY, tooltipX + tooltipW, tooltipY + tooltipH, 0xFF151515);
        // Paints a 2-pixel grey accent bar down the left side.
        graphics.fill(tooltipX, tooltipY, tooltipX + 2, tooltipY + tooltipH, 0xFF888888);
        for (int i = 0; i < lines.size(); i++) {
            graphics.text(font, lines.get(i), tooltipX + 6, tooltipY + 4 + i * 10, 0xFFE0E0E0, false);
        }
    }

    @Override
    public boolean click(int mouseX, int mouseY, int y, int scrollOffset, MetkiConfig cfg) {
        // A disabled toggle returns false, so the tab plays no click sound and goes on to check
        // other rows.
        if (!isEnabled(cfg)) return false;
        // Click gets no layout argument, so the button bounds come from the screen's layout and
        // match the box used in render.
        int wx = screen.getLayout().wx(), ww = screen.getLayout().ww(), wh = screen.getLayout().wh();
        if (mouseX >= wx && mouseX <= wx + ww && mouseY + scrollOffset >= y + 2 && mouseY + scrollOffset <= y + 2 + wh) {
            boolean newVal = !getter.apply(cfg);
            setter.accept(cfg, newVal);
            // Returning true makes the tab play the click sound and stop looking at other rows.
            return true;
        }
        return false;
    }

    @Override
    public void drag(double mouseX, MetkiConfig cfg) {}

    @Override
    public void reset(MetkiConfig cfg) { setter.accept(cfg, defaultValue); }

    @Override
    public String valueText(MetkiConfig cfg) {
        return MetkiConfigScreen.translateKey(getter.apply(cfg) ? "metki.config.button.on" : "metki.config.button.off", screen.getWorkingLanguage());
    }

    @Override
    public String defaultValueText(MetkiConfig cfg) {
        return MetkiConfigScreen.translateKey(defaultValue ? "metki.config.button.on" : "metki.config.button.off", screen.getWorkingLanguage());
    }
}
