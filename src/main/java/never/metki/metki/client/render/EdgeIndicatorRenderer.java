/*
 * Marks pings whose projected position falls off screen. The direction from the screen centre
 * towards that position is clamped to a rectangle inset 12 px from the screen edges. At that point
 * the class draws either a filled arrow or a pulsing sonar with a plus-shaped dot. When
 * configured, it also draws a rounded distance label further back towards the centre. Both public
 * methods repeat the same edge-clamping steps, so a change to one usually belongs in the other.
 */
package never.metki.metki.client.render;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;
import never.metki.metki.PingType;

/**
 * Draws directional indicators at the screen edge when a ping's
 * projected position falls outside the screen boundaries.
 */
public final class EdgeIndicatorRenderer {

    private EdgeIndicatorRenderer() {}

    /** Arrow variant. */
    public static void drawOffscreenArrow(
            GuiGraphicsExtractor graphics,
            Minecraft client,
            int rawX, int rawY,
            int screenWidth, int screenHeight,
            PingType type, double distance) {

        // The offset runs from the screen centre to the raw projected point, and only its
        // direction is used.
        double dx = rawX - screenWidth / 2.0;
        double dy = rawY - screenHeight / 2.0;
        double len = Math.sqrt(dx * dx + dy * dy);
        // When the point lies exactly at the centre there is no direction, so the method falls
        // back to pointing straight down.
        if (len < 0.001) { dx = 0; dy = 1; len = 1; }

        double nx = dx / len;
        double ny = dy / len;

        int margin = 12;
        double cx = screenWidth / 2.0;
        double cy = screenHeight / 2.0;

        double t;
        // t is the distance along the unit direction to the inset rectangle. The smaller of the x
        // and y hits selects the edge reached first. On a 400×300 screen a point at (800, 150)
        // gives nx = 1 and ny = 0, so t = 400 - 12 - 200 = 188 and the tip lands at (388, 150).
        if (Math.abs(nx) > 1e-6 && Math.abs(ny) > 1e-6) {
            double tx = (nx > 0 ? screenWidth - margin - cx : margin - cx) / nx;
            double ty = (ny > 0 ? screenHeight - margin - cy : margin - cy) / ny;
            t = Math.min(tx, ty);
        } else if (Math.abs(nx) > 1e-6) {
            t = (nx > 0 ? screenWidth - margin - cx : margin - cx) / nx;
        } else {
            t = (ny > 0 ? screenHeight - margin - cy : margin - cy) / ny;
        }

        int tipX = (int) (cx + nx * t);
        int tipY = (int) (cy + ny * t);
        int arrowLen = 12;
        int arrowHalf = 3;
        // (px, py) is the direction rotated 90°. The two base corners sit 12 px behind the tip and
        // 3 px to either side of it.
        double px = -ny;
        double py = nx;

        int x0 = tipX, y0 = tipY;
        int x1 = (int) (tipX - nx * arrowLen - px * arrowHalf);
        int y1 = (int) (tipY - ny * arrowLen - py * arrowHalf);
        int x2 = (int) (tipX - nx * arrowLen + px * arrowHalf);
        int y2 = (int) (tipY - ny * arrowLen + py * arrowHalf);

        int color = PingRenderUtils.getPingColor(type);
        drawFilledTriangle(graphics, x0, y0, x1, y1, x2, y2, color);

        if (MetkiConfig.get().showPeripheralDistance) {
            Font font = client.font;
            String distStr = String.format("%.0fm", distance);
            int tw = font.width(distStr);
            // The label goes 24 px behind the tip, towards the centre, so it clears the arrow's
            // base. "%.0f" rounds the distance to whole metres.
            int labelX = (int) (tipX - nx * (arrowLen + 12)) - tw / 2;
            int labelY = (int) (tipY - ny * (arrowLen + 12)) - 4;
            graphics.text(font, Component.literal(distStr).withStyle(ChatFormatting.WHITE), labelX, labelY, color, true);
        }
    }

