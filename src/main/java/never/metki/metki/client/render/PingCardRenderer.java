/*
 * Draws ping markers as floating cards and a settings-screen preview scene. Every public
 * drawPingMarker overload passes defaults down to the thirteen-argument version. That version
 * resolves the text color, icon stack and title, then draws a full card, a compact card, or both
 * blended during a transition. Both card kinds share the same supporting steps: computeScale for
 * distance and zoom sizing, the PingAnimation expiry slide and appear offset, the lifetime bar and
 * the occlusion stripes. getFullCardBottomOffset repeats the full card's vertical math so a caller
 * can attach a ground stem to the card's bottom edge. Each pose push is paired with a pop, so the
 * caller's transform is unchanged afterwards.
 */
package never.metki.metki.client.render;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.state.BlockState;

import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;
import never.metki.metki.PingType;
import never.metki.metki.client.config.layout.VirtualCanvas;

public final class PingCardRenderer {
    private PingCardRenderer() {}

    /**
     * Returns the interface scale for the settings UI size when pingCardsUseSettingsSize is set,
     * and 1.0 otherwise; computeScale multiplies the configured base scale by this factor.
     */
    public static float getSettingsSizeScale(MetkiConfig config) {
        return config.pingCardsUseSettingsSize ? VirtualCanvas.interfaceScale(config.settingsUiScale) : 1.0f;
    }

    /**
     * Gives the screen-space y offset from a marker's anchor to the bottom edge of its full card.
     * It repeats drawFullCard's scale, expiry slide and appear offset, so the two must change
     * together. With scale 1 and no animation running, the result is round(0 - 6) = -6, which puts
     * the card bottom 6 pixels above the anchor.
     */
    public static int getFullCardBottomOffset(
            MetkiConfig config,
            double distance,
            Minecraft client,
            long time,
            Ping ping,
            List<Ping> containerGroup) {
        double scale = computeScale(config, distance, client, time, ping);
        float fadeOffset = 0.0f;
        long effectiveExpiration = ping.getExpirationTime();
        // A container card lives as long as its longest-lived slot, so the fade starts from the
        // latest expiration in the group rather than from the primary ping's own expiration.
        boolean isContainer = containerGroup != null && !containerGroup.isEmpty();
        if (isContainer) {
            for (Ping groupedPing : containerGroup) {
                effectiveExpiration = Math.max(effectiveExpiration, groupedPing.getExpirationTime());
            }
        }

        // While the expiry slide value is positive, container cards move down and grow by up to
        // 40%, and single cards move up and shrink. At a slide value of 0.5, a container moves
        // 17.5 px and scales by 1.2, while a single card moves -12.5 px and scales by 0.5.
        double easeSlide = PingAnimation.easeOutCubic(time, effectiveExpiration, PingConstants.FADE_DURATION_MS);
        if (easeSlide > 0.0) {
            if (isContainer) {
                fadeOffset = (float) (easeSlide * 35.0);
                scale *= 1.0 + easeSlide * 0.4;
            } else {
                fadeOffset = (float) (-easeSlide * 25.0);
                scale *= 1.0 - easeSlide;
            }
        }
        // The appear offset applies only when no screen is open. It nudges the card down by up to
        // 4 px while it appears; for example, appear 0.5 gives round(2.0) = 2 px.
        if (client.gui.screen() == null) {
            float appear = PingAnimation.appearProgress(time, ping.getCreationTime(), 180.0);
            fadeOffset += (float) Math.round((1.0f - appear) * 4.0f);
        }
        // In drawFullCard's local space the card bottom is at -6 (topY + cardH), and it is scaled
        // before the translate is added. For example, scale 0.8 with fadeOffset 2 gives round(2 -
        // 4.8) = -3.
        return Math.round(fadeOffset - 6.0f * (float) scale);
    }

    /**
     * Shortest form: a single ping with no container group, not forced compact, no occlusion and
     * full visual fade.
     */
    public static void drawPingMarker(
            GuiGraphicsExtractor graphics,
            Minecraft client,
            int x,
            int y,
            Ping ping,
            double distance,
            long time,
            MetkiConfig config) {
        drawPingMarker(graphics, client, x, y, ping, distance, time, null, false, 0.0f, 0.0f, config);
    }

    /**
     * Uses a default preview area of 240 by 120 pixels.
     */
    public static void drawConfigPreview(
            GuiGraphicsExtractor graphics,
            Minecraft client,
            int centerX,
            int centerY,
            PingType type,
            MetkiConfig config) {
        drawConfigPreview(graphics, client, centerX, centerY, 240, 120, type, config);
    }

