/*
 * Draws a fixed, read-only help panel of three rows, each pairing a translated title on the left
 * with a translated description on the right, both cut short with a trailing "..." when too wide.
 * Text is looked up in the screen's working language on every render, and the widget ignores
 * clicks, drags and resets.
 */
package never.metki.metki.client.config.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

public final class ControlFlowWidget extends ConfigWidget {
    /**
     * Paired by index with BODY_KEYS; render reads the first three entries of each, so both arrays
     * need at least three.
     */
    private static final String[] TITLE_KEYS = {
        "metki.config.controls.tap",
        "metki.config.controls.hold",
        "metki.config.controls.continue_hold"
    };
    private static final String[] BODY_KEYS = {
        "metki.config.controls.tap_desc",
        "metki.config.controls.hold_desc",
        "metki.config.controls.quick_phrase_desc"
    };

    public ControlFlowWidget(MetkiConfigScreen screen) {
        super(screen, null, -1, null);
    }

    @Override
    public int height() {
        // Reserves 50 px while render fills a 44 px panel, leaving a small gap below it.
        return 50;
    }

    @Override
    public void render(GuiGraphicsExtractor g, ScreenLayout layout, MetkiConfig cfg,
                       int y, int scrollY, int mouseX, int mouseY, boolean isHovered, boolean isDragging) {
        int x = layout.rx() + 4, w = layout.rw() - 8, h = 44;
        Font font = Minecraft.getInstance().font;
        g.fill(x, y, x + w, y + h, MetkiConfigScreen.withAlpha(screen.themePanelColor(), 190));
        g.outline(x, y, w, h, screen.themeBorderColor());

        int tx = x + 9;
        int titleW = 0;
        for (String key : TITLE_KEYS) titleW = Math.max(titleW, font.width(MetkiConfigScreen.translateKey(key, screen.getWorkingLanguage())));

        // The description column starts 14 px past the widest title but never later than 54 px
        // before the right edge; e.g. x=10, w=300 and a widest title of 60 give tx=19, dx=min(256,
        // 93)=93 and dw=max(24, 310-93-8)=209.
        int dx = Math.min(x + w - 54, tx + titleW + 14);
        int dw = Math.max(24, x + w - dx - 8);
        for (int i = 0; i < 3; i++) {
            // Rows sit 13 px apart at y+3, y+16 and y+29, so the last line of text still ends
            // inside the 44 px panel.
            int iy = y + 3 + i * 13;
            String title = MetkiConfigScreen.translateKey(TITLE_KEYS[i], screen.getWorkingLanguage());
            String desc = MetkiConfigScreen.translateKey(BODY_KEYS[i], screen.getWorkingLanguage());
            int titleAvailable = Math.max(18, dx - tx - 10);
            String visibleTitle = font.width(title) > titleAvailable
                ? font.plainSubstrByWidth(title, Math.max(10, titleAvailable - 7)) + "..."
                : title;
            g.text(font, visibleTitle, tx, iy + 2, 0xFFE8E8E8, true);
            String visibleDesc = font.width(desc) > dw
                ? font.plainSubstrByWidth(desc, Math.max(10, dw - 7)) + "..."
                : desc;
            g.text(font, visibleDesc, dx, iy + 2, 0xFFAEB4BE, false);
        }
    }

    @Override
    public boolean click(int mx, int my, int y, int scrollY, MetkiConfig cfg) {
        return false;
    }

    @Override
    public void drag(double mx, MetkiConfig cfg) {}

    @Override
    public void reset(MetkiConfig cfg) {}
}
