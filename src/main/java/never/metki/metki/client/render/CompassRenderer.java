/*
 * Draws the compass strip at the top of the HUD. It first lays down a layered bevelled frame, then
 * tick marks every 5 degrees and eight direction labels, then one icon or marker per rendered
 * ping, and finally a yellow centre needle. Every element is placed by the same mapping: its yaw
 * minus the normalized camera yaw, times pixels per degree, offset from the screen centre. The
 * frame size comes from MetkiConfig, and anything outside the visible arc or the bar's inner edges
 * is skipped.
 */
package never.metki.metki.client.render;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;
import never.metki.metki.client.PingRenderer;

/**
 * Renders the HUD compass bar at the top of the screen. It shows cardinal directions and pings relative to the player's yaw.
 */
public final class CompassRenderer {

    private CompassRenderer() {}

    public static void render(
            GuiGraphicsExtractor graphics,
            Minecraft client,
            Camera camera,
            int screenWidth,
            List<PingRenderer.RenderedPing> renderedList) {
        Font font = client.font;

        int cx = screenWidth / 2;
        MetkiConfig config = MetkiConfig.get();
        int barY = 4;
        // The configured width is split into two halves around the centre x. An odd width loses
        // one pixel to integer division.
        int hw = config.compassWidth / 2;
        int bh = config.compassHeight;
        int visRange = 65; // degrees visible on each side of center

        // With compassWidth 200, hw is 100 and each degree spans 100 / 65 ≈ 1.54 px, so the bar's
        // edge sits 65° from centre.
        double pxPerDeg = (double) hw / visRange;
        // The double modulo maps any yaw into [0, 360). For example, -30 becomes 330 and 725
        // becomes 5.
        float playerYaw = ((camera.yRot() % 360) + 360) % 360;

        // outer shell
        graphics.fill(cx - hw - 2, barY - 1, cx + hw + 2, barY + bh + 1, 0x99000000);
        // medium border
        graphics.fill(cx - hw - 1, barY,     cx + hw + 1, barY + bh,     0xFF5A5A5A);
        // inner fill
        graphics.fill(cx - hw,     barY + 1, cx + hw,     barY + bh - 1, 0xFF1E1E1E);
        // inner highlight (top + left)
        graphics.fill(cx - hw + 1, barY + 1, cx + hw - 1, barY + 2,      0xFF2D2D2D);
        graphics.fill(cx - hw + 1, barY + 1, cx - hw + 2, barY + bh - 1, 0xFF2D2D2D);
        // inner shadow (bottom + right)
        graphics.fill(cx - hw + 1, barY + bh - 2, cx + hw - 1, barY + bh - 1, 0xFF0E0E0E);
        graphics.fill(cx + hw - 2, barY + 1,      cx + hw - 1,  barY + bh - 1, 0xFF0E0E0E);
        // subtle center spine
        int spineY = barY + bh * 5 / 8;
        // The spine sits at 5/8 of the bar height, which is 16 px down for a 26 px bar.
        graphics.fill(cx - hw + 2, spineY, cx + hw - 2, spineY + 1, 0xFF252525);

        // Ticks grow upward from two pixels above the bar's bottom. The ping fallback marker is
        // positioned from this same line.
        int tickBottom = barY + bh - 2;
        for (int deg = 0; deg < 360; deg += 5) {
            double diff = PingRenderUtils.getYawDifference(deg, playerYaw);
            // The extra degree lets ticks reach the edge. The pixel check below still keeps them
            // off the border.
            if (Math.abs(diff) > visRange + 1) continue;

            int tx = cx + (int) Math.round(diff * pxPerDeg);
            if (tx <= cx - hw || tx >= cx + hw) continue;

            // The most specific class wins: 90° multiples are tallest, then 45°, then 10°, then
            // plain 5° steps. With bh = 26 the heights are 10, 7, 4 and 2 px.
            boolean cardinal  = (deg % 90 == 0);
            boolean interCard = (deg % 45 == 0);
            boolean ten       = (deg % 10 == 0);

            int tickH;
            int tickColor;
            if (cardinal) {
                tickH = bh * 10 / 26;
                tickColor = 0xFF888888;
            } else if (interCard) {
                tickH = bh * 7 / 26;
                tickColor = 0xFF666666;
            } else if (ten) {
                tickH = bh * 4 / 26;
                tickColor = 0xFF444444;
            } else {
                tickH = bh * 2 / 26;
                tickColor = 0xFF333333;
            }
            graphics.fill(tx, tickBottom - tickH, tx + 1, tickBottom, tickColor);
        }

        // Angles follow Minecraft's yaw convention, where 0 faces south (+Z) and 180 faces north.
        // North is drawn in red.
        int[] labelAngles = {0, 45, 90, 135, 180, 225, 270, 315};
        String[] labelNames = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};
        int[] labelColors = {0xFFCCCCCC, 0xFF777777,
                0xFFCCCCCC, 0xFF777777,
                0xFFFF5555,
                0xFF777777, 0xFFCCCCCC, 0xFF777777};