    /**
     * Builds a small static scene for the settings screen. The sonar rings and ground shadows are
     * drawn first, then the ground stem, a dirt block and the ping card. When the area is large
     * enough, a scaled-down container card with two slots is also drawn on the right. The
     * animation time is clamped so the card neither pops in nor fades out while the preview
     * cycles.
     */
    public static void drawConfigPreview(
            GuiGraphicsExtractor graphics,
            Minecraft client,
            int centerX,
            int centerY,
            int previewWidth,
            int previewHeight,
            PingType type,
            MetkiConfig config) {
        // The UUID comes from name bytes, so each ping type gets the same id on every frame.
        // Entity id -1 and an empty description make the preview render as a plain block ping by
        // "PlayerOne" at 0, 64, 0.
        Ping previewPing = new Ping(
                UUID.nameUUIDFromBytes(("metki-config-preview-" + type.name()).getBytes(StandardCharsets.UTF_8)),
                Identifier.withDefaultNamespace("overworld"),
                0.0,
                64.0,
                0.0,
                type,
                new ItemStack(Items.DIRT),
                -1,
                "PlayerOne",
                "",
                config.pingLifetimeMs);

        long now = System.currentTimeMillis();
        // The cycle lasts the configured lifetime, but never less than one second.
        long previewCycleDuration = Math.max(1000L, config.pingLifetimeMs);
        long previewPhase = Math.floorMod(now, previewCycleDuration);
        // The phase within the cycle is clamped to between 250 ms after creation and 400 ms before
        // the cycle ends. This keeps the preview clear of the start and end animations. With a
        // 5000 ms cycle, a raw phase of 100 becomes 250 and a raw phase of 4900 becomes 4600.
        long stablePreviewPhase = Math.max(250L, Math.min(previewCycleDuration - 400L, previewPhase));
        long previewTime = previewPing.getCreationTime() + stablePreviewPhase;
        // The preview distance changes every 800 ms and steps by 7 modulo 10, giving values from 1
        // to 10. For example, the steps 0, 1 and 2 give 4.0, 1.0 and 8.0 metres.
        double previewDistance = 1.0 + Math.floorMod(now / 800L * 7L + 3L, 10L);

        int horizontalRoom = Math.max(48, previewWidth - 24);
        int verticalRoom = Math.max(48, previewHeight - 20);
        // The container example needs at least 160 by 72 pixels. When it is shown, the primary
        // scene shifts left by previewSplit, which is a quarter of the width clamped to 44 to 92
        // (60 for a width of 240).
        boolean showContainerPreview = previewWidth >= 160 && previewHeight >= 72;
        int previewSplit = Math.max(44, Math.min(92, previewWidth / 4));
        int primaryPingX = showContainerPreview ? centerX - previewSplit : centerX;

        // The dirt block is drawn at double size when the vertical room is at least 72, that is,
        // when the preview is at least 92 pixels tall.
        int blockScale = verticalRoom >= 72 ? 2 : 1;
        int blockSize = 16 * blockScale;
        int primaryCardHeight = PingRenderUtils.getCardDimensions(client, previewPing, previewDistance, null).y;
        // Lays out the card, an 18 px gap and the block as one column centered on centerY. The
        // anchor sits 6 px below the card's scaled height, because drawFullCard lifts the card 6
        // px above its anchor. For example, with a card height of 30, scale 1, a 32 px block and
        // centerY 60: the top is 20, the ping y is 56, the ground center is 84 and the block y is
        // 68.
        int scaledCardHeight = Math.max(18, Math.round(primaryCardHeight * config.pingBaseScale));
        int compositionHeight = scaledCardHeight + blockSize + 18;
        int compositionTop = centerY - compositionHeight / 2;
        int primaryPingY = compositionTop + scaledCardHeight + 6;
        int groundCenterY = compositionTop + scaledCardHeight + 18 + blockSize / 2;
        int blockX = primaryPingX - blockSize / 2;
        int blockY = groundCenterY - blockSize / 2;
        int color = PingRenderUtils.getPingColor(previewPing);
        // The stem keeps the ping's RGB but uses a fixed low alpha of 0x38, so it reads as a faint
        // line.
        int lineColor = (color & 0x00FFFFFF) | 0x38000000;
        int sonarWidth = showContainerPreview ? Math.max(36, previewWidth / 2 - 16) : horizontalRoom;

        // The sonar is drawn first so that the shadow, block, stem and card drawn afterwards paint
        // over it.
        drawPreviewSonar(graphics, primaryPingX, groundCenterY, sonarWidth, verticalRoom, color, now, config);

        // Two ground shadows sit under the block: a 68 px wide darker bar, and a 44 px wide bar
        // just above it.
        graphics.fill(primaryPingX - 34, groundCenterY + blockSize / 2 + 3, primaryPingX + 34, groundCenterY + blockSize / 2 + 6, 0x33000000);
        graphics.fill(primaryPingX - 22, groundCenterY + blockSize / 2, primaryPingX + 22, groundCenterY + blockSize / 2 + 3, 0x22111111);
        if (config.showGroundStem) {
            // The stem runs from the card's bottom edge, found with the same math drawFullCard
            // uses, to 6 px below the top of the block.
            int cardBottomY = primaryPingY + getFullCardBottomOffset(config, previewDistance, client, previewTime, previewPing, null);
            PingRenderUtils.drawLine(graphics, primaryPingX, cardBottomY, primaryPingX, blockY + 6, lineColor);
        }

        graphics.pose().pushMatrix();
        // The translate comes before the scale, so the 16 px item lands at blockX and blockY and
        // covers blockSize pixels.
        graphics.pose().translate(blockX, blockY);
        graphics.pose().scale(blockScale, blockScale);
        graphics.item(new ItemStack(Items.DIRT), 0, 0);
        graphics.pose().popMatrix();

        drawPingMarker(graphics, client, primaryPingX, primaryPingY, previewPing, previewDistance, previewTime, config);

        if (showContainerPreview) {
            // The container example uses two slots with different types, items and authors. It
            // shows the pulsing slot borders and the per-author row colors from drawFullCard's
            // container branch.
            Ping containerPrimary = new Ping(
                    UUID.nameUUIDFromBytes("metki-config-container-primary".getBytes(StandardCharsets.UTF_8)),
                    Identifier.withDefaultNamespace("overworld"),
                    0.0,
                    64.0,
                    0.0,
                    PingType.LOOK,
                    new ItemStack(Items.CHEST),
                    -1,
                    "PlayerOne",
                    "[Chest][slot:0]",
                    config.pingLifetimeMs);
            Ping containerSecondary = new Ping(
                    UUID.nameUUIDFromBytes("metki-config-container-secondary".getBytes(StandardCharsets.UTF_8)),
                    Identifier.withDefaultNamespace("overworld"),
                    0.0,
                    64.0,
                    0.0,
                    PingType.ALERT,
                    new ItemStack(Items.DIAMOND),
                    -1,
                    "PlayerTwo",
                    "[Chest][slot:1]",
                    config.pingLifetimeMs);
            // The container card scale follows the smaller of the width and height ratios, clamped
            // to 0.36 to 0.58. For 240 by 120 the ratios are 0.571 and 0.706, so the scale is
            // 0.571.
            float containerScale = Math.max(0.36f, Math.min(0.58f, Math.min(previewWidth / 420.0f, previewHeight / 170.0f)));
            graphics.pose().pushMatrix();
            // The height is measured with the full group so the anchor offset includes the slot
            // rows.
            int containerCardHeight = PingRenderUtils.getCardDimensions(
                    client,
                    containerPrimary,
                    previewDistance,
                    List.of(containerPrimary, containerSecondary)).y;
            // The anchor is pushed down by half the scaled card height plus 6. Since the full card
            // sits above its anchor, this roughly centers the card on centerY after the translate.
            int containerAnchorY = Math.round(containerCardHeight * config.pingBaseScale / 2.0f) + 6;
            graphics.pose().translate(centerX + previewSplit, centerY);
            graphics.pose().scale(containerScale, containerScale);
            // Offsets the container distance from the primary one, so the two cards show different
            // distance labels; for example, 4.0 becomes (4 + 3) mod 10 + 1 = 8.0.
            double containerDistance = 1.0 + Math.floorMod((long) previewDistance + 3L, 10L);
            drawPingMarker(
                    graphics,
                    client,
                    0,
                    containerAnchorY,
                    containerPrimary,
                    containerDistance,
                    previewTime,
                    List.of(containerPrimary, containerSecondary),
                    config);
            graphics.pose().popMatrix();
        }
    }

    /**
     * Draws expanding rings in the preview. They are skipped in compact mode or when sonar waves
     * are off. The ring radius is capped by the smaller half-dimension minus 8 and never drops
     * below 8 px.
     */
    private static void drawPreviewSonar(GuiGraphicsExtractor graphics, int centerX, int centerY, int previewWidth, int previewHeight, int color, long now, MetkiConfig config) {
        if (config.compactMode || !config.sonarWaves) return;
        int maxRadius = Math.max(8, Math.min(previewWidth / 2 - 8, previewHeight / 2 - 8));
        int configuredRadius = Math.max(8, Math.round(config.sonarMaxSize));
        int baseRadius = Math.min(maxRadius, configuredRadius);
        // At most five waves and at least one are drawn. A speed of 1 gives an 800 ms cycle, and a
        // speed of 4 gives 200 ms, which is raised to the 250 ms floor. With 3 waves and 800 ms,
        // the delay between waves is 800 / 4 = 200 ms.
        int waveCount = Math.min(5, Math.max(1, config.sonarWaveCount));
        int duration = Math.max(250, (int) (800.0f / Math.max(0.2f, config.sonarWaveSpeed)));
        int delay = Math.max(60, duration / Math.max(2, waveCount + 1));
        for (int wave = 0; wave < waveCount; wave++) {
            // Each wave lags the previous one by delay milliseconds. Its progress is the fraction
            // of the current cycle that has elapsed.
            long age = now - (wave * delay);
            double progress = (double) (age % duration) / duration;
            // The radius grows from 4 toward 4 + baseRadius, while alpha fades from 150 to 0 over
            // the cycle. At progress 0.5 with a base radius of 30, this gives radius 19 and alpha
            // 75.
            int radius = Math.max(4, Math.min(maxRadius, (int) (4.0 + (progress * baseRadius))));
            int alpha = (int) ((1.0 - progress) * 150.0);
            int sonarColor = (alpha << 24) | (color & 0x00FFFFFF);
            SonarRenderer.drawSonar(graphics, centerX, centerY, radius, Math.max(1, config.sonarThickness), sonarColor, progress, config.sonarStyle);
        }
    }

    /**
     * Adds a container group; the result is not forced compact and has no occlusion.
     */
    public static void drawPingMarker(
            GuiGraphicsExtractor graphics,
            Minecraft client,
            int x,
            int y,
            Ping ping,
            double distance,
            long time,
            List<Ping> containerGroup,
            MetkiConfig config) {
        drawPingMarker(graphics, client, x, y, ping, distance, time, containerGroup, false, 0.0f, config);
    }

    /**
     * A boolean compact flag becomes a finished transition value: 1 when forced and 0 otherwise.
     */
    public static void drawPingMarker(
            GuiGraphicsExtractor graphics,
            Minecraft client,
            int x,
            int y,
            Ping ping,
            double distance,
            long time,
            List<Ping> containerGroup,
            boolean forceCompact,
            MetkiConfig config) {
        drawPingMarker(graphics, client, x, y, ping, distance, time, containerGroup, forceCompact, forceCompact ? 1.0f : 0.0f, 0.0f, config);
    }

    public static void drawPingMarker(
            GuiGraphicsExtractor graphics,
            Minecraft client,
            int x,
            int y,
            Ping ping,
            double distance,
            long time,
            List<Ping> containerGroup,
            boolean forceCompact,
            float compactTransition,
            MetkiConfig config) {
        drawPingMarker(graphics, client, x, y, ping, distance, time, containerGroup, forceCompact, compactTransition, 0.0f, config);
    }

