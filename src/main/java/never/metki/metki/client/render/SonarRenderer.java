/*
 * Draws animated sonar shapes into the GUI from rectangle fills and PingRenderUtils.drawLine.
 * drawSonar clamps thickness to 1..radius and progress to 0..1, then picks a style. Filled rings
 * go through drawBand, which walks the rows and computes outer and inner half-widths, so each row
 * needs at most two fills. Outline styles build vertex arrays and hand them to drawPolyline, and
 * several styles turn or stretch with progress. drawCircleBorder and drawHardcoreEcho reuse
 * drawBand directly.
 */
package never.metki.metki.client.render;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import never.metki.metki.MetkiConfig;

/**
 * GUI sonar waves and rings, drawn from fills and lines.
 * <p>
 * Styles follow the "Wave shape" picker: 0 ring, 1 diamond, 2 ripple, 3 triangle,
 * 4 star, 5 square, 6 hearts, 7 firework, 8 worms, 9 fractal. Unknown styles draw the ring.
 * </p>
 */
public final class SonarRenderer {

    private SonarRenderer() {}

    private static final int CIRCLE = 0;
    private static final int DIAMOND = 1;

    /**
     * Each string is one row of the heart bitmap, 7 wide and 6 tall; 'X' cells are filled.
     */
    private static final String[] HEART = {
            ".XX.XX.",
            "XXXXXXX",
            "XXXXXXX",
            ".XXXXX.",
            "..XXX..",
            "...X..."
    };

    /** One wave in the configured style. */
    public static void drawSonar(GuiGraphicsExtractor graphics, int cx, int cy, int radius, int thickness, int argb, double progress) {
        drawSonar(graphics, cx, cy, radius, thickness, argb, progress, MetkiConfig.get().sonarStyle);
    }

    public static void drawSonar(GuiGraphicsExtractor graphics, int cx, int cy, int radius, int thickness, int argb, double progress, int style) {
        if (radius <= 0 || (argb >>> 24) == 0) return;
        // Keeping thickness at or below radius means the inner radius in drawBand is never
        // negative.
        int t = Math.max(1, Math.min(thickness, radius));
        double p = Math.max(0.0, Math.min(1.0, progress));
        switch (style) {
            case 1 -> drawBand(graphics, cx, cy, radius, t, argb, DIAMOND, false);
            case 2 -> drawRipple(graphics, cx, cy, radius, t, argb);
            case 3 -> drawPolygon(graphics, cx, cy, radius, t, argb, 3, -90.0);
            case 4 -> drawStar(graphics, cx, cy, radius, t, argb, p);
            case 5 -> drawSquare(graphics, cx, cy, radius, t, argb);
            case 6 -> drawHearts(graphics, cx, cy, radius, t, argb, p);
            case 7 -> drawFirework(graphics, cx, cy, radius, t, argb, p);
            case 8 -> drawWorms(graphics, cx, cy, radius, t, argb, p);
            case 9 -> drawFractal(graphics, cx, cy, radius, t, argb);
            default -> drawBand(graphics, cx, cy, radius, t, argb, CIRCLE, false);
        }
    }

    public static void drawCircleBorder(GuiGraphicsExtractor graphics, int cx, int cy, int radius, int thickness, int argb) {
        if (radius <= 0 || (argb >>> 24) == 0) return;
        drawBand(graphics, cx, cy, radius, Math.max(1, thickness), argb, CIRCLE, false);
    }

    /** A ring broken at the diagonals, like a radar blip; a dot when it is too small for a ring. */
    public static void drawHardcoreEcho(GuiGraphicsExtractor graphics, int cx, int cy, int radius, int thickness, int argb) {
        if (radius <= 0 || (argb >>> 24) == 0) return;
        int t = Math.max(1, thickness);
        // When the ring would be almost all thickness, a thickness equal to the radius gives an
        // inner radius of 0 and so a solid disc. Example: radius 3 with thickness 2.
        if (radius <= t + 1) {
            drawBand(graphics, cx, cy, radius, radius, argb, CIRCLE, false);
        } else {
            drawBand(graphics, cx, cy, radius, t, argb, CIRCLE, true);
        }
    }

    // ── Filled bands (no pixel drawn twice) ──

