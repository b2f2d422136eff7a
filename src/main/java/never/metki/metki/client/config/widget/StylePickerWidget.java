/*
 * Shows one of a fixed list of translated option labels on a button, storing the choice as an
 * integer index through `getter` and `setter`. Each click moves to the next option and wraps back
 * to the first after the last, while `reset` and the default text both use index 0.
 */
package never.metki.metki.client.config.widget;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

public class StylePickerWidget extends ConfigWidget {
    private final String[] options;
    private final Function<MetkiConfig, Integer> getter;
    private final BiConsumer<MetkiConfig, Integer> setter;
    /**
     * Captures the array length at construction and is used for every wrap of the index.
     */
    private final int optionCount;

    public StylePickerWidget(MetkiConfigScreen screen, String labelKey, String[] options, Function<MetkiConfig, Integer> getter, BiConsumer<MetkiConfig, Integer> setter) {
        super(screen, labelKey, -1, null);
        this.options = options; this.getter = getter; this.setter = setter; this.optionCount = options.length;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, ScreenLayout layout, MetkiConfig cfg, int y, int scrollOffset, int mouseX, int mouseY, boolean isHovered, boolean isDragging) {
        int rx = layout.rx(), rw = layout.rw(), rh = layout.rh(), ww = layout.ww(), wx = layout.wx(), wh = layout.wh();
        boolean rowHover = isHovered && mouseX >= rx && mouseX <= rx + rw && mouseY + scrollOffset >= y && mouseY + scrollOffset <= y + rh;
        boolean btnHover = isHovered && mouseX >= wx && mouseX <= wx + ww && mouseY + scrollOffset >= y + 2 && mouseY + scrollOffset <= y + 2 + wh;
        String label = MetkiConfigScreen.translateKey(labelKey, screen.getWorkingLanguage());
        screen.drawOptionRow(graphics, rx, y, rw, rh, label, rowHover, isChild, icon);

        // Reduces the stored index modulo the option count. Example: with 3 options a stored 4
        // shows option 1.
        int idx = getter.apply(cfg) % optionCount;
        String text = MetkiConfigScreen.translateKey(options[idx], screen.getWorkingLanguage());
        screen.drawVanillaButton(graphics, wx, y + 2, ww, wh, text, btnHover, true);
    }

    @Override
    public boolean click(int mouseX, int mouseY, int y, int scrollOffset, MetkiConfig cfg) {
        if (!isEnabled(cfg)) return false;
        int wx = screen.getLayout().wx(), ww = screen.getLayout().ww(), wh = screen.getLayout().wh();
        if (mouseX >= wx && mouseX <= wx + ww && mouseY + scrollOffset >= y + 2 && mouseY + scrollOffset <= y + 2 + wh) {
            // Advances and wraps. Example: with 3 options, stored 2 becomes 0.
            int newVal = (getter.apply(cfg) + 1) % optionCount;
            setter.accept(cfg, newVal);
            return true;
        }
        return false;
    }

    @Override public void drag(double mouseX, MetkiConfig cfg) {}
    @Override public void reset(MetkiConfig cfg) { setter.accept(cfg, 0); }
    /**
     * `floorMod` maps negative stored values into range, so -1 with 3 options shows option 2.
     */
    @Override public String valueText(MetkiConfig cfg) { return MetkiConfigScreen.translateKey(options[Math.floorMod(getter.apply(cfg), optionCount)], screen.getWorkingLanguage()); }
    @Override public String defaultValueText(MetkiConfig cfg) { return MetkiConfigScreen.translateKey(options[0], screen.getWorkingLanguage()); }
}