    /**
     * Adds occlusion progress and fills in a visual fade of 1.
     */
    public static void drawPingMarker(
            GuiGraphicsExtractor graphics,
            Minecraft client,
            int x,
            int y,
            Ping ping,
            double distance,
            long time,
            List<Ping> containerGroup,
            boolean forceCompact,
            float compactTransition,
            float occlusionProgress,
            MetkiConfig config) {
        drawPingMarker(graphics, client, x, y, ping, distance, time, containerGroup, forceCompact, compactTransition, occlusionProgress, 1.0f, config);
    }

    /**
     * Resolves what the card shows and picks the card kind. Alert, danger and look pings take
     * their configured text colors, and item pings use a fixed sky blue; any other type keeps
     * white.
     */
    public static void drawPingMarker(
            GuiGraphicsExtractor graphics,
            Minecraft client,
            int x,
            int y,
            Ping ping,
            double distance,
            long time,
            List<Ping> containerGroup,
            boolean forceCompact,
            float compactTransition,
            float occlusionProgress,
            float visualFade,
            MetkiConfig config) {
        Font font = client.font;

        int color = PingRenderUtils.getPingColor(ping);
        int textColor = 0xFFFFFFFF;
        
        switch (ping.getType()) {
            case ALERT: textColor = config.colorAlert; break;
            case DANGER: textColor = config.colorDanger; break;
            case LOOK: textColor = config.colorLook; break;
            case ITEM: textColor = 0xFF38BDF8; break;
        }

        if (config.rainbowPings) {
            // The rainbow hue comes from the wall clock, not the time argument, so every card
            // shares one hue that cycles every 4 seconds.
            float hue = (float) (System.currentTimeMillis() % 4000L / 4000.0);
            textColor = PingRenderUtils.hsbToRgb(hue, 0.8f, 1.0f) | 0xFF000000;
        }

        boolean isContainer = containerGroup != null && !containerGroup.isEmpty();

        ItemStack stack = ping.getItemStack();
        // A container card shows the block actually standing at the ping position, with a chest
        // when that block is air. Inside the settings screen the chest stack from the ping is
        // kept, so the preview at 0, 64, 0 does not pick up whatever block the current world has
        // there.
        if (isContainer && client.level != null && !(client.gui.screen() instanceof never.metki.metki.client.MetkiConfigScreen)) {
            BlockPos pos = BlockPos.containing(ping.getX(), ping.getY(), ping.getZ());
            BlockState state = client.level.getBlockState(pos);

            if (state != null && !state.isAir()) {
                stack = new ItemStack(state.getBlock().asItem());
            } else {
                stack = new ItemStack(Items.CHEST);
            }
        }

        // An entity ping counts as an entity only while the entity is still loaded in the client
        // level; otherwise it is treated like a block ping.
        boolean hasEntity = ping.getEntityId() != -1 && client.level != null && client.level.getEntity(ping.getEntityId()) != null;
        // An alert with no entity and no item gets a dirt icon and the alert label as its title.
        boolean isDefaultAlertDirt = ping.getType() == PingType.ALERT
                && !hasEntity
                && (stack == null || stack.isEmpty());
        if (isDefaultAlertDirt) {
            stack = new ItemStack(Items.DIRT);
        }
        boolean hasItem = stack != null && !stack.isEmpty();

        // The title is chosen in this order of priority: container title, item name for item
        // pings, entity name, alert label, item name, then type label. Any other type with no item
        // keeps "PING".
        String title = "PING";
        if (isContainer) {
            title = PingRenderUtils.getContainerTitle(ping);
        } else if (ping.getType() == PingType.ITEM) {
            title = stack.getHoverName().getString();
        } else if (hasEntity) {
            Entity entity = client.level.getEntity(ping.getEntityId());
            title = entity.getDisplayName().getString();
        } else if (isDefaultAlertDirt) {
            title = never.metki.metki.client.MetkiConfigScreen.translateKey("metki.ping.type.alert");
        } else if (hasItem) {
            // Water and lava buckets are titled with the fluid block's name rather than the
            // bucket's name.
            if (stack.getItem() == Items.WATER_BUCKET) {
                title = Blocks.WATER.getName().getString();
            } else if (stack.getItem() == Items.LAVA_BUCKET) {
                title = Blocks.LAVA.getName().getString();
            } else {
                title = stack.getHoverName().getString();
            }
        } else {
            switch (ping.getType()) {
                case ALERT: title = never.metki.metki.client.MetkiConfigScreen.translateKey("metki.ping.type.alert"); break;
                case DANGER: title = never.metki.metki.client.MetkiConfigScreen.translateKey("metki.ping.type.danger"); break;
                case LOOK: title = never.metki.metki.client.MetkiConfigScreen.translateKey("metki.ping.type.look"); break;
            }
        }

        // The entity icon is used only when there is no item stack, so a pinged item keeps its own
        // icon.
        if (hasEntity && !hasItem) {
            stack = PingRenderUtils.getEntityIconStack(client.level.getEntity(ping.getEntityId()));
            hasItem = stack != null && !stack.isEmpty();
        }

        PingRenderUtils.AvatarInfo avatarInfo = PingRenderUtils.getAvatarInfo(client, ping);
        // The distance is rounded to whole metres; for example, 12.6 becomes "13m".
        String distStr = String.format("%.0fm", distance);

        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);

        // Between 0 and 1, the two cards blend using a smoothstep of the transition value. The
        // full card shrinks to 88% and fades out, while the compact card grows from 88% to 100%
        // and fades in. At 0.5 both are drawn at 94% scale and half alpha.
        float compactProgress = Math.max(0.0f, Math.min(1.0f, compactTransition));
        if (!config.compactMode && compactProgress > 0.0f && compactProgress < 1.0f) {
            float eased = compactProgress * compactProgress * (3.0f - (2.0f * compactProgress));
            graphics.pose().pushMatrix();
            graphics.pose().scale(1.0f - (eased * 0.12f), 1.0f - (eased * 0.12f));
            drawFullCard(graphics, client, font, config, ping, color, textColor, avatarInfo, title, distStr, distance, time, isContainer, hasItem, stack, containerGroup, occlusionProgress, visualFade, 1.0f - eased);
            graphics.pose().popMatrix();

            graphics.pose().pushMatrix();
            graphics.pose().scale(0.88f + (eased * 0.12f), 0.88f + (eased * 0.12f));
            drawCompactCard(graphics, client, font, config, ping, color, textColor, avatarInfo, title, distStr, distance, time, true, occlusionProgress, visualFade, eased);
            graphics.pose().popMatrix();
        } else if (config.compactMode || forceCompact || compactProgress >= 1.0f) {
            drawCompactCard(graphics, client, font, config, ping, color, textColor, avatarInfo, title, distStr, distance, time, forceCompact, occlusionProgress, visualFade, 1.0f);
        } else {
            drawFullCard(graphics, client, font, config, ping, color, textColor, avatarInfo, title, distStr, distance, time, isContainer, hasItem, stack, containerGroup, occlusionProgress, visualFade, 1.0f);
        }

