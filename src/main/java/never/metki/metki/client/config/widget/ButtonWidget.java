/*
 * A config row with a label and one button in the widget column; clicking runs clickCallback on
 * the config. One constructor uses a fixed translation key; the other computes the text from the
 * config on every render. Each constructor sets exactly one of buttonTextKey and textGetter, and
 * render and valueText use textGetter whenever it is set. When isEnabled is false the button is
 * drawn inactive and click returns false.
 */
package never.metki.metki.client.config.widget;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

public class ButtonWidget extends ConfigWidget {
    private final String buttonTextKey;
    private final Function<MetkiConfig, String> textGetter;
    private final Consumer<MetkiConfig> clickCallback;

    public ButtonWidget(MetkiConfigScreen screen, String labelKey, String buttonTextKey, Consumer<MetkiConfig> clickCallback) {
        // -1 slider id and no icon; the button holds no value of its own.
        super(screen, labelKey, -1, null);
        this.buttonTextKey = buttonTextKey;
        this.textGetter = null;
        this.clickCallback = clickCallback;
    }

    public ButtonWidget(MetkiConfigScreen screen, String labelKey, Function<MetkiConfig, String> textGetter, Consumer<MetkiConfig> clickCallback) {
        super(screen, labelKey, -1, null);
        this.buttonTextKey = null;
        this.textGetter = textGetter;
        this.clickCallback = clickCallback;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, ScreenLayout layout, MetkiConfig cfg, int y, int scrollOffset, int mouseX, int mouseY, boolean isHovered, boolean isDragging) {
        int rx = layout.rx();
        int rw = layout.rw();
        int rh = layout.rh();
        int ww = layout.ww();
        int wx = layout.wx();
        int wh = layout.wh();
        // The hit test uses content coordinates: mouse y plus scrollOffset, compared with the
        // row's y.
        boolean rowHover = isHovered && mouseX >= rx && mouseX <= rx + rw
                && mouseY + scrollOffset >= y && mouseY + scrollOffset <= y + rh;
        // The button spans y + 2 to y + 2 + wh. With rh 24 and wh 20 this leaves 2 px above and
        // below.
        boolean btnHover = isHovered && mouseX >= wx && mouseX <= wx + ww
                && mouseY + scrollOffset >= y + 2 && mouseY + scrollOffset <= y + 2 + wh;
        String label = MetkiConfigScreen.translateKey(labelKey, screen.getWorkingLanguage());
        screen.drawOptionRow(graphics, rx, y, rw, rh, label, rowHover, isChild, icon);

        boolean enabled = isEnabled(cfg);
        String text = textGetter != null ? textGetter.apply(cfg) : MetkiConfigScreen.translateKey(buttonTextKey, screen.getWorkingLanguage());
        screen.drawVanillaButton(graphics, wx, y + 2, ww, wh, text, btnHover && enabled, enabled);
    }

    @Override
    public boolean click(int mouseX, int mouseY, int y, int scrollOffset, MetkiConfig cfg) {
        if (!isEnabled(cfg)) return false;
        // Reads the current layout from the screen rather than a parameter. The bounds match
        // btnHover in render, so a hovered button is also the clickable one.
        int wx = screen.getLayout().wx(); int ww = screen.getLayout().ww(); int wh = screen.getLayout().wh();
        // Bounds are inclusive on both edges.
        if (mouseX >= wx && mouseX <= wx + ww
                && mouseY + scrollOffset >= y + 2 && mouseY + scrollOffset <= y + 2 + wh) {
            clickCallback.accept(cfg);
            return true;
        }
        return false;
    }

    @Override
    public void drag(double mouseX, MetkiConfig cfg) {
        // Buttons don't support dragging
    }

    @Override
    public void reset(MetkiConfig cfg) {
        // Buttons don't have a value to reset
    }

    @Override
    public String valueText(MetkiConfig cfg) {
        // Same text choice as render, so the displayed and reported value agree.
        return textGetter != null ? textGetter.apply(cfg) : MetkiConfigScreen.translateKey(buttonTextKey, screen.getWorkingLanguage());
    }
}
