/*
 * Draws one line of non-interactive text in the option list. The text is either a translated label
 * or a string taken from a supplier on every frame, and it is shortened with an ellipsis when it
 * would overflow the row. The row has a fixed height and ignores clicks, drags and resets, so it
 * only takes up space and shows text.
 */
package never.metki.metki.client.config.widget;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

public class TextWidget extends ConfigWidget {
    private final String labelKey;
    private final Supplier<String> textSupplier;
    private final boolean isHeader;
    private final int color;
    private final int xOffset;

    public TextWidget(MetkiConfigScreen screen, String labelKey, boolean isHeader, int color) {
        // Uses a default horizontal offset of 6 pixels.
        this(screen, labelKey, isHeader, color, 6);
    }

    public TextWidget(MetkiConfigScreen screen, String labelKey, boolean isHeader, int color, int xOffset) {
        // The base label key stays null, so the tab builds no tooltip for this row. The key lives
        // in this class's own field instead.
        super(screen, null, -1, null);
        this.labelKey = labelKey;
        this.textSupplier = null;
        this.isHeader = isHeader;
        this.color = color;
        this.xOffset = xOffset;
    }

    /**
     * With a supplier the text is fetched again on every render, so it can change while the screen
     * is open.
     */
    public TextWidget(MetkiConfigScreen screen, Supplier<String> textSupplier, boolean isHeader, int color, int xOffset) {
        super(screen, null, -1, null);
        this.labelKey = null;
        this.textSupplier = textSupplier;
        this.isHeader = isHeader;
        this.color = color;
        this.xOffset = xOffset;
    }

    @Override
    public int height() { return isHeader ? 18 : 14; }

    @Override
    public void render(GuiGraphicsExtractor graphics, ScreenLayout layout, MetkiConfig cfg, int y, int scrollOffset, int mouseX, int mouseY, boolean isHovered, boolean isDragging) {
        // Child rows are pushed 14 pixels further right.
        int indentX = layout.rx() + xOffset + (isChild ? 14 : 0);
        String text = (textSupplier != null) ? textSupplier.get() : MetkiConfigScreen.translateKey(labelKey, screen.getWorkingLanguage());
        Font font = Minecraft.getInstance().font;

        // The room runs from the indent to 4 pixels short of the row's right edge and is never
        // under 20. With rx 10, rw 200 and offset 6 on a top-level row, that gives 10+200-16-4 =
        // 190.
        int maxWidth = Math.max(20, layout.rx() + layout.rw() - indentX - 4);
        if (font.width(text) > maxWidth) {
            // Cuts the text to the width left after the ellipsis, so the shortened text plus "..."
            // still fits in maxWidth.
            text = font.plainSubstrByWidth(text, maxWidth - font.width("...")) + "...";
        }

        graphics.text(font, text, indentX, y + 2, color, isHeader);
    }

    @Override
    public boolean click(int mouseX, int mouseY, int y, int scrollOffset, MetkiConfig cfg) { return false; }

    @Override
    public void drag(double mouseX, MetkiConfig cfg) {}

    @Override
    public void reset(MetkiConfig cfg) {}
}