    private static void drawBand(GuiGraphicsExtractor graphics, int cx, int cy, int radius, int thickness, int argb, int shape, boolean gapped) {
        int inner = radius - thickness;
        // Covers rows -radius+1..radius-1, which is 2·radius-1 rows, matching the 2·radius-1
        // pixels of the widest row.
        for (int dy = -radius + 1; dy < radius; dy++) {
            int outerEdge = halfWidth(shape, radius, dy);
            int innerEdge = inner > 0 ? halfWidth(shape, inner, dy) : -1;
            // Rows beyond the inner radius, or every row when inner is 0 or less, are filled as
            // one full span.
            if (innerEdge < 0) {
                fillRange(graphics, cx - outerEdge, cx + outerEdge, cy + dy, argb);
            } else {
                // Gapped rings skip rows whose band midpoint lies within 12° of a diagonal, which
                // leaves four breaks.
                if (gapped && nearDiagonal(dy, (outerEdge + innerEdge + 1) / 2.0)) continue;
                fillRange(graphics, cx - outerEdge, cx - innerEdge - 1, cy + dy, argb);
                fillRange(graphics, cx + innerEdge + 1, cx + outerEdge, cy + dy, argb);
            }
        }
    }

    private static int halfWidth(int shape, int radius, int dy) {
        // Example: a circle with radius 5 at dy 3 gives floor(sqrt(25-9)) = 4, so that row spans
        // cx-4..cx+4.
        if (Math.abs(dy) >= radius) return -1;
        if (shape == DIAMOND) return radius - 1 - Math.abs(dy);
        int edge = (int) Math.floor(Math.sqrt((double) radius * radius - (double) dy * dy));
        // Capping at radius-1 keeps the horizontal extent equal to the vertical one.
        return Math.min(radius - 1, edge);
    }

    private static boolean nearDiagonal(int dy, double dx) {
        double angle = Math.toDegrees(Math.atan2(Math.abs(dy), Math.abs(dx)));
        return Math.abs(angle - 45.0) < 12.0;
    }

    private static void fillRange(GuiGraphicsExtractor graphics, int left, int right, int y, int color) {
        if (right >= left) {
            // right is inclusive, while fill's second corner is exclusive, hence +1; a span with
            // right < left draws nothing.
            graphics.fill(left, y, right + 1, y + 1, color);
        }
    }

    // ── Styles ──

    private static void drawRipple(GuiGraphicsExtractor graphics, int cx, int cy, int radius, int thickness, int argb) {
        drawBand(graphics, cx, cy, radius, thickness, argb, CIRCLE, false);
        // The inner rings sit at 2/3 and 1/3 of the radius with 55% and 30% alpha, and appear only
        // while wider than thickness+1. Example: radius 30 gives rings at 20 and 10.
        int second = radius * 2 / 3;
        if (second > thickness + 1) {
            drawBand(graphics, cx, cy, second, thickness, scaleAlpha(argb, 0.55f), CIRCLE, false);
        }
        int third = radius / 3;
        if (third > thickness + 1) {
            drawBand(graphics, cx, cy, third, thickness, scaleAlpha(argb, 0.3f), CIRCLE, false);
        }
    }

    private static void drawSquare(GuiGraphicsExtractor graphics, int cx, int cy, int radius, int thickness, int argb) {
        int left = cx - radius;
        int top = cy - radius;
        int right = cx + radius + 1;
        int bottom = cy + radius + 1;
        // The square spans 2·radius+1 pixels. When two edges of that thickness would meet, it is
        // filled solid; otherwise the four fills do not overlap.
        if (thickness * 2 >= right - left) {
            graphics.fill(left, top, right, bottom, argb);
            return;
        }
        graphics.fill(left, top, right, top + thickness, argb);
        graphics.fill(left, bottom - thickness, right, bottom, argb);
        graphics.fill(left, top + thickness, left + thickness, bottom - thickness, argb);
        graphics.fill(right - thickness, top + thickness, right, bottom - thickness, argb);
    }

