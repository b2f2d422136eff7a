/*
 * Cycles the config's language code through MetkiConfigScreen.SUPPORTED_LANGS with a single button
 * that shows the current choice; each change and each reset clears ConfigLang's cache, and reset
 * returns to "auto".
 */
package never.metki.metki.client.config.widget;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.ConfigLang;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

public class LangPickerWidget extends ConfigWidget {

    public LangPickerWidget(MetkiConfigScreen screen, String labelKey) {
        super(screen, labelKey, -1, null);
    }

    @Override
    public void render(GuiGraphicsExtractor g, ScreenLayout layout, MetkiConfig cfg,
                       int y, int scrollY, int mouseX, int mouseY, boolean isHovered, boolean isDragging) {
        int rx = layout.rx(), rw = layout.rw(), rh = layout.rh();
        int ww = layout.ww(), wx = layout.wx(), wh = layout.wh();
        boolean hov = isHovered && mouseX >= rx && mouseX <= rx + rw && mouseY + scrollY >= y && mouseY + scrollY <= y + rh;
        boolean btnHov = isHovered && mouseX >= wx && mouseX <= wx + ww && mouseY + scrollY >= y + 2 && mouseY + scrollY <= y + 2 + wh;
        String lbl = MetkiConfigScreen.translateKey(labelKey, screen.getWorkingLanguage());
        screen.drawOptionRow(g, rx, y, rw, rh, lbl, hov, isChild, icon);
        boolean enabled = isEnabled(cfg);
        String langLabel = MetkiConfigScreen.getLangLabel(cfg.language);
        // The button is drawn hovered only when the widget is also enabled.
        screen.drawVanillaButton(g, wx, y + 2, ww, wh, langLabel, btnHov && enabled, enabled);
    }

    @Override
    public boolean click(int mx, int my, int y, int scrollY, MetkiConfig cfg) {
        if (!isEnabled(cfg)) return false;
        // The hit test covers only the button column, starting 2 px below the row top, with
        // scrollY added to turn the screen-space mouse y into content space.
        int wx = screen.getLayout().wx(), ww = screen.getLayout().ww(), wh = screen.getLayout().wh();
        if (mx >= wx && mx <= wx + ww && my + scrollY >= y + 2 && my + scrollY <= y + 2 + wh) {
            List<String> langs = MetkiConfigScreen.SUPPORTED_LANGS;
            // A code missing from the list is treated as index 0, so the next click picks the
            // second entry; e.g. with [auto, en_us, de_de] and "ru_ru" set, the result is "en_us",
            // and "de_de" wraps back to "auto".
            int idx = langs.indexOf(cfg.language);
            if (idx < 0) idx = 0;
            cfg.language = langs.get((idx + 1) % langs.size());
            ConfigLang.invalidateCache();
            return true;
        }
        return false;
    }

    @Override public void drag(double mx, MetkiConfig cfg) {}

    @Override
    public void reset(MetkiConfig cfg) {
        cfg.language = "auto";
        ConfigLang.invalidateCache();
    }
}