    public static void drawOffscreenSonar(
            GuiGraphicsExtractor graphics,
            Minecraft client,
            int rawX, int rawY,
            int screenWidth, int screenHeight,
            Ping ping, double distance, long time) {

        double dx = rawX - screenWidth / 2.0;
        double dy = rawY - screenHeight / 2.0;
        double len = Math.sqrt(dx * dx + dy * dy);
        if (len < 0.001) { dx = 0; dy = 1; len = 1; }

        double nx = dx / len;
        double ny = dy / len;

        int margin = 12;
        double cx = screenWidth / 2.0;
        double cy = screenHeight / 2.0;

        double t;
        if (Math.abs(nx) > 1e-6 && Math.abs(ny) > 1e-6) {
            double tx = (nx > 0 ? screenWidth - margin - cx : margin - cx) / nx;
            double ty = (ny > 0 ? screenHeight - margin - cy : margin - cy) / ny;
            t = Math.min(tx, ty);
        } else if (Math.abs(nx) > 1e-6) {
            t = (nx > 0 ? screenWidth - margin - cx : margin - cx) / nx;
        } else {
            t = (ny > 0 ? screenHeight - margin - cy : margin - cy) / ny;
        }

        int tipX = (int) (cx + nx * t);
        int tipY = (int) (cy + ny * t);

        MetkiConfig config = MetkiConfig.get();
        long age = time - ping.getPulseStartTime();
        int waveCount = config.sonarWaveCount;
        // DANGER pings add two waves and ALERT pings add one. The total is capped at 6.
        if (ping.getType() == PingType.DANGER) waveCount += 2;
        else if (ping.getType() == PingType.ALERT) waveCount += 1;
        waveCount = Math.min(6, waveCount);

        // Both timings scale inversely with the speed setting. At speed 1.0, each wave lives 800
        // time units and waves start 200 apart.
        int waveDuration = (int) (800 / config.sonarWaveSpeed);
        int waveDelay = (int) (200 / config.sonarWaveSpeed);

        for (int w = 0; w < waveCount; w++) {
            // Wave w starts w delays after the pulse start. It is drawn only while its own age is
            // within [0, duration), so at age 300 only waves 0 and 1 are visible.
            long waveAge = age - w * waveDelay;
            if (waveAge < waveDuration && waveAge >= 0) {
                double progress = (double) waveAge / waveDuration;
                // The radius grows linearly from 6 px to 6 + 0.7 × sonarMaxSize. Alpha fades from
                // 180 to 0 and replaces the alpha byte of the ping colour.
                int radius = 6 + (int) (progress * config.sonarMaxSize * 0.7);
                int alpha = (int) ((1.0 - progress) * 180);
                int color = PingRenderUtils.getPingColor(ping);
                int sonarColor = (color & 0xFFFFFF) | (alpha << 24);
                SonarRenderer.drawSonar(graphics, tipX, tipY, radius, config.sonarThickness, sonarColor, progress);
            }
        }

        int dotColor = PingRenderUtils.getPingColor(ping);
        // Three overlapping rectangles form a rounded plus-shaped dot at the tip.
        graphics.fill(tipX - 2, tipY - 2, tipX + 2, tipY + 2, dotColor);
        graphics.fill(tipX - 3, tipY - 1, tipX + 3, tipY + 1, dotColor);
        graphics.fill(tipX - 1, tipY - 3, tipX + 1, tipY + 3, dotColor);

        if (config.showPeripheralDistance) {
            Font font = client.font;
            String distStr = String.format("%.0fm", distance);
            int tw = font.width(distStr);
            // Here the label sits 20 px behind the tip, because there is no arrow body to clear.
            int labelX = (int) (tipX - nx * 20) - tw / 2;
            int labelY = (int) (tipY - ny * 20) - 4;
            graphics.text(font, Component.literal(distStr).withStyle(ChatFormatting.WHITE), labelX, labelY, PingRenderUtils.getPingColor(ping), true);
        }
    }

    /** Scanline triangle fill for GUI context. */
    private static void drawFilledTriangle(
            GuiGraphicsExtractor graphics,
            int x0, int y0, int x1, int y1, int x2, int y2, int color) {
        // These three swaps sort the vertices by y, so v0 is the top and v2 is the bottom.
        if (y0 > y1) { int tx = x0, ty = y0; x0 = x1; y0 = y1; x1 = tx; y1 = ty; }
        if (y0 > y2) { int tx = x0, ty = y0; x0 = x2; y0 = y2; x2 = tx; y2 = ty; }
        if (y1 > y2) { int tx = x1, ty = y1; x1 = x2; y1 = y2; x2 = tx; y2 = ty; }

        // Zero heights are forced to 1 to avoid dividing by zero on flat triangles. The loop still
        // covers the single row.
        int totalH = y2 - y0;
        if (totalH == 0) totalH = 1;

        for (int y = y0; y <= y2; y++) {
            boolean topHalf = y < y1;
            int segH = topHalf ? (y1 - y0) : (y2 - y1);
            if (segH == 0) segH = 1;

            float alpha1 = (float)(y - y0) / totalH;
            float alpha2 = topHalf ? (float)(y - y0) / segH : (float)(y - y1) / segH;

            // sx1 follows the long edge v0→v2. sx2 follows v0→v1 above v1's row and v1→v2 from
            // that row down.
            int sx1 = (int)(x0 + (x2 - x0) * alpha1);
            int sx2 = topHalf ? (int)(x0 + (x1 - x0) * alpha2) : (int)(x1 + (x2 - x1) * alpha2);
            if (sx1 > sx2) { int tmp = sx1; sx1 = sx2; sx2 = tmp; }

            // The right bound is +1 so that both span ends, which are inclusive pixels, are
            // filled.
            graphics.fill(sx1, y, sx2 + 1, y + 1, color);
        }
    }
}