    private static void drawPolygon(GuiGraphicsExtractor graphics, int cx, int cy, int radius, int thickness, int argb, int sides, double startDeg) {
        double[] xs = new double[sides];
        double[] ys = new double[sides];
        for (int i = 0; i < sides; i++) {
            // A start of -90° puts the first vertex straight above the centre, since GUI y grows
            // downward.
            double angle = Math.toRadians(startDeg + 360.0 * i / sides);
            xs[i] = cx + Math.cos(angle) * radius;
            ys[i] = cy + Math.sin(angle) * radius;
        }
        drawPolyline(graphics, xs, ys, true, thickness, argb);
    }

    private static void drawStar(GuiGraphicsExtractor graphics, int cx, int cy, int radius, int thickness, int argb, double progress) {
        double[] xs = new double[10];
        double[] ys = new double[10];
        // Ten vertices alternate between the outer radius and 45% of it; progress turns the star
        // by up to 36°.
        double inner = radius * 0.45;
        for (int i = 0; i < 10; i++) {
            double angle = Math.toRadians(-90.0 + 36.0 * i + progress * 36.0);
            double r = i % 2 == 0 ? radius : inner;
            xs[i] = cx + Math.cos(angle) * r;
            ys[i] = cy + Math.sin(angle) * r;
        }
        drawPolyline(graphics, xs, ys, true, thickness, argb);
    }

    private static void drawHearts(GuiGraphicsExtractor graphics, int cx, int cy, int radius, int thickness, int argb, double progress) {
        int unit = Math.max(1, Math.min(2, thickness));
        int width = HEART[0].length() * unit;
        // As many hearts as fit round the circle at 1.6 heart-widths apart, at most 8. Example:
        // radius 20 and unit 2 give width 14, then 125.7 / 22.4 → 5 hearts; fewer than 3 draws one
        // heart at the centre.
        int count = Math.min(8, (int) (2.0 * Math.PI * radius / (width * 1.6)));
        if (count < 3) {
            drawHeart(graphics, cx, cy, unit, argb);
            return;
        }
        for (int i = 0; i < count; i++) {
            double angle = Math.toRadians(-90.0 + 360.0 * i / count + progress * 45.0);
            drawHeart(graphics, cx + (int) Math.round(Math.cos(angle) * radius), cy + (int) Math.round(Math.sin(angle) * radius), unit, argb);
        }
    }

    private static void drawHeart(GuiGraphicsExtractor graphics, int centerX, int centerY, int unit, int argb) {
        // Offsets by half the bitmap size so the heart centres on the point. Example: unit 2 gives
        // left = cx-7 and top = cy-6.
        int left = centerX - HEART[0].length() * unit / 2;
        int top = centerY - HEART.length * unit / 2;
        for (int row = 0; row < HEART.length; row++) {
            String line = HEART[row];
            int col = 0;
            while (col < line.length()) {
                if (line.charAt(col) != 'X') {
                    col++;
                    continue;
                }
                int start = col;
                while (col < line.length() && line.charAt(col) == 'X') col++;
                int y = top + row * unit;
                graphics.fill(left + start * unit, y, left + col * unit, y + unit, argb);
            }
        }
    }

    private static void drawFirework(GuiGraphicsExtractor graphics, int cx, int cy, int radius, int thickness, int argb, double progress) {
        int rays = 12;
        int spark = Math.max(1, thickness);
        for (int i = 0; i < rays; i++) {
            // 12 rays, 30° apart and offset by 15°; every other tip stops at 80% of the radius.
            double angle = Math.toRadians(360.0 * i / rays + 15.0);
            double tip = i % 2 == 0 ? radius : radius * 0.8;
            // As progress goes from 0 to 1, the tail moves from 35% to 80% of the tip distance, so
            // the streak shortens toward its spark.
            double tail = tip * (0.35 + 0.45 * progress);
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            int tipX = cx + (int) Math.round(cos * tip);
            int tipY = cy + (int) Math.round(sin * tip);
            PingRenderUtils.drawLine(graphics, cx + (int) Math.round(cos * tail), cy + (int) Math.round(sin * tail),
                    tipX, tipY, 1, scaleAlpha(argb, 0.7f));
            // The spark is a square spark+1 pixels wide, drawn at full alpha.
            graphics.fill(tipX - spark / 2, tipY - spark / 2, tipX - spark / 2 + spark + 1, tipY - spark / 2 + spark + 1, argb);
        }
    }

