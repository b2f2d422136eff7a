/*
 * Shows and flips the server's allowReactions policy as an on/off button in a plain row. The state
 * is read from the ClientServerPolicy snapshot on each render and click, and a click sends the
 * opposite value through updateServerPolicy rather than touching the local config.
 */
package never.metki.metki.client.config.widget;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import never.metki.metki.MetkiConfig;
import never.metki.metki.MetkiServerConfig;
import never.metki.metki.client.ClientServerPolicy;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

public final class ServerPolicyToggleWidget extends ConfigWidget {
    public ServerPolicyToggleWidget(MetkiConfigScreen screen, String labelKey) {
        super(screen, labelKey, -1, null);
    }

    @Override
    public void render(GuiGraphicsExtractor g, ScreenLayout layout, MetkiConfig cfg,
                       int y, int scrollY, int mouseX, int mouseY, boolean isHovered, boolean isDragging) {
        int rx = layout.rx(), rw = layout.rw(), rh = layout.rh();
        int wx = layout.wx(), ww = layout.ww(), wh = layout.wh();
        boolean hovered = isHovered && mouseX >= rx && mouseX <= rx + rw
                && mouseY + scrollY >= y && mouseY + scrollY <= y + rh;
        boolean buttonHovered = isHovered && mouseX >= wx && mouseX <= wx + ww
                && mouseY + scrollY >= y + 2 && mouseY + scrollY <= y + 2 + wh;
        // Always drawn un-indented and without an icon, ignoring the inherited isChild flag.
        screen.drawOptionRow(g, rx, y, rw, rh,
                MetkiConfigScreen.translateKey(labelKey, screen.getWorkingLanguage()), hovered, false, null);
        // A missing snapshot counts as off, so the button reads off until one exists.
        boolean enabled = ClientServerPolicy.get() != null && ClientServerPolicy.get().allowReactions();
        String key = enabled ? "metki.config.button.on" : "metki.config.button.off";
        screen.drawVanillaButton(g, wx, y + 2, ww, wh,
                MetkiConfigScreen.translateKey(key, screen.getWorkingLanguage()), buttonHovered, true);
    }

    @Override
    public boolean click(int mx, int my, int y, int scrollY, MetkiConfig cfg) {
        int wx = screen.getLayout().wx(), ww = screen.getLayout().ww(), wh = screen.getLayout().wh();
        // Only the button column is clickable; the rest of the row ignores clicks, and no enabled
        // check is made.
        if (mx >= wx && mx <= wx + ww && my + scrollY >= y + 2 && my + scrollY <= y + 2 + wh) {
            boolean enabled = ClientServerPolicy.get() != null && ClientServerPolicy.get().allowReactions();
            // Sends 0 when reactions are on and 1 otherwise, including when no snapshot exists
            // yet.
            ClientServerPolicy.updateServerPolicy(MetkiServerConfig.BasicField.ALLOW_REACTIONS, enabled ? 0 : 1);
            return true;
        }
        return false;
    }

    @Override public void drag(double mx, MetkiConfig cfg) {}
    @Override public void reset(MetkiConfig cfg) {}
}