        graphics.pose().popMatrix();
    }

    /**
     * Draws an 18 px tall pill centered on the anchor, with its label line above. The label holds
     * the optional author, title, distance and short note.
     */
    private static void drawCompactCard(GuiGraphicsExtractor graphics, Minecraft client, Font font, MetkiConfig config, Ping ping, int color, int textColor, PingRenderUtils.AvatarInfo avatarInfo, String title, String distStr, double distance, long time, boolean forceCompact, float occlusionProgress, float visualFade, float transitionAlpha) {
        MutableComponent compactLabel = Component.literal("");
        // The author prefix is left out when the card is forced compact.
        if (config.compactShowAuthor && !forceCompact && !ping.getAuthors().isEmpty()) {
            String author = ping.getAuthors().get(0);
            int authorColor = PingRenderUtils.getAuthorColor(author);
            compactLabel.append(Component.literal(author).withStyle(s -> s.withColor(authorColor)));
            compactLabel.append(Component.literal(config.showLabelSeparator ? " | " : " ").withStyle(ChatFormatting.DARK_GRAY));
        }
        if (config.showBlockName) {
            compactLabel.append(title);
        }
        if (config.compactShowDistance) {
            compactLabel.append(Component.literal(" ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.literal(distStr).withStyle(ChatFormatting.GRAY));
        }
        String compactNote = PingRenderUtils.getDisplayDescription(ping);
        // Descriptions wrapped in brackets, such as container slot tags, are left out of the
        // compact label. Notes wider than 96 px are cut to 90 px and "..." is appended.
        if (config.compactShowDescription
                && compactNote != null
                && !compactNote.isBlank()
                && !(compactNote.startsWith("[") && compactNote.endsWith("]"))) {
            if (font.width(compactNote) > 96) {
                compactNote = font.plainSubstrByWidth(compactNote, 90) + "...";
            }
            compactLabel.append(Component.literal(" • ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.literal(compactNote).withStyle(s -> s.withColor(net.minecraft.network.chat.TextColor.fromRgb(textColor & 0xFFFFFF))));
        }
        // An empty label would leave a bare icon, so the type name is shown instead.
        if (font.width(compactLabel) == 0) {
            String typeName = switch (ping.getType()) {
                case ALERT -> never.metki.metki.client.MetkiConfigScreen.translateKey("metki.ping.type.alert");
                case DANGER -> never.metki.metki.client.MetkiConfigScreen.translateKey("metki.ping.type.danger");
                case LOOK -> never.metki.metki.client.MetkiConfigScreen.translateKey("metki.ping.type.look");
                default -> "Ping";
            };
            compactLabel.append(Component.literal(typeName).withStyle(s -> s.withColor(net.minecraft.network.chat.TextColor.fromRgb(textColor & 0xFFFFFF))));
        }

        boolean compactPlayerTarget = PingRenderUtils.isPlayerInventoryPing(ping.getDescription())
                || (ping.getEntityId() != -1
                        && client.level != null
                        && client.level.getEntity(ping.getEntityId()) instanceof Player);
        // A forced compact card for a player target with a known skin shrinks to a plain 18 px
        // face tile with no text.
        boolean playerFaceOnly = forceCompact && avatarInfo.skin != null && compactPlayerTarget;
        int textWidth = playerFaceOnly ? 0 : font.width(compactLabel);
        boolean showAvatarLeft = config.compactShowAuthor && config.compactShowAvatar && avatarInfo.skin != null && !forceCompact;
        ItemStack compactIconStack = ping.getItemStack();
        boolean compactHasItem = compactIconStack != null && !compactIconStack.isEmpty();
        int cardHeight = 18;
        // The card width depends on the content: 18 for the face tile, 32 or 22 for an author face
        // with or without an item, and 20 or 18 otherwise.
        int cardWidth = playerFaceOnly ? 18 : (showAvatarLeft ? (compactHasItem ? 32 : 22) : (compactHasItem ? 20 : 18));

        double scale = computeScale(config, distance, client, time, ping);
        float alphaMultiplier = 1.0f;
        float fadeOffset = 0.0f;
        
        // Uses the same expiry slide and appear offset as a single full card. Alpha also fades
        // here, and the cross-fade alpha is applied last.
        double easeSlide = PingAnimation.easeOutCubic(time, ping.getExpirationTime(), PingConstants.FADE_DURATION_MS);
        if (easeSlide > 0.0) {
            fadeOffset = (float) (-easeSlide * 25.0);
            scale *= 1.0 - easeSlide;
            alphaMultiplier = (float) (1.0 - easeSlide);
        }
        if (client.gui.screen() == null) {
            float appear = PingAnimation.appearProgress(time, ping.getCreationTime(), 180.0);
            alphaMultiplier *= appear;
            fadeOffset += (float) Math.round((1.0f - appear) * 4.0f);
        }
        alphaMultiplier *= Math.max(0.0f, Math.min(1.0f, transitionAlpha));
        graphics.pose().pushMatrix();
        graphics.pose().translate(0.0f, fadeOffset);
        graphics.pose().scale((float) scale, (float) scale);

        // Unlike the full card, the compact card is centered on the anchor.
        int drawX = -(cardWidth / 2);
        int drawY = -(cardHeight / 2);

        boolean isVanilla = config.uiStyle == MetkiConfig.UIStyle.VANILLA;
        // Vanilla style 1 draws a tinted dark box with a 1 px ping-colored frame at alpha 80.
        // Style 2 draws only a translucent black box. The default style adds a 1 px drop shadow, a
        // 2 px ping-colored accent bar on the left and a frame at alpha 102.
        if (isVanilla && config.vanillaPingStyle == 1) {
            int vanillaBg = ((int) (config.cardOpacity * 240.0f * alphaMultiplier) << 24) | 0x100010;
            graphics.fill(drawX, drawY, drawX + cardWidth, drawY + cardHeight, vanillaBg);
            int borderAlpha = (int) (80.0f * alphaMultiplier);
            int outerBorder = (color & 0xFFFFFF) | (borderAlpha << 24);
            graphics.fill(drawX, drawY, drawX + cardWidth, drawY + 1, outerBorder);
            graphics.fill(drawX, drawY + cardHeight - 1, drawX + cardWidth, drawY + cardHeight, outerBorder);
            graphics.fill(drawX, drawY, drawX + 1, drawY + cardHeight, outerBorder);
            graphics.fill(drawX + cardWidth - 1, drawY, drawX + cardWidth, drawY + cardHeight, outerBorder);
        } else if (isVanilla && config.vanillaPingStyle == 2) {
            int vanillaBg = ((int) (96.0f * alphaMultiplier) << 24);
            graphics.fill(drawX, drawY, drawX + cardWidth, drawY + cardHeight, vanillaBg);
        } else {
            int cardAlpha = (int) (config.cardOpacity * 255.0f * alphaMultiplier);
            int bgColor = (cardAlpha << 24) | 0x0F172A;
            
            graphics.fill(drawX + 1, drawY + 1, drawX + cardWidth + 1, drawY + cardHeight + 1, (int) (85.0f * alphaMultiplier) << 24);
            graphics.fill(drawX, drawY, drawX + cardWidth, drawY + cardHeight, bgColor);
            int accentAlpha = (int) (204.0f * alphaMultiplier);
            int accentColor = (color & 0xFFFFFF) | (accentAlpha << 24);
            graphics.fill(drawX, drawY, drawX + 2, drawY + cardHeight, accentColor);

            int borderAlpha = (int) (102.0f * alphaMultiplier);
            int borderColor = (color & 0xFFFFFF) | (borderAlpha << 24);
            graphics.fill(drawX, drawY, drawX + cardWidth, drawY + 1, borderColor);
            graphics.fill(drawX, drawY + cardHeight - 1, drawX + cardWidth, drawY + cardHeight, borderColor);
            graphics.fill(drawX + 2, drawY, drawX + 3, drawY + cardHeight, borderColor);
            graphics.fill(drawX + cardWidth - 1, drawY, drawX + cardWidth, drawY + cardHeight, borderColor);
        }

        // The author's own pings get a 1 px bottom line in the highlight color, or in their team
        // color when that option is on and the team has a color. Vanilla style 2 does not show
        // this line.
        if (config.showOwnPingHighlight && client.player != null && !(isVanilla && config.vanillaPingStyle == 2)) {
            String playerName = client.player.getName().getString();
            if (ping.getAuthors().contains(playerName)) {
                int baseColor = config.ownPingHighlightColor;
                if (config.ownPingUsePlayerColor && client.player.getTeam() != null) {
                    baseColor = client.player.getTeam().getColor().map(teamColor -> 0xFF000000 | teamColor.textColor().getValue()).orElse(baseColor);
                }
                int hlColor = (baseColor & 0xFFFFFF) | ((int)(136.0f * alphaMultiplier) << 24);
                graphics.fill(drawX, drawY + cardHeight - 1, drawX + cardWidth, drawY + cardHeight, hlColor);
            }
        }

        // The lifetime bar is drawn in the 3 px strip just above the card's top edge.
        drawLifetimeBar(graphics, drawX, drawY, cardWidth, ping, time, color, alphaMultiplier, config.showPingLifetimeBar);
        setCardShader(visualFade, alphaMultiplier);

        // In face-only mode a 16 px face fills the tile. Otherwise an 8 px author face sits at the
        // left, with the item icon shifted right to 13 px to make room for it.
        if (playerFaceOnly) {
            PlayerFaceExtractor.extractRenderState(graphics, avatarInfo.skin, drawX + 1, drawY + 1, 16);
        } else if (showAvatarLeft) {
            int faceX = drawX + (compactHasItem ? 3 : 4);
            int faceY = drawY + 5;
            PlayerFaceExtractor.extractRenderState(graphics, avatarInfo.skin, faceX, faceY, 8);
        }
        if (!playerFaceOnly && compactHasItem) {
            int iconX = drawX + (showAvatarLeft ? 13 : 2);
            int iconY = drawY + 1;
            graphics.item(compactIconStack, iconX, iconY);
        } else if (!playerFaceOnly) {
            // Without an item, the type glyph is drawn twice: a dark copy 1 px down-right as a
            // shadow, then the colored glyph on top.
            int glyphX = drawX + (showAvatarLeft ? 16 : 9);
            int glyphY = drawY + 9;
            drawTypeGlyph(graphics, ping.getType(), glyphX + 1, glyphY + 1, 0xCC000000, 1);
            drawTypeGlyph(graphics, ping.getType(), glyphX, glyphY, color, 1);
        }

        int textX = -(textWidth / 2);
        // The label is centered horizontally and sits 11 px above the card, clear of the lifetime
        // bar.
        int textY = drawY - 11;
        if (!playerFaceOnly) {
            graphics.text(font, compactLabel, textX, textY, 0xFFFFFFFF, true);
        }
        // The occlusion stripes are drawn last so they cover the icon and frame.
        drawOcclusionTexture(graphics, drawX, drawY, cardWidth, cardHeight, occlusionProgress, color);
        resetCardShader();
        graphics.pose().popMatrix();
    }

    /**
     * Draws the detailed card above the anchor: a label line, description lines or container slot
     * rows, and an icon with an optional author face. It also adds an arrow for player targets, an
     * author list below and reaction pills above.
     */
    private static void drawFullCard(GuiGraphicsExtractor graphics, Minecraft client, Font font, MetkiConfig config, Ping ping, int color, int textColor, PingRenderUtils.AvatarInfo avatarInfo, String title, String distStr, double distance, long time, boolean isContainer, boolean hasItem, ItemStack stack, List<Ping> containerGroup, float occlusionProgress, float visualFade, float transitionAlpha) {
        // Distance label
        String distCatKey = "metki.ping.distance.far";
        // Distance category: up to 15 is near, up to 50 is medium, beyond that is far. For
        // example, 30 m reads as medium.
        if (distance <= 15) {
            distCatKey = "metki.ping.distance.near";
        } else if (distance <= 50) {
            distCatKey = "metki.ping.distance.medium";
        }
        Component distCat = Component.translatable(distCatKey);

        MutableComponent labelComp = Component.literal("").withStyle(s -> s.withColor(net.minecraft.network.chat.TextColor.fromRgb(textColor & 0xFFFFFF)));
        boolean hasLabel = false;
        if (config.showDistance) {
            labelComp.append(distCat);
            hasLabel = true;
        }
        if (config.showBlockName) {
            if (hasLabel) {
                labelComp.append(Component.literal(config.showLabelSeparator ? " | " : " ").withStyle(ChatFormatting.DARK_GRAY));
            }
            labelComp.append(title);
            hasLabel = true;
        }
        if (config.showDistance) {
            labelComp.append(Component.literal(" (" + distStr + ")").withStyle(ChatFormatting.GRAY));
        }

        // Determine if it is a dropped item
        boolean isWorldDrop = PingRenderUtils.isWorldDrop(ping.getDescription());
        boolean isProjectilePing = false;
        // Thrown item projectiles later skip the author line and the reactions.
        if (!isContainer && ping.getEntityId() != -1 && client.level != null) {
            Entity entity = client.level.getEntity(ping.getEntityId());
            if (entity instanceof ThrowableItemProjectile) {
                isProjectilePing = true;
            }
        }

        // Containers carry no description, since their slots become rows. Descriptions starting
        // with "metki." are treated as translation keys.
        String desc = isContainer ? "" : PingRenderUtils.getDisplayDescription(ping);
        if (desc.startsWith("metki.")) {
            desc = never.metki.metki.client.MetkiConfigScreen.translateKey(desc);
        }
        // When a thrower is known, the description becomes the dropped-by text. Inside the
        // settings screen, item pings show the generic name "Player". World drops name the ping
        // author instead.
        if (!isContainer && avatarInfo.throwerName != null) {
            if (client.gui.screen() instanceof never.metki.metki.client.MetkiConfigScreen && ping.getType() == PingType.ITEM) {
                desc = never.metki.metki.client.MetkiConfigScreen.translateKey("metki.ping.dropped.prefix") + "Player";
            } else {
                desc = never.metki.metki.client.MetkiConfigScreen.translateKey("metki.ping.dropped.prefix") + avatarInfo.throwerName;
            }
        } else if (isWorldDrop) {
            desc = never.metki.metki.client.MetkiConfigScreen.translateKey("metki.ping.dropped_by_world") + ping.getAuthor();
        }

        // For loaded block pings on a jukebox, the description is replaced with song info. If no
        // info is available but the block state has a record, "♪ ..." is shown.
        if (!isContainer && ping.getEntityId() == -1 && client.level != null) {
            BlockPos pos = BlockPos.containing(ping.getX(), ping.getY(), ping.getZ());
            if (client.level.hasChunkAt(pos)) {
                BlockState bs = client.level.getBlockState(pos);
                if (bs.getBlock() == Blocks.JUKEBOX) {
                    String jbInfo = PingRenderUtils.getJukeboxSongInfo(client, pos);
                    if (jbInfo != null) {
                        desc = jbInfo;
                    } else if (bs.hasProperty(JukeboxBlock.HAS_RECORD) && bs.getValue(JukeboxBlock.HAS_RECORD)) {
                        desc = "♪ ...";
                    }
                }
            }
        }

        // The type name is shown only when both the label and the description are empty.
        if (font.width(labelComp) == 0 && (desc == null || desc.isEmpty())) {
            String typeName = switch (ping.getType()) {
                case ALERT -> never.metki.metki.client.MetkiConfigScreen.translateKey("metki.ping.type.alert");
                case DANGER -> never.metki.metki.client.MetkiConfigScreen.translateKey("metki.ping.type.danger");
                case LOOK -> never.metki.metki.client.MetkiConfigScreen.translateKey("metki.ping.type.look");
                default -> "Ping";
            };
            labelComp.append(Component.literal(typeName).withStyle(s -> s.withColor(net.minecraft.network.chat.TextColor.fromRgb(textColor & 0xFFFFFF))));
        }

        // The text column width is the widest of the label and each newline-separated description
        // line; each line adds 10 px of height.
        int textWidth = font.width(labelComp);
        boolean hasDesc = desc != null && !desc.isEmpty();
        List<String> lines = new ArrayList<>();
        if (hasDesc) {
            for (String split : desc.split("\n")) {
                lines.add(split);
                textWidth = Math.max(textWidth, font.width(split));
            }
        }

        // The icon column is 34 wide for a face plus an item (16 + 2 + 16), 16 for either one
        // alone, and 6 for just the type glyph.
        int iconWidth;
        if (avatarInfo.skin != null) {
            iconWidth = hasItem ? 34 : 16;
        } else {
            iconWidth = hasItem ? 16 : 6;
        }

        int spacing = 6;
        int paddingLeft = 6;
        int paddingRight = 6;

        int cardW;
        int cardH;
        // Only slots expired less than 300 ms ago are counted, matching the row loop below. A row
        // is 24 px of slot and gap plus its text. The height is a 20 px header plus 20 per slot,
        // with at least one slot, so two slots give 60.
        if (isContainer) {
            int maxRowWidth = 0;
            int activeSlots = 0;
            for (Ping slotPing : containerGroup) {
                if (time > slotPing.getExpirationTime() + 300L) continue;
                activeSlots++;
                ItemStack item = slotPing.getItemStack();
                if (item != null && !item.isEmpty()) {
                    String rowText = item.getHoverName().getString() + " (" + slotPing.getAuthor() + ")";
                    maxRowWidth = Math.max(maxRowWidth, font.width(rowText));
                }
            }
            if (activeSlots == 0) activeSlots = 1;
            int groupItemsWidth = 24 + maxRowWidth;
            int contentWidth = Math.max(textWidth, groupItemsWidth);
            cardW = paddingLeft + iconWidth + spacing + contentWidth + paddingRight;
            cardH = 20 + (activeSlots * 20);
        } else {
            // For example, 80 px of text with an item and no face gives 6 + 16 + 6 + 80 + 6 = 114
            // wide. One description line gives a height of 32.
            cardW = paddingLeft + iconWidth + spacing + textWidth + paddingRight;
            cardH = hasDesc ? 22 + lines.size() * 10 : 22;
        }

        int leftX = -cardW / 2;
        // The card's bottom edge sits 6 px above the anchor; getFullCardBottomOffset relies on
        // this.
        int topY = -cardH - 6;

        double scale = computeScale(config, distance, client, time, ping);
        float alphaMultiplier = 1.0f;
        float fadeOffset = 0.0f;

        // Shared expiration calculation for fading and larger scale
        long effectiveExpiration = ping.getExpirationTime();
        if (isContainer && containerGroup != null) {
            for (Ping cp : containerGroup) {
                if (cp.getExpirationTime() > effectiveExpiration) {
                    effectiveExpiration = cp.getExpirationTime();
                }
            }
        }
        
        double easeSlide = PingAnimation.easeOutCubic(time, effectiveExpiration, PingConstants.FADE_DURATION_MS);
        if (easeSlide > 0.0) {
        if (isContainer) {
                fadeOffset = (float) (easeSlide * 35.0);
                scale *= 1.0 + (easeSlide * 0.4);
            } else {
                fadeOffset = (float) (-easeSlide * 25.0);
                scale *= 1.0 - easeSlide;
            }
            alphaMultiplier = (float) (1.0 - easeSlide);
        }
        if (client.gui.screen() == null) {
            float appear = PingAnimation.appearProgress(time, ping.getCreationTime(), 180.0);
            alphaMultiplier *= appear;
            fadeOffset += (float) Math.round((1.0f - appear) * 4.0f);
        }
        alphaMultiplier *= Math.max(0.0f, Math.min(1.0f, transitionAlpha));
        graphics.pose().pushMatrix();
        graphics.pose().translate(0.0f, fadeOffset);
        graphics.pose().scale((float) scale, (float) scale);
        setCardShader(visualFade, alphaMultiplier);

        boolean isVanilla = config.uiStyle == MetkiConfig.UIStyle.VANILLA;
        // Vanilla style 1 adds an inner 1 px frame at alpha 32 inside the outer frame at alpha 80.
        // The default style frames the full card at alpha 68.
        if (isVanilla && config.vanillaPingStyle == 1) {
            int vanillaBg = ((int) (config.cardOpacity * 240.0f * alphaMultiplier) << 24) | 0x100010;
            graphics.fill(leftX, topY, leftX + cardW, topY + cardH, vanillaBg);
            int borderAlpha = (int) (80.0f * alphaMultiplier);
            int outerBorder = (color & 0xFFFFFF) | (borderAlpha << 24);
            int innerBorder = (color & 0xFFFFFF) | ((int) (32.0f * alphaMultiplier) << 24);
            graphics.fill(leftX, topY, leftX + cardW, topY + 1, outerBorder);
            graphics.fill(leftX, topY + cardH - 1, leftX + cardW, topY + cardH, outerBorder);
            graphics.fill(leftX, topY, leftX + 1, topY + cardH, outerBorder);
            graphics.fill(leftX + cardW - 1, topY, leftX + cardW, topY + cardH, outerBorder);
            graphics.fill(leftX + 1, topY + 1, leftX + cardW - 1, topY + 2, innerBorder);
            graphics.fill(leftX + 1, topY + cardH - 2, leftX + cardW - 1, topY + cardH - 1, innerBorder);
            graphics.fill(leftX + 1, topY + 1, leftX + 2, topY + cardH - 1, innerBorder);
            graphics.fill(leftX + cardW - 2, topY + 1, leftX + cardW - 1, topY + cardH - 1, innerBorder);
        } else if (isVanilla && config.vanillaPingStyle == 2) {
            int vanillaBg = ((int) (96.0f * alphaMultiplier) << 24);
            graphics.fill(leftX, topY, leftX + cardW, topY + cardH, vanillaBg);
        } else {
            int cardAlpha = (int) (config.cardOpacity * 255.0f * alphaMultiplier);
            int bgColor = (cardAlpha << 24) | 0x0F172A;
            
            graphics.fill(leftX + 1, topY + 1, leftX + cardW + 1, topY + cardH + 1, (int) (85.0f * alphaMultiplier) << 24);
            graphics.fill(leftX, topY, leftX + cardW, topY + cardH, bgColor);
            int accentAlpha = (int) (204.0f * alphaMultiplier);
            int accentColor = (color & 0xFFFFFF) | (accentAlpha << 24);
            graphics.fill(leftX, topY, leftX + 2, topY + cardH, accentColor);

            int borderAlpha = (int) (68.0f * alphaMultiplier);
            int borderColor = (color & 0xFFFFFF) | (borderAlpha << 24);
            graphics.fill(leftX, topY, leftX + cardW, topY + 1, borderColor);
            graphics.fill(leftX, topY + cardH - 1, leftX + cardW, topY + cardH, borderColor);
            graphics.fill(leftX + 2, topY, leftX + 3, topY + cardH, borderColor);
            graphics.fill(leftX + cardW - 1, topY, leftX + cardW, topY + cardH, borderColor);
        }

        if (config.showOwnPingHighlight && client.player != null && !(isVanilla && config.vanillaPingStyle == 2)) {
            String playerName = client.player.getName().getString();
            if (ping.getAuthors().contains(playerName)) {
                int baseColor = config.ownPingHighlightColor;
                if (config.ownPingUsePlayerColor && client.player.getTeam() != null) {
                    baseColor = client.player.getTeam().getColor().map(teamColor -> 0xFF000000 | teamColor.textColor().getValue()).orElse(baseColor);
                }
                int hlColor = (baseColor & 0xFFFFFF) | ((int)(136.0f * alphaMultiplier) << 24);
                graphics.fill(leftX, topY + cardH - 1, leftX + cardW, topY + cardH, hlColor);
            }
        }

        drawLifetimeBar(graphics, leftX, topY, cardW, ping, time, color, alphaMultiplier, config.showPingLifetimeBar);

        int iconX = leftX + paddingLeft;
        // Container icons align with the header row; other icons are centered vertically on the
        // card.
        int iconY = isContainer ? topY + 3 : topY + (cardH - 16) / 2;
        
        if (avatarInfo.skin != null) {
            PlayerFaceExtractor.extractRenderState(graphics, avatarInfo.skin, iconX, iconY, 16);
            if (hasItem) {
                graphics.item(stack, iconX + 18, iconY);
                graphics.itemDecorations(font, stack, iconX + 18, iconY);
            }
        } else if (hasItem) {
            graphics.item(stack, iconX, iconY);
            graphics.itemDecorations(font, stack, iconX, iconY);
        } else {
            // The glyph is centered vertically on the card, 3 px inside the icon column.
            int glyphX = iconX + 3;
            int glyphY = topY + cardH / 2;
            drawTypeGlyph(graphics, ping.getType(), glyphX + 1, glyphY + 1, 0xCC000000, 1);
            drawTypeGlyph(graphics, ping.getType(), glyphX, glyphY, color, 1);
        }

        int textX = iconX + iconWidth + spacing;
        // The label sits at 7 for containers, at 5 above the description lines, or centered on the
        // 9 px font height.
        int textY = isContainer ? topY + 7 : (hasDesc ? topY + 5 : topY + (cardH - 9) / 2);
        graphics.text(font, labelComp, textX, textY, 0xFFFFFFFF, true);

        if (isContainer) {
            // Slot rows start below the 20 px header. Their borders pulse on a 1.5 s sine, with
            // the multiplier running from 0.10 to 1.00.
            int itemsY = topY + 20;
            float pulseT = (float) (System.currentTimeMillis() % 1500L / 1500.0);
            float pulseMult = 0.55f + 0.45f * (float) Math.sin(pulseT * Math.PI * 2.0);

            int renderedIdx = 0;
            for (int i = 0; i < containerGroup.size(); i++) {
                Ping slotPing = containerGroup.get(i);
                // Uses the same 300 ms grace as the sizing loop. renderedIdx advances only for
                // drawn rows, so the rows stack without gaps.
                if (time > slotPing.getExpirationTime() + 300L) continue;

                int slotX = leftX + 6;
                ItemStack item = slotPing.getItemStack();
                if (item != null && !item.isEmpty()) {
                    int baseColor = switch (slotPing.getType()) {
                        case ALERT -> config.colorAlert;
                        case DANGER -> config.colorDanger;
                        case LOOK -> config.colorLook;
                        default -> 0x5A5A5A;
                    };

                    // Each color channel is dimmed by the pulse. The border alpha runs from 75 to
                    // 255, and the glow alpha from 8 to 80.
                    int red = (int) (((baseColor >> 16) & 0xFF) * pulseMult);
                    int green = (int) (((baseColor >> 8) & 0xFF) * pulseMult);
                    int blue = (int) ((baseColor & 0xFF) * pulseMult);
                    
                    int pulseAlpha = (int) (200.0f * pulseMult) + 55;
                    int slotBorderColor = (pulseAlpha << 24) | (red << 16) | (green << 8) | blue;
                    
                    int rowY = itemsY + (renderedIdx * 20);
                    int glowAlpha = (int) (80.0f * pulseMult);
                    int glowColor = (glowAlpha << 24) | (red << 16) | (green << 8) | blue;
                    
                    // Vanilla style 2 draws a plain dark slot. Other styles draw a 1 px glow
                    // outside the slot, the pulsing border and a dark inner square.
                    if (isVanilla && config.vanillaPingStyle == 2) {
                        graphics.fill(slotX, rowY, slotX + 18, rowY + 18, 0x8C000000);
                    } else {
                        graphics.fill(slotX - 1, rowY - 1, slotX + 19, rowY + 19, glowColor);
                        graphics.fill(slotX, rowY, slotX + 18, rowY + 18, slotBorderColor);
                        graphics.fill(slotX + 1, rowY + 1, slotX + 17, rowY + 17, 0xFF121212);
                    }

                    graphics.item(item, slotX + 1, rowY + 1);
                    graphics.itemDecorations(font, item, slotX + 1, rowY + 1);

                    int labelX = slotX + 18 + 6;
                    int labelY = rowY + 5;

                    int authorColor = PingRenderUtils.getAuthorColor(slotPing.getAuthor());
                    Component itemText = Component.literal(item.getHoverName().getString()).withStyle(ChatFormatting.GRAY);
                    Component playerText = Component.literal(" (" + slotPing.getAuthor() + ")")
                            .withStyle(s -> s.withColor(authorColor));
                            
                    Component rowComp = Component.literal("").append(itemText).append(playerText);
                    graphics.text(font, rowComp, labelX, labelY, 0xFFFFFFFF, true);
                    renderedIdx++;
                }
            }
        } else if (hasDesc) {
            // Description lines start 17 px below the top and are 10 px apart. Dropped-by and
            // world-drop lines color the name part with that author's color.
            int lineY = topY + 17;
            for (String line : lines) {
                String droppedPrefix = never.metki.metki.client.MetkiConfigScreen.translateKey("metki.ping.dropped.prefix");
                String worldPrefix = never.metki.metki.client.MetkiConfigScreen.translateKey("metki.ping.dropped_by_world");
                
                Component descComp;
                if (line.startsWith(droppedPrefix) && avatarInfo.throwerName != null) {
                    int authorColor = PingRenderUtils.getAuthorColor(avatarInfo.throwerName);
                    descComp = Component.literal(droppedPrefix).withStyle(s -> s.withColor(net.minecraft.network.chat.TextColor.fromRgb(textColor & 0xFFFFFF)))
                            .append(Component.literal(avatarInfo.throwerName).withStyle(s -> s.withColor(authorColor)));
                } else if (isWorldDrop && line.startsWith(worldPrefix)) {
                    String finderName = ping.getAuthor();
                    int authorColor = PingRenderUtils.getAuthorColor(finderName);
                    
                    descComp = Component.literal(worldPrefix).withStyle(s -> s.withColor(net.minecraft.network.chat.TextColor.fromRgb(textColor & 0xFFFFFF)))
                            .append(Component.literal(finderName).withStyle(s -> s.withColor(authorColor)));
                } else {
                    descComp = Component.literal(line).withStyle(s -> s.withColor(net.minecraft.network.chat.TextColor.fromRgb(textColor & 0xFFFFFF)));
                }
                
                graphics.text(font, descComp, textX, lineY, 0xFFFFFFFF, true);
                lineY += 10;
            }
        }

        // Player targets get a 4-row arrow under the card's center; the rows are 9, 7, 5 and 3 px
        // wide.
        boolean isPlayerPing = PingRenderUtils.isPlayerInventoryPing(ping.getDescription())
                || (ping.getEntityId() != -1 && client.level != null && client.level.getEntity(ping.getEntityId()) instanceof Player);
        if (isPlayerPing) {
            int arrowSize = 4;
            int arrowTopY = topY + cardH;
            for (int i = 0; i < arrowSize; i++) {
                int width = arrowSize - i;
                graphics.fill(leftX + cardW / 2 - width, arrowTopY + i, leftX + cardW / 2 + width + 1, arrowTopY + i + 1, color);
            }
        }

        // At most four authors are listed, comma-separated and centered 2 px below the card. Any
        // remaining authors appear as a count in the translated extra pattern.
        if (!isContainer && !isProjectilePing) {
            List<String> authors = ping.getAuthors();
            if (authors != null && !authors.isEmpty()) {
                int MAX_SHOWN = 4;
                MutableComponent authorsComp = Component.literal("");
                int shown = Math.min(authors.size(), MAX_SHOWN);
                for (int i = 0; i < shown; ++i) {
                    String author = authors.get(i);
                    int authorColor = PingRenderUtils.getAuthorColor(author);
                    authorsComp.append(Component.literal(author).withStyle(s -> s.withColor(authorColor)));
                    if (i < shown - 1) {
                        authorsComp.append(Component.literal(", ").withStyle(ChatFormatting.GRAY));
                    }
                }
                if (authors.size() > MAX_SHOWN) {
                    int extra = authors.size() - MAX_SHOWN;
                    authorsComp.append(Component.literal(String.format(never.metki.metki.client.MetkiConfigScreen.translateKey("metki.ping.authors.extra"), extra)).withStyle(ChatFormatting.GRAY));
                }
                int authorWidth = font.width(authorsComp);
                graphics.text(font, authorsComp, -(authorWidth / 2), topY + cardH + 2, 0xFFFFFFFF, true);
            }

            // Only the last two reactions are drawn, stacked upward from above the card. A count
            // line for the hidden ones sits above them. For example, 5 reactions start at topY -
            // 24 - 11 - 3 = topY - 38, then draw pills at topY - 27 and topY - 15, which end 4 px
            // above the top.
            int totalReactions = ping.getReactions().size();
            int shownReactions = Math.min(2, totalReactions);
            int hiddenReactions = Math.max(0, totalReactions - shownReactions);
            int reactionY = topY - (shownReactions * 12) - (hiddenReactions > 0 ? 11 : 0) - 3;
            if (hiddenReactions > 0) {
                String extra = String.format(never.metki.metki.client.MetkiConfigScreen.translateKey("metki.ping.reactions.extra"), hiddenReactions);
                int extraWidth = font.width(extra);
                graphics.text(font, extra, -extraWidth / 2, reactionY + 1, 0xFFAAAAAA, true);
                reactionY += 11;
            }
            int firstReaction = Math.max(0, totalReactions - shownReactions);
            for (int index = 0; index < shownReactions; index++) {
                Ping.Reaction reaction = ping.getReactions().get(firstReaction + index);
                // Each pill pops in over 220 ms with a cubic ease-out, growing from 72% to full
                // size and rising 4 px. The translate, scale and translate-back sequence keeps the
                // scaling centered on the pill's middle row.
                float appearProgress = Math.max(0.0f, Math.min(1.0f, (time - reaction.createdAtMillis()) / 220.0f));
                float appearEase = 1.0f - (float) Math.pow(1.0f - appearProgress, 3.0);
                String label = reaction.author() + ": " + reaction.response();
                // Labels wider than 132 px are cut to 126 px and "..." is appended. The pill is 18
                // px wider than the label, and the text starts 13 px in, after the color stripe
                // and the 8 px face.
                if (font.width(label) > 132) {
                    label = font.plainSubstrByWidth(label, 126) + "...";
                }
                int pillWidth = Math.max(40, font.width(label) + 18);
                int pillLeft = -pillWidth / 2;
                int reactionColor = PingRenderUtils.getAuthorColor(reaction.author());
                float appearScale = 0.72f + 0.28f * appearEase;
                graphics.pose().pushMatrix();
                graphics.pose().translate(0.0f, reactionY + 5.0f + (1.0f - appearEase) * 4.0f);
                graphics.pose().scale(appearScale, appearScale);
                graphics.pose().translate(0.0f, -(reactionY + 5.0f));
                graphics.fill(pillLeft - 1, reactionY - 1, pillLeft + pillWidth + 1, reactionY + 11, multiplyAlpha(0xCC000000, appearEase));
                graphics.fill(pillLeft, reactionY, pillLeft + pillWidth, reactionY + 10, multiplyAlpha(0xE0151520, appearEase));
                graphics.fill(pillLeft, reactionY, pillLeft + 1, reactionY + 10, multiplyAlpha(0xFF000000 | reactionColor, appearEase));
                PlayerFaceExtractor.extractRenderState(graphics, PingRenderUtils.getPlayerSkinByName(client, reaction.author()), pillLeft + 3, reactionY + 1, 8);
                graphics.text(font, label, pillLeft + 13, reactionY + 1, multiplyAlpha(0xFFFFFFFF, appearEase), true);
                graphics.pose().popMatrix();
                reactionY += 12;
            }
        }

        // The occlusion overlay is drawn over the card body only; reactions and authors stay
        // uncovered.
        drawOcclusionTexture(graphics, leftX, topY, cardW, cardH, occlusionProgress, color);
        resetCardShader();
        graphics.pose().popMatrix();
    }

    private static void setCardShader(float visualFade, float alphaMultiplier) {
        float brightness = Math.max(0.0f, Math.min(1.0f, visualFade));
        float alpha = Math.max(0.0f, Math.min(1.0f, alphaMultiplier * brightness));
    }

    private static void resetCardShader() {
    }

    /**
     * Draws a dark veil plus moving diagonal stripes in the ping color over a card's interior. The
     * strength follows a smoothstep of progress. Nothing is drawn when the strength is at or below
     * 0.01 or the card is smaller than 8 by 6.
     */
    private static void drawOcclusionTexture(GuiGraphicsExtractor graphics, int left, int top, int width, int height, float progress, int pingColor) {
        float eased = Math.max(0.0f, Math.min(1.0f, progress));
        eased = eased * eased * (3.0f - 2.0f * eased);
        if (eased <= 0.01f || width < 8 || height < 6) {
            return;
        }

        int veilAlpha = Math.round(54.0f * eased);
        graphics.fill(left + 1, top + 1, left + width - 1, top + height - 1, (veilAlpha << 24) | 0x101012);

        int stripeAlpha = Math.round(92.0f * eased);
        int stripeColor = (stripeAlpha << 24) | (pingColor & 0x00FFFFFF);
        // The phase steps through 12 positions every 42 ms, so the stripes scroll.
        int phase = (int) ((System.currentTimeMillis() / 42L) % 12L);
        int right = left + width - 1;
        int bottom = top + height - 1;

        for (int y = top + 1; y < bottom; y++) {
            // Each row shifts the stripe start by 2 px, which turns the 2 px wide stripes, spaced
            // 12 px apart, into diagonals. They are clipped to the inner rectangle.
            int rowPhase = Math.floorMod((y - top) * 2 + phase, 12);
            for (int x = left + 1 - rowPhase; x < right; x += 12) {
                int stripeLeft = Math.max(left + 1, x);
                int stripeRight = Math.min(right, x + 2);
                if (stripeRight > stripeLeft) {
                    graphics.fill(stripeLeft, y, stripeRight, y + 1, stripeColor);
                }
            }
        }
    }

    /**
     * Draws a 2 px dark strip above the card, with a 1 px fill in the ping color showing the
     * fraction of the lifecycle remaining. For a 100 px card with 25% left, the fill is round(98 ×
     * 0.25) = 25 px. Nothing is drawn when disabled or when the card is narrower than 6 px.
     */
    private static void drawLifetimeBar(GuiGraphicsExtractor graphics, int left, int top, int width, Ping ping, long time, int color, float alphaMultiplier, boolean enabled) {
        if (!enabled || width < 6) {
            return;
        }
        long duration = Math.max(1L, ping.getLifecycleDurationMs());
        double remaining = Math.max(0.0, Math.min(1.0, (double) (ping.getExpirationTime() - time) / duration));
        int innerWidth = Math.max(0, width - 2);
        int filledWidth = (int) Math.round(innerWidth * remaining);
        int backgroundAlpha = Math.round(150.0f * alphaMultiplier);
        int fillAlpha = Math.round(230.0f * alphaMultiplier);
        graphics.fill(left, top - 3, left + width, top - 1, backgroundAlpha << 24);
        if (filledWidth > 0) {
            graphics.fill(left + 1, top - 2, left + 1 + filledWidth, top - 1, (fillAlpha << 24) | (color & 0x00FFFFFF));
        }
    }

    /**
     * Scales only the alpha byte, reading it with an unsigned shift, and clamps the factor to
     * 0..1. For example, 0xCC000000 at 0.5 becomes 0x66000000.
     */
    private static int multiplyAlpha(int color, float multiplier) {
        int alpha = Math.round(((color >>> 24) & 0xFF) * Math.max(0.0f, Math.min(1.0f, multiplier)));
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /**
     * Draws a small shape in units of unit pixels. Alert is a plus of 2- and 4-unit bars, danger
     * is a stack widening from 2 to 6 units, look is an eye with a dark center, and item is a
     * 4-unit square. Types not listed draw nothing.
     */
    private static void drawTypeGlyph(GuiGraphicsExtractor graphics, PingType type, int centerX, int centerY, int color, int unit) {
        switch (type) {
            case ALERT:
                graphics.fill(centerX - unit, centerY - 3 * unit, centerX + unit, centerY - unit, color);
                graphics.fill(centerX - 2 * unit, centerY - unit, centerX + 2 * unit, centerY + unit, color);
                graphics.fill(centerX - unit, centerY + unit, centerX + unit, centerY + 3 * unit, color);
                break;
            case DANGER:
                graphics.fill(centerX - unit, centerY - 3 * unit, centerX + unit, centerY - unit, color);
                graphics.fill(centerX - 2 * unit, centerY - unit, centerX + 2 * unit, centerY + unit, color);
                graphics.fill(centerX - 3 * unit, centerY + unit, centerX + 3 * unit, centerY + 3 * unit, color);
                graphics.fill(centerX - unit / 2, centerY, centerX + unit / 2 + 1, centerY + unit, color);
                break;
            case LOOK:
                graphics.fill(centerX - 3 * unit, centerY - unit, centerX - unit, centerY + unit, color);
                graphics.fill(centerX - 2 * unit, centerY - 2 * unit, centerX + 2 * unit, centerY + 2 * unit, color);
                graphics.fill(centerX + unit, centerY - unit, centerX + 3 * unit, centerY + unit, color);
                graphics.fill(centerX - unit, centerY - unit, centerX + unit, centerY + unit, 0xFF101010);
                break;
            case ITEM:
                graphics.fill(centerX - 2 * unit, centerY - 2 * unit, centerX + 2 * unit, centerY + 2 * unit, color);
                break;
        }
    }

    /**
     * Scales from the base scale times the settings size factor. Past the threshold distance, the
     * base is divided by 1 + excess × 0.1 × the distance factor; for example, 20 past the
     * threshold with factor 1 gives base / 3. The result is floored at the minimum ratio of the
     * base.
     */
    private static double computeScale(MetkiConfig config, double distance, Minecraft client, long time, Ping ping) {
        double baseScale = config.pingBaseScale * getSettingsSizeScale(config);
        double distMult = config.pingDistanceScale;
        double scale = baseScale;
        if (distance > PingConstants.SCALE_THRESHOLD_DISTANCE) {
            scale = baseScale / (1.0 + (distance - PingConstants.SCALE_THRESHOLD_DISTANCE) * 0.1 * distMult);
            scale = Math.max(PingConstants.MIN_PING_SCALE_RATIO * baseScale, scale);
        }
        if (client.level != null && client.gameRenderer != null && client.gameRenderer.mainCamera() != null) {
            try {
                double fov = client.gameRenderer.mainCamera().getFov();
                double defaultFov = client.options.fov().get();
                // When the camera FOV is narrower than the configured one, as when zoomed, the
                // card grows with the zoom ratio up to a capped factor. For example, a configured
                // 70 and a camera 35 give a zoom factor of 2. Any error reading the camera leaves
                // the distance-only scale in place.
                if (fov < defaultFov && fov > 0.0) {
                    double zoomFactor = defaultFov / fov;
                    scale *= Math.min(PingConstants.MAX_ZOOM_FACTOR, 1.0 + (zoomFactor - 1.0) * PingConstants.ZOOM_SCALE_MULTIPLIER);
                }
            } catch (Throwable ignored) {
            }
        }
        return scale;
    }
}