    private static void drawWorms(GuiGraphicsExtractor graphics, int cx, int cy, int radius, int thickness, int argb, double progress) {
        int worms = 4;
        int segments = 8;
        double arc = 50.0;
        // The wobble amplitude is 8% of the radius, but at least one pixel.
        double wobble = Math.max(1.0, radius * 0.08);
        for (int w = 0; w < worms; w++) {
            // Four worms spaced 90° apart each cover a 50° arc and drift 120° over the wave.
            double base = w * 360.0 / worms + progress * 120.0;
            double[] xs = new double[segments + 1];
            double[] ys = new double[segments + 1];
            for (int k = 0; k <= segments; k++) {
                double angle = Math.toRadians(base + arc * k / segments);
                // The phase changes with the segment index, progress and worm index, so the worms
                // ripple out of step with each other.
                double r = radius + Math.sin(k * 1.2 + progress * 12.0 + w) * wobble;
                xs[k] = cx + Math.cos(angle) * r;
                ys[k] = cy + Math.sin(angle) * r;
            }
            drawPolyline(graphics, xs, ys, false, thickness, argb);
        }
    }

    /** A Koch snowflake, deeper as the wave grows. */
    private static void drawFractal(GuiGraphicsExtractor graphics, int cx, int cy, int radius, int thickness, int argb) {
        // Depth 0, 1 or 2 by radius, so each side becomes 4^depth lines; depth 2 draws 48 lines in
        // all.
        int depth = radius >= 24 ? 2 : (radius >= 10 ? 1 : 0);
        double[] xs = new double[3];
        double[] ys = new double[3];
        for (int i = 0; i < 3; i++) {
            double angle = Math.toRadians(-90.0 + 120.0 * i);
            xs[i] = cx + Math.cos(angle) * radius;
            ys[i] = cy + Math.sin(angle) * radius;
        }
        for (int i = 0; i < 3; i++) {
            int j = (i + 1) % 3;
            drawKoch(graphics, xs[i], ys[i], xs[j], ys[j], depth, thickness, argb);
        }
    }

    private static void drawKoch(GuiGraphicsExtractor graphics, double ax, double ay, double bx, double by, int depth, int thickness, int argb) {
        if (depth <= 0) {
            PingRenderUtils.drawLine(graphics, (int) Math.round(ax), (int) Math.round(ay), (int) Math.round(bx), (int) Math.round(by), thickness, argb);
            return;
        }
        double dx = (bx - ax) / 3.0;
        double dy = (by - ay) / 3.0;
        double p1x = ax + dx;
        double p1y = ay + dy;
        double p3x = ax + 2.0 * dx;
        double p3y = ay + 2.0 * dy;
        double h = Math.sqrt(3.0) / 2.0;
        // (dy·h, -dx·h) is perpendicular to the side, with the length of the height of an
        // equilateral triangle with side one third. On the clockwise triangle from drawFractal,
        // the bump points outward.
        double p2x = (p1x + p3x) / 2.0 + dy * h;
        double p2y = (p1y + p3y) / 2.0 - dx * h;
        drawKoch(graphics, ax, ay, p1x, p1y, depth - 1, thickness, argb);
        drawKoch(graphics, p1x, p1y, p2x, p2y, depth - 1, thickness, argb);
        drawKoch(graphics, p2x, p2y, p3x, p3y, depth - 1, thickness, argb);
        drawKoch(graphics, p3x, p3y, bx, by, depth - 1, thickness, argb);
    }

    private static void drawPolyline(GuiGraphicsExtractor graphics, double[] xs, double[] ys, boolean closed, int thickness, int argb) {
        // A closed outline also joins the last vertex to the first through the modulo; an open one
        // draws length-1 segments.
        int count = closed ? xs.length : xs.length - 1;
        for (int i = 0; i < count; i++) {
            int j = (i + 1) % xs.length;
            PingRenderUtils.drawLine(graphics, (int) Math.round(xs[i]), (int) Math.round(ys[i]),
                    (int) Math.round(xs[j]), (int) Math.round(ys[j]), thickness, argb);
        }
    }

    private static int scaleAlpha(int argb, float factor) {
        // Keeps the RGB and scales only the alpha. Example: alpha 255 at 0.55 becomes 140.
        int alpha = Math.round(((argb >>> 24) & 0xFF) * factor);
        return (argb & 0x00FFFFFF) | (alpha << 24);
    }
}
