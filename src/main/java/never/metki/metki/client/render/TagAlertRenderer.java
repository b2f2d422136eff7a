/*
 * Keeps one timed alert per author in a static list and draws them as a banner at the top centre
 * of the HUD. setTagAlert adds an author or refreshes that author's existing entry. render drops
 * entries older than 3000 ms, hides the banner when more than two boss bars are open, and draws
 * either a one-line box for a single author or a title with comma-separated names for several. The
 * banner colour comes from the ping type of the newest alert.
 */
package never.metki.metki.client.render;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import never.metki.metki.MetkiConfig;
import never.metki.metki.PingType;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.mixin.client.BossHealthOverlayAccessor;

/**
 * Short-lived HUD banner naming the authors of recent tag alerts.
 * <p>
 * The renderer steps out of the way if more than two boss bars are shown, so
 * the alert does not overlap with them. When more than one author is active,
 * their names are listed under a title in a taller rectangle.
 * </p>
 */
public final class TagAlertRenderer {

    private TagAlertRenderer() {}

    /** Mutable state backing the queue below. */
    public static class TagAlert {
        /**
         * setTagAlert matches this case-insensitively, so names that differ only in case share one
         * entry.
         */
        public final String author;
        public PingType type;
        /**
         * Milliseconds since the epoch of this author's latest alert; render expires the entry
         * 3000 ms after it.
         */
        public long time;

        public TagAlert(String author, PingType type, long time) {
            this.author = author;
            this.type = type;
            this.time = time;
        }
    }

    /**
     * Copy-on-write list, so render can iterate and remove entries while setTagAlert adds them.
     */
    private static final List<TagAlert> activeTagAlerts = new CopyOnWriteArrayList<>();

    public static void setTagAlert(String author, PingType type) {
        long now = System.currentTimeMillis();
        for (TagAlert alert : activeTagAlerts) {
            // Refreshing in place keeps the author's position in the list, so names appear in
            // order of first arrival.
            if (alert.author.equalsIgnoreCase(author)) {
                alert.time = now;
                alert.type = type;
                return;
            }
        }
        activeTagAlerts.add(new TagAlert(author, type, now));
    }

    public static void render(GuiGraphicsExtractor graphics, Minecraft client, int screenWidth, int screenHeight, long time) {
        activeTagAlerts.removeIf(alert -> time - alert.time >= PingConstants.TAG_ALERT_DURATION_MS);
        if (activeTagAlerts.isEmpty()) return;

        int activeBossBars = 0;
        if (client.gui != null && client.gui.hud.getBossOverlay() != null) {
            try {
                // Reads the boss overlay's event map through a mixin accessor; any failure leaves
                // the count at 0, and the banner is then shown.
                Map<?, ?> map = ((BossHealthOverlayAccessor) client.gui.hud.getBossOverlay()).getEvents();
                if (map != null) {
                    activeBossBars = map.size();
                }
            } catch (Throwable ignored) {}
        }

        if (activeBossBars > 2) return;

        MetkiConfig config = MetkiConfig.get();
        Font font = client.font;
        int centerX = screenWidth / 2;
        // Sits below the compass bar when it is enabled, otherwise at y 10; e.g. a compassHeight
        // of 12 gives 4 + 12 + 8 = 24.
        int alertY = 4 + (config.compassBar ? config.compassHeight + 8 : 6);

        PingType displayType = PingType.ALERT;
        long newestTime = -1;
        // The most recent alert's type sets the colour; when times are equal, the earlier entry in
        // the list wins.
        for (TagAlert alert : activeTagAlerts) {
            if (alert.time > newestTime) {
                newestTime = alert.time;
                displayType = alert.type;
            }
        }
        int color = PingRenderUtils.getPingColor(displayType);

        // The box starts 4 px above the text baseline y.
        int rectTop = alertY - 4;
        if (activeTagAlerts.size() == 1) {
            TagAlert alert = activeTagAlerts.get(0);
            String alertText = String.format(MetkiConfigScreen.translateKey("metki.hud.alert.single"), alert.author);
            int textW = font.width(alertText);
            int rectLeft = centerX - textW / 2 - 8;
            int rectRight = centerX + textW / 2 + 8;
            // The single-author box is 17 px tall, with 1 px ping-coloured borders on both sides
            // over a translucent dark fill.
            int rectBottom = alertY + 13;
            
            graphics.fill(rectLeft, rectTop, rectRight, rectBottom, 0xAA0F172A);
            graphics.fill(rectLeft, rectTop, rectLeft + 1, rectBottom, color);
            graphics.fill(rectRight - 1, rectTop, rectRight, rectBottom, color);
            graphics.text(font, alertText, centerX - textW / 2, alertY, color, true);
        } else {
            String title = MetkiConfigScreen.translateKey("metki.hud.alert.multiple");
            StringBuilder namesBuilder = new StringBuilder();
            for (int i = 0; i < activeTagAlerts.size(); i++) {
                namesBuilder.append(activeTagAlerts.get(i).author);
                if (i < activeTagAlerts.size() - 1) namesBuilder.append(", ");
            }
            String namesLine = namesBuilder.toString();
            int titleW = font.width(title);
            int namesW = font.width(namesLine);
            // The box width fits the wider of the title and names lines, plus 8 px of padding on
            // each side.
            int maxW = Math.max(titleW, namesW);
            int rectLeft = centerX - maxW / 2 - 8;
            int rectRight = centerX + maxW / 2 + 8;
            // 28 px tall, so the white names line fits 10 px below the title.
            int rectBottom = alertY + 24;

            graphics.fill(rectLeft, rectTop, rectRight, rectBottom, 0xAA0F172A);
            graphics.fill(rectLeft, rectTop, rectLeft + 1, rectBottom, color);
            graphics.fill(rectRight - 1, rectTop, rectRight, rectBottom, color);
            graphics.text(font, title, centerX - titleW / 2, alertY, color, true);
            graphics.text(font, namesLine, centerX - namesW / 2, alertY + 10, 0xFFFFFFFF, true);
        }
    }
}
