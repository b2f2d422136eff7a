/*
 * Shows a key binding as a labelled row with a right-aligned button naming the current key.
 * Clicking the button stores this widget's bindId in the screen's listeningForKeybind field, and
 * while that field matches, render shows a yellow placeholder instead of the key name. The key
 * name comes from the supplier on each call, so it reflects the mapping's current state.
 */
package never.metki.metki.client.config.widget;

import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

public class KeybindWidget extends ConfigWidget {
    private final String bindId;
    /**
     * Queried on every render, click and valueText call, never stored.
     */
    private final Supplier<KeyMapping> keyMappingSupplier;

    public KeybindWidget(MetkiConfigScreen screen, String labelKey, String bindId,
                         Supplier<KeyMapping> keyMappingSupplier) {
        super(screen, labelKey, -1, null);
        this.bindId = bindId;
        this.keyMappingSupplier = keyMappingSupplier;
    }

    @Override
    public void render(GuiGraphicsExtractor g, ScreenLayout layout, MetkiConfig cfg,
                       int y, int scrollY, int mouseX, int mouseY, boolean isHovered, boolean isDragging) {
        int rx = layout.rx(), rw = layout.rw(), rh = layout.rh();
        int ww = layout.ww(), wx = layout.wx(), wh = layout.wh();
        
        // mouseY is in screen space while y is in scrolled content space, so scrollY is added
        // before comparing.
        boolean hovered = isHovered && mouseX >= rx && mouseX <= rx + rw && mouseY + scrollY >= y && mouseY + scrollY <= y + rh;
        String label = MetkiConfigScreen.translateKey(labelKey, screen.getWorkingLanguage());
        screen.drawOptionRow(g, rx, y, rw, rh, label, hovered, isChild, icon);

        boolean enabled = isEnabled(cfg);
        String text;
        // While the screen is waiting for a key for this bindId, the button shows a yellow (§e)
        // placeholder in place of the key name.
        if (screen.listeningForKeybind != null && screen.listeningForKeybind.equals(bindId)) {
            text = "§e> ... <";
        } else {
            text = this.keyMappingSupplier.get().getTranslatedKeyMessage().getString();
        }
        
        String buttonText = "[ " + text + " ]";
        // Button width is the text width plus 18 px, at least 48 px and at most the widget column;
        // e.g. a 20 px text gives 48 and a 60 px text gives 78.
        int buttonW = Math.min(ww, Math.max(48, Minecraft.getInstance().font.width(buttonText) + 18));
        int buttonX = wx + ww - buttonW;

        boolean buttonHovered = isHovered && mouseX >= buttonX && mouseX <= buttonX + buttonW
                && mouseY + scrollY >= y + 2 && mouseY + scrollY <= y + 2 + wh;
        screen.drawVanillaButton(g, buttonX, y + 2, buttonW, wh, buttonText, buttonHovered && enabled, enabled);
    }

    @Override
    public boolean click(int mx, int my, int y, int scrollY, MetkiConfig cfg) {
        if (!isEnabled(cfg)) return false;
        int wx = screen.getLayout().wx();
        int ww = screen.getLayout().ww();
        int wh = screen.getLayout().wh();
        String text = this.keyMappingSupplier.get().getTranslatedKeyMessage().getString();
        // Recomputes the button bounds from the key name with the same formula render uses, since
        // click receives no layout.
        int buttonW = Math.min(ww, Math.max(48, Minecraft.getInstance().font.width("[ " + text + " ]") + 18));
        int buttonX = wx + ww - buttonW;

        if (mx >= buttonX && mx <= buttonX + buttonW && my + scrollY >= y + 2 && my + scrollY <= y + 2 + wh) {
            screen.listeningForKeybind = this.bindId;
            return true;
        }
        return false;
    }

    @Override public void drag(double mx, MetkiConfig cfg) {}
    @Override public void reset(MetkiConfig cfg) {}

    @Override
    public String valueText(MetkiConfig cfg) {
        return this.keyMappingSupplier.get().getTranslatedKeyMessage().getString();
    }
}
