/*
 * Draws a bold, accent-coloured section heading with an optional icon and a faint separator line
 * beneath it; it holds no value, so click, drag and reset do nothing.
 */
package never.metki.metki.client.config.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

public class HeaderWidget extends ConfigWidget {

    public HeaderWidget(MetkiConfigScreen screen, String labelKey) {
        this(screen, labelKey, null);
    }

    public HeaderWidget(MetkiConfigScreen screen, String labelKey, Identifier icon) {
        super(screen, labelKey, -1, icon);
    }

    @Override
    public int height() { return 20; }

    @Override
    public void render(GuiGraphicsExtractor g, ScreenLayout layout, MetkiConfig cfg,
                       int y, int scrollY, int mouseX, int mouseY, boolean isHovered, boolean isDragging) {
        int rx = layout.rx(), rw = layout.rw(), rh = 16;
        String raw = MetkiConfigScreen.translateKey(labelKey, screen.getWorkingLanguage());
        // §l is Minecraft's bold formatting code, applied to the whole translated label.
        String label = "§l" + raw;
        int textX = rx + (isChild ? 22 : 8);
        if (icon != null) {
            // Icons whose path contains "info" draw at 9 px and others at 14 px; centring in the
            // 16 px band puts them at y+3 or y+1.
            int iconSize = icon.getPath().contains("info") ? 9 : 14;
            int iconY = y + (rh - iconSize) / 2;
            // The icon is drawn twice, one pixel apart horizontally, and the text then starts 4 px
            // past its width.
            screen.blitIcon(g, icon, textX + 1, iconY, iconSize);
            screen.blitIcon(g, icon, textX, iconY, iconSize);
            textX += iconSize + 4;
        }
        // Centres an 8 px text line in the 16 px band, i.e. at y+4.
        int textY = y + (rh - 8) / 2;
        int col = screen.themeAccentColor();
        g.text(Minecraft.getInstance().font, label, textX, textY, col, true);
        // separator line under the header
        g.fill(rx + 4, y + rh + 1, rx + rw - 4, y + rh + 2, MetkiConfigScreen.withAlpha(screen.themeBorderColor(), 90));
    }

    @Override
    public boolean click(int mx, int my, int y, int scrollY, MetkiConfig cfg) { return false; }

    @Override
    public void drag(double mx, MetkiConfig cfg) {}

    @Override
    public void reset(MetkiConfig cfg) {}
}
