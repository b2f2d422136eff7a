/*
 * Renders one selectable row per language code: a 12 px flag, the language's native name and a
 * button reading selected or select. Clicking anywhere in the row or on the button writes the code
 * into cfg.language and clears ConfigLang's cache, so a list of these widgets acts as a radio
 * group keyed on cfg.language. The selected one is drawn with the screen's selected-row and
 * selected-button styles.
 */
package never.metki.metki.client.config.widget;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.ConfigLang;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

public class LanguageOptionWidget extends ConfigWidget {
    private static final String FLAG_PATH = "textures/gui/flags/";
    private static final int FLAG_SIZE = 12;
    private final String languageCode;

    public LanguageOptionWidget(MetkiConfigScreen screen, String languageCode) {
        // The label key is built from the code, e.g. "de_de" becomes
        // "metki.config.language.de_de", though render shows languageLabel instead.
        super(screen, "metki.config.language." + languageCode, -1, null);
        this.languageCode = languageCode;
    }

    @Override
    public void render(GuiGraphicsExtractor g, ScreenLayout layout, MetkiConfig cfg,
                       int y, int scrollY, int mouseX, int mouseY, boolean isHovered, boolean isDragging) {
        int rx = layout.rx(), rw = layout.rw(), rh = layout.rh();
        int ww = layout.ww(), wx = layout.wx(), wh = layout.wh();
        boolean rowHovered = isHovered && mouseX >= rx && mouseX <= rx + rw
                && mouseY + scrollY >= y && mouseY + scrollY <= y + rh;
        boolean buttonHovered = isHovered && mouseX >= wx && mouseX <= wx + ww
                && mouseY + scrollY >= y + 2 && mouseY + scrollY <= y + 2 + wh;
        // Selection is an exact string match, so only the widget whose code equals cfg.language
        // shows as selected.
        boolean selected = this.languageCode.equals(cfg.language);

        // Five leading spaces leave room for the flag, which is drawn over the row afterwards at
        // rx+8, y+5.
        String label = "     " + languageLabel(this.languageCode);
        if (selected) screen.drawSelectedOptionRow(g, rx, y, rw, rh, label, isChild);
        else screen.drawOptionRow(g, rx, y, rw, rh, label, rowHovered, isChild, null);
        drawFlag(g, rx + 8, y + 5);

        String buttonText = selected
                ? MetkiConfigScreen.translateKey("metki.config.button.selected", screen.getWorkingLanguage())
                : MetkiConfigScreen.translateKey("metki.config.button.select", screen.getWorkingLanguage());
        if (selected) {
            screen.drawSelectedButton(g, wx, y + 2, ww, wh, buttonText, null);
        } else {
            screen.drawVanillaButton(g, wx, y + 2, ww, wh, buttonText, buttonHovered, true, false, null);
        }
    }

    @Override
    public boolean click(int mx, int my, int y, int scrollY, MetkiConfig cfg) {
        int rx = screen.getLayout().rx(), rw = screen.getLayout().rw();
        int wx = screen.getLayout().wx(), ww = screen.getLayout().ww(), wh = screen.getLayout().wh();
        int yOff = my + scrollY;
        boolean inRow = mx >= rx && mx <= rx + rw && yOff >= y && yOff <= y + screen.getLayout().rh();
        boolean inButton = mx >= wx && mx <= wx + ww && yOff >= y + 2 && yOff <= y + 2 + wh;
        // No enabled check is made: any hit selects this language, and clicking the row that is
        // already selected sets it again and still clears the cache.
        if (!inRow && !inButton) return false;
        cfg.language = this.languageCode;
        ConfigLang.invalidateCache();
        return true;
    }

    @Override public void drag(double mx, MetkiConfig cfg) {}

    @Override
    public void reset(MetkiConfig cfg) {
        cfg.language = "auto";
        ConfigLang.invalidateCache();
    }

    @Override
    public String valueText(MetkiConfig cfg) {
        return this.languageCode.equals(cfg.language)
                ? MetkiConfigScreen.translateKey("metki.config.button.selected", screen.getWorkingLanguage())
                : MetkiConfigScreen.translateKey("metki.config.button.select", screen.getWorkingLanguage());
    }

    /**
     * Native display names for known codes; any other code is shown as the raw code string.
     */
    private static String languageLabel(String code) {
        return switch (code) {
            case "auto" -> "Auto";
            case "de_de" -> "Deutsch";
            case "en_us" -> "English (US)";
            case "es_es" -> "Español";
            case "fr_fr" -> "Français";
            case "ja_jp" -> "日本語";
            case "ko_kr" -> "한국어";
            case "pl_pl" -> "Polski";
            case "pt_br" -> "Português (BR)";
            case "ru_ru" -> "Русский";
            case "tr_tr" -> "Türkçe";
            case "uk_ua" -> "Українська";
            case "zh_cn" -> "简体中文";
            default -> code;
        };
    }

    private void drawFlag(GuiGraphicsExtractor g, int x, int y) {
        // Resolves to metki:textures/gui/flags/<code>.png and draws the whole 12×12 texture at its
        // natural size from UV 0,0.
        Identifier flag = Identifier.fromNamespaceAndPath(
                "metki",
                FLAG_PATH + this.languageCode + ".png");
        g.blit(RenderPipelines.GUI_TEXTURED, flag, x, y, 0.0f, 0.0f, FLAG_SIZE, FLAG_SIZE, FLAG_SIZE, FLAG_SIZE);
    }
}