        // vertically center text between the top of the bar and above the tick marks
        int textY = barY + Math.max(1, 3 + (bh - 26) / 2);
        // For bh = 26, labels sit 3 px below the bar top. For bh = 20 the formula gives 0, and the
        // max clamps it to 1 px.
        for (int i = 0; i < labelNames.length; i++) {
            double diff = PingRenderUtils.getYawDifference(labelAngles[i], playerYaw);
            if (Math.abs(diff) > visRange + 2) continue;
            int lx = cx + (int) Math.round(diff * pxPerDeg);
            if (lx < cx - hw + 2 || lx > cx + hw - 2) continue;
            int lw = font.width(labelNames[i]);
            graphics.text(font, labelNames[i], lx - lw / 2, textY, labelColors[i], true);
        }

        for (PingRenderer.RenderedPing rp : renderedList) {
            Ping ping = rp.ping;

            double pdx = ping.getX() - camera.position().x;
            double pdz = ping.getZ() - camera.position().z;
            // atan2 measures from +X, and subtracting 90 converts that into yaw. A ping straight
            // along +Z gives atan2 = 90°, so its yaw is 0 (south).
            double pingYaw = Math.toDegrees(Math.atan2(pdz, pdx)) - 90.0;
            double diff = PingRenderUtils.getYawDifference(pingYaw, playerYaw);
            // Pings use a narrower window than ticks and labels, so icons never sit half over the
            // edge.
            if (Math.abs(diff) > visRange - 2) continue;

            int pingX = cx + (int) Math.round(diff * pxPerDeg);
            if (pingX < cx - hw + 3 || pingX > cx + hw - 3) continue;

            int pingColor = PingRenderUtils.getPingColor(ping);
            PingRenderUtils.AvatarInfo av = PingRenderUtils.getAvatarInfo(client, ping);
            ItemStack stack = ping.getItemStack();
            // A ping with container pings shows the item form of the block at its position instead
            // of its own stack. It falls back to a chest when that block is air.
            if (rp.containerPings != null && !rp.containerPings.isEmpty() && client.level != null) {
                BlockPos pos = BlockPos.containing(ping.getX(), ping.getY(), ping.getZ());
                BlockState blockState = client.level.getBlockState(pos);
                if (blockState != null && !blockState.isAir()) {
                    stack = new ItemStack(blockState.getBlock().asItem());
                } else {
                    stack = new ItemStack(Items.CHEST);
                }
            }
            boolean hasItem = stack != null && !stack.isEmpty();

            // A player face takes precedence over an item. Pings with neither get the small
            // three-row diamond below.
            if (av.skin != null || hasItem) {
                graphics.pose().pushMatrix();

                float cScale = 0.6f;
                // At 0.6 scale the 16 px icon is 9.6 px wide. Subtracting half of it centres the
                // icon on pingX.
                float iconSize = 16 * cScale;
                float drawX = pingX - iconSize / 2f;
                // vertically center the icon for all bar heights
                float drawY = barY + (bh - iconSize) / 2f;

                graphics.pose().translate(drawX, drawY);
                graphics.pose().scale(cScale, cScale);

                if (av.skin != null) {
                    PlayerFaceExtractor.extractRenderState(
                            graphics, av.skin, 0, 0, 16);
                } else {
                    graphics.item(stack, 0, 0);
                }
                
                graphics.pose().popMatrix();
            } else {
                int barCenterY = tickBottom - 6;
                graphics.fill(pingX, barCenterY, pingX + 1, barCenterY + 1, pingColor);
                graphics.fill(pingX - 1, barCenterY + 1, pingX + 2, barCenterY + 2, pingColor);
                graphics.fill(pingX, barCenterY + 2, pingX + 1, barCenterY + 3, pingColor);
            }
        }

        // A faint vertical line marks the centre. Three shrinking rows below the bar form a
        // downward-pointing yellow needle.
        graphics.fill(cx,     barY + 2,     cx + 1, tickBottom - 1, 0x22FFCC00);
        graphics.fill(cx - 2, barY + bh,    cx + 3, barY + bh + 1,  0xFFFFCC00);
        graphics.fill(cx - 1, barY + bh + 1, cx + 2, barY + bh + 2,  0xFFFFCC00);
        graphics.fill(cx,     barY + bh + 2, cx + 1, barY + bh + 3,  0xFFFFCC00);
    }
}
