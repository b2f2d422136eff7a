/*
 * Shows a timed radial picker for choosing a ping type, with an optional quick-chat phrase
 * submenu, and reports the choice through a callback. Each frame, extractRenderState clamps and
 * reads the cursor, maps it to a sector, advances the hold timer that opens the submenu, eases the
 * animation values and draws either the classic four-slot layout (style 0) or the wheel drawn by
 * RadialMenuVisuals (style 1). Clicks, number keys and the ping key's release call
 * triggerSelectedPing and then start a 150 ms fade. The next frame after the fade ends swaps to
 * the game or to the settings screen. While the screen is open, movement keys are mirrored onto
 * their mappings so the player can keep moving.
 */
package never.metki.metki.client;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;

import never.metki.metki.MetkiConfig;
import never.metki.metki.PingType;
import never.metki.metki.client.config.layout.RadialCanvas;

import org.lwjgl.glfw.GLFW;

public class RadialMenuScreen extends Screen {

    /**
     * Chosen in beginClose and read by finishClose only after the fade has run out.
     */
    private enum CloseDestination {
        GAME,
        SETTINGS
    }

    /**
     * Receives the chosen type and the phrase text; the text is empty when no phrase was picked.
     */
    public interface PingTriggerCallback {
        void onTrigger(PingType type, String text);
    }

    private final PingTriggerCallback callback;
    /**
     * Stays null while nothing is hovered and during the first 20% of the opening fade.
     */
    private PingType selectedType = null;

    private boolean settingsHovered = false;
    private long initTime = 0;
    /**
     * Indexed 0 LOOK, 1 ALERT, 2 DANGER, 3 settings, matching the sector codes from
     * radialSectorAt; each value eases toward 0 or 1.
     */
    private final float[] hoverProgress = new float[4];
    private float focusProgress;
    private float cancelHoverProgress;
    /**
     * Set by init so the first rendered frame warps the cursor to the screen centre and treats its
     * offset as zero.
     */
    private boolean cursorNeedsCentering = true;
    private long lastRenderTime = 0;
    private boolean closing;
    private long closeStartedAt;
    private CloseDestination closeDestination = CloseDestination.GAME;
    /**
     * Holds only the mappings this screen has pressed, compared by identity, so each press or
     * release changes a mapping's state once.
     */
    private final Set<KeyMapping> heldMovementKeys = Collections.newSetFromMap(new IdentityHashMap<>());
    private PingType lastHoveredType = null;

    private static final long CLOSE_ANIMATION_MS = 150L;
    /**
     * Below this opacity, phrase cards and the centre label are not drawn at all.
     */
    private static final float TEXT_OPACITY_CUTOFF = 0.04F;

    /**
     * Keeps the last submenu type after inSubmenu turns false, so the phrases can fade out before
     * this is cleared.
     */
    private PingType submenuVisualType = null;
    private long hoverStartTime = 0;
    private boolean inSubmenu = false;
    private float submenuAnimProgress = 0;
    /**
     * Fractional phrase index eased toward the selected phrase, or toward 1 (the middle) when none
     * is selected; only the wheel drawing uses it.
     */
    private float phraseSlotPosition = 1.0F;
    private int selectedSubOption = -1;
    /**
     * Remembers the last highlighted phrase so the fade-out keeps showing it.
     */
    private int submenuVisualSelectedSubOption = -1;

    protected RadialMenuScreen(PingTriggerCallback callback) {
        super(Component.literal("Radial Menu"));
        this.callback = callback;
    }

    @Override
    protected void init() {
        // Resetting initTime restarts the 220 ms opening fade, and resetting lastRenderTime keeps
        // the first frame delta small.
        this.initTime = System.currentTimeMillis();
        this.lastRenderTime = System.currentTimeMillis();
        this.cursorNeedsCentering = true;
        super.init();
        // Runs after super.init so movement keys still held when the screen opens keep acting on
        // their mappings.
        restoreHeldMovementKeys();
    }

    @Override
    public void onClose() {
        // Only starts the fade; extractRenderState calls finishClose once the fade has finished.
        beginClose(CloseDestination.GAME);
    }

    private void beginClose(CloseDestination destination) {
        // Later calls are ignored, so the first destination wins and the fade timer is not
        // restarted.
        if (this.closing) return;
        this.closing = true;
        this.closeStartedAt = System.currentTimeMillis();
        this.closeDestination = destination;
    }

    private void finishClose() {
        if (this.closeDestination == CloseDestination.SETTINGS) {
            // Passes this screen to the config screen, which it can use as its parent.
            this.minecraft.gui.setScreen(new MetkiConfigScreen(this));
        } else {
            super.onClose();
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Left empty so the world behind the menu is not dimmed or blurred.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float pt) {}

    /**
     * Returns three card centres relative to the hovered slot's centre. For ALERT with cardWidth
     * 82 and slotSize 40, the spacing is 86 and y is -(20+8+30) = -58, giving a row above the
     * slot. For LOOK with cardWidth 112, x is 56+20+9 = 85, giving a column 20 px apart to the
     * right; DANGER mirrors this to the left.
     */
    private int[][] getSubmenuOffsets(PingType type, int cardWidth, int slotSize) {
        int gap = 9;
        if (type == PingType.ALERT) {
            int spacing = cardWidth + 4;
            int y = -(slotSize / 2 + 8 + 30);
            return new int[][]{{-spacing, y}, {0, y}, {spacing, y}};
        } else if (type == PingType.LOOK) {
            int x = (cardWidth / 2) + (slotSize / 2) + gap;
            return new int[][]{{x, -20}, {x, 0}, {x, 20}};
        } else if (type == PingType.DANGER) {
            int x = -((cardWidth / 2) + (slotSize / 2) + gap);
            return new int[][]{{x, -20}, {x, 0}, {x, 20}};
        }
        // Types other than the three get all cards at the slot centre.
        return new int[][]{{0, 0}, {0, 0}, {0, 0}};
    }

    private int getPingAccentColor(PingType type) {
        MetkiConfig config = MetkiConfig.get();
        if (type == PingType.ALERT) return config.colorAlert;
        if (type == PingType.DANGER) return config.colorDanger;
        if (type == PingType.LOOK) return config.colorLook;
        return 0xFFFFFFFF;
    }

    /**
     * Maps a card index to a phrase number through the configured per-type array and then to a
     * translated string. For example, an alertPhrases array of {4,0,2} turns index 0 into the key
     * "metki.quickchat.alert.4". An index outside the array is used as the phrase number directly.
     * Any other type yields an empty string.
     */
    static String quickChatText(PingType type, int index) {
        MetkiConfig cfg = MetkiConfig.get();
        int phraseIdx = index;
        String key = "";
        if (type == PingType.ALERT) {
            if (index >= 0 && index < cfg.alertPhrases.length) phraseIdx = cfg.alertPhrases[index];
            key = "metki.quickchat.alert." + phraseIdx;
        } else if (type == PingType.DANGER) {
            if (index >= 0 && index < cfg.dangerPhrases.length) phraseIdx = cfg.dangerPhrases[index];
            key = "metki.quickchat.danger." + phraseIdx;
        } else if (type == PingType.LOOK) {
            if (index >= 0 && index < cfg.lookPhrases.length) phraseIdx = cfg.lookPhrases[index];
            key = "metki.quickchat.look." + phraseIdx;
        }

        if (!key.isEmpty()) {
            return MetkiConfigScreen.translateKey(key);
        }
        return "";
    }

    private void drawPhraseOption(GuiGraphicsExtractor g, int cx, int cy, int width, int index, String phrase, boolean hovered, int accentColor, float visibility, float overallOpacity) {
        // Visibility is smoothed first, and the card is skipped when either the smoothed value or
        // the combined opacity is too small to see.
        float smooth = smoothStep(visibility);
        if (smooth <= 0.01F) return;
        float opacity = smooth * overallOpacity;
        if (opacity <= TEXT_OPACITY_CUTOFF) return;

        int height = 17;
        int left = cx - width / 2;
        int top = cy - height / 2;
        // A 1 px black frame is drawn first, and the body, the top and bottom borders and the 2 px
        // accent stripe on the left are painted over it.
        g.fill(left - 1, top - 1, left + width + 1, top + height + 1, multiplyAlpha(0xFF000000, opacity));
        g.fill(left, top, left + width, top + height, multiplyAlpha(hovered ? 0xEE111111 : 0xDD494949, opacity));
        int borderColor = hovered ? accentColor : 0xFF444444;
        g.fill(left, top, left + width, top + 1, multiplyAlpha(borderColor, opacity));
        g.fill(left, top + height - 1, left + width, top + height, multiplyAlpha(borderColor, opacity));
        g.fill(left, top, left + 2, top + height, multiplyAlpha(accentColor, opacity));

        String number = (index + 1) + ".";
        g.text(this.font, number, left + 6, top + 5, multiplyAlpha(accentColor, opacity), true);
        // The phrase starts 4 px after the "n." prefix and is cut to the remaining width minus 5
        // px of right padding.
        int textX = left + 6 + this.font.width(number) + 4;
        String visiblePhrase = fitText(phrase, width - (textX - left) - 5);
        g.text(this.font, visiblePhrase, textX, top + 5, multiplyAlpha(hovered ? accentColor : 0xFFFFFFFF, opacity), true);
    }

    /**
     * Scales only the alpha byte and keeps RGB. The opacity is clamped to 0..1, so 0xDD (221) at
     * 0.5 becomes round(110.5) = 111 = 0x6F.
     */
    private static int multiplyAlpha(int color, float opacity) {
        int alpha = Math.round(((color >>> 24) & 0xFF) * Math.max(0f, Math.min(1f, opacity)));
        return (alpha << 24) | (color & 0xFFFFFF);
    }

    /**
     * Returns the cubic ease 3x²−2x³ of the clamped input, so 0.5 stays 0.5 and 0.25 becomes
     * 0.15625.
     */
    private static float smoothStep(float value) {
        float amount = Math.max(0f, Math.min(1f, value));
        return amount * amount * (3f - 2f * amount);
    }

    /**
     * The index is not used, so all three cards share the same progress.
     */
    private static float phraseCardProgress(float submenuProgress, int index) {
        return Math.max(0f, Math.min(1f, submenuProgress));
    }

    /**
     * Adds characters while the prefix plus the "..." suffix still fits. If even the first
     * character does not fit, only "..." is returned, which can be wider than maxWidth.
     */
    private String fitText(String text, int maxWidth) {
        if (this.font.width(text) <= maxWidth) return text;
        String suffix = "...";
        int suffixWidth = this.font.width(suffix);
        StringBuilder visible = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (this.font.width(visible.toString() + text.charAt(i)) + suffixWidth > maxWidth) break;
            visible.append(text.charAt(i));
        }
        return visible + suffix;
    }

    private static final Identifier WHEEL_LOOK = Identifier.fromNamespaceAndPath("metki", "textures/gui/wheel_look.png");
    private static final Identifier WHEEL_ALERT = Identifier.fromNamespaceAndPath("metki", "textures/gui/wheel_alert.png");
    private static final Identifier WHEEL_DANGER = Identifier.fromNamespaceAndPath("metki", "textures/gui/wheel_danger.png");
    private static final Identifier WHEEL_SETTINGS = Identifier.fromNamespaceAndPath("metki", "textures/gui/wheel_settings.png");

    /**
     * Draws one classic slot: frame, translucent body, border, an inner highlight when hovered,
     * and the icon with a 1 px black shadow. progress drives the body opacity and dimProgress
     * darkens the icon.
     */
    private void drawMinecraftSlot(GuiGraphicsExtractor g, int slotCx, int slotCy, int size, Identifier texture, boolean hovered, float dimProgress, float progress, int accentColor, float opacity) {
        int half = size / 2;
        int left = slotCx - half;
        int top = slotCy - half;

        // --- 1px black outline around the slot ---
        g.fill(left - 1, top - 1, left + size + 1, top + size + 1, multiplyAlpha(0xFF000000, opacity));

        // --- CLASSIC MINECRAFT INVENTORY SLOT BACKGROUND ---
        // Dark base that becomes more opaque as the slot is hovered
        int alpha = (int) (0x88 + 0x33 * progress);
        int bg = (alpha << 24) | 0x0A0A0A;
        g.fill(left, top, left + size, top + size, multiplyAlpha(bg, opacity));

        // --- SOLID BORDERS (Gray by default, theme color when hovered) ---
        int borderColor = hovered ? accentColor : 0xFF444444; // Solid dark gray when inactive
        g.fill(left, top, left + size, top + 1, multiplyAlpha(borderColor, opacity));
        g.fill(left, top + size - 1, left + size, top + size, multiplyAlpha(borderColor, opacity));
        g.fill(left, top, left + 1, top + size, multiplyAlpha(borderColor, opacity));
        g.fill(left + size - 1, top, left + size, top + size, multiplyAlpha(borderColor, opacity));

        if (hovered) {
            // Subtle inner highlight (top-left)
            int innerColor = 0x22FFFFFF;
            g.fill(left + 1, top + 1, left + size - 1, top + 2, multiplyAlpha(innerColor, opacity));
            g.fill(left + 1, top + 1, left + 2, top + size - 1, multiplyAlpha(innerColor, opacity));
        }

        // --- CENTERED ICON WITH BRIGHTNESS CONTROL ---
        if (texture != null) {
            int iconSize = 24;
            int halfIcon = iconSize / 2;
            
            // 1. Draw Shadow: Render the texture at 1px offset tinted black.
            g.pose().pushMatrix();
            // Translating to the slot centre lets the icon be placed by its half-size offset; the
            // whole 16×16 texture is drawn at 24×24.
            g.pose().translate(slotCx, slotCy);
            g.blit(RenderPipelines.GUI_TEXTURED, texture, -halfIcon + 1, -halfIcon + 1, 
                0.0f, 0.0f, iconSize, iconSize, 16, 16, 16, 16, 0xFF000000);
            g.pose().popMatrix();
            
            // 2. Draw Main Icon: darkened down to 48% brightness as dimProgress reaches 1.
            float brightness = 1.0F - 0.52F * Math.max(0f, Math.min(1f, dimProgress));
            int shade = Math.round(255.0F * brightness);
            
            g.pose().pushMatrix();
            g.pose().translate(slotCx, slotCy);
            g.blit(RenderPipelines.GUI_TEXTURED, texture, -halfIcon, -halfIcon, 
                0.0f, 0.0f, iconSize, iconSize, 16, 16, 16, 16, 0xFF000000 | (shade * 0x010101));
            g.pose().popMatrix();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int cx = this.width / 2;
        int cy = this.height / 2;
        MetkiConfig config = MetkiConfig.get();
        long now = System.currentTimeMillis();
        float closeProgress = closing ? Math.min(1F, (now - closeStartedAt) / (float) CLOSE_ANIMATION_MS) : 0F;
        // When the fade has finished, the screen switches away without drawing this frame.
        if (closing && closeProgress >= 1F) {
            finishClose();
            return;
        }

        float closeEase = smoothStep(closeProgress);
        float renderScale = RadialCanvas.scale(width, height, config.settingsUiScale, config.radialMenuUsesSettingsSize);
        long elapsed = System.currentTimeMillis() - initTime;
        // The opening uses a cubic ease-out, so halfway through (110 ms) openingEase is 1−0.5³ =
        // 0.875.
        float openingProgress = Math.min(1.0f, (float)elapsed / 220.0f); // 220ms opening
        float openingEase = 1.0F - (float) Math.pow(1.0F - openingProgress, 3.0D);
        // The opening and closing fades multiply, so the menu can fade out even before it has
        // fully faded in.
        float menuOpacity = openingEase * (1.0F - closeEase);

        double rawDx = mouseX - cx;
        double rawDy = mouseY - cy;
        // The warp takes effect for later events, so this frame treats the cursor as exactly
        // centred.
        if (cursorNeedsCentering) {
            setCursorFromGui(cx, cy);
            rawDx = 0;
            rawDy = 0;
            cursorNeedsCentering = false;
        }

        double rawDistance = Math.hypot(rawDx, rawDy);
        // The cursor cannot go further than 132 GUI px times the scale from the centre. At scale
        // 1, a cursor at offset (200, 0) is moved back to (132, 0).
        double maxCursorRadius = 132D * renderScale;
        if (rawDistance > maxCursorRadius) {
            rawDx = rawDx / rawDistance * maxCursorRadius;
            rawDy = rawDy / rawDistance * maxCursorRadius;
            setCursorFromGui(cx + rawDx, cy + rawDy);
        }

        // Dividing by renderScale maps the cursor into unscaled layout coordinates, because all
        // hit tests use fixed distances such as 46 and 74.
        double localMouseX = cx + rawDx / renderScale;
        double localMouseY = cy + rawDy / renderScale;
        double dx = localMouseX - cx;
        double dy = localMouseY - cy;
        double distToCenter = Math.hypot(dx, dy);

        // The sector codes are 0 LOOK, 1 ALERT, 2 DANGER and 3 settings, with −1 for none.
        int hoveredSector = radialSectorAt(config.radialMenuStyle, dx, dy, distToCenter);
        PingType hoveredType = switch (hoveredSector) {
            case 0 -> PingType.LOOK;
            case 1 -> PingType.ALERT;
            case 2 -> PingType.DANGER;
            default -> null;
        };
        boolean hoveredSettings = hoveredSector == 3;

        if (!closing && inSubmenu) {
            // The wheel keeps the submenu only while the cursor stays in the same sector. The
            // classic style keeps it while the cursor is inside a box covering the slot and its
            // phrase cards.
            boolean keepSubmenu = config.radialMenuStyle == 1
                ? hoveredType == selectedType
                : isInsideClassicSubmenuRegion(selectedType, dx, dy);
            // Leaving the region drops the submenu and takes the new hover in the same frame.
            if (!keepSubmenu) {
                inSubmenu = false;
                selectedSubOption = -1;
                selectedType = hoveredType;
                settingsHovered = hoveredSettings;
            }
        }

        if (!closing && !inSubmenu) {
            // For the first 44 ms the hover is ignored, so the cursor's starting position cannot
            // select anything.
            if (openingProgress < 0.2F) {
                selectedType = null;
                settingsHovered = false;
            } else {
                selectedType = hoveredType;
                settingsHovered = hoveredSettings;
            }
        }

        // The frame delta falls back to 16 ms only when no earlier time has been recorded.
        float dtSeconds = lastRenderTime == 0 ? 0.016F : (now - lastRenderTime) / 1000.0F;
        lastRenderTime = now;

        if (!closing && selectedType != null) {
            // Moving to another type restarts the hold timer and closes any submenu.
            if (selectedType != this.lastHoveredType) {
                this.lastHoveredType = selectedType;
                this.hoverStartTime = now;
                this.inSubmenu = false;
                this.selectedSubOption = -1;
            } else if (!inSubmenu) {
                long holdDuration = config.quickPhraseHoldMillis();
                long hoverElapsed = now - hoverStartTime;
                // Hovering one type for the configured hold time opens its phrase submenu.
                if (hoverElapsed >= holdDuration) {
                    inSubmenu = true;
                }
            }
        } else if (!closing) {
            this.lastHoveredType = null;
            this.hoverStartTime = 0;
            inSubmenu = false;
        }

        if (inSubmenu && selectedType != null) {
            submenuVisualType = selectedType;
        }

        if (!closing) {
            if (inSubmenu) {
                // Each frame closes a share of the gap to the target equal to min(1, dt×rate); at
                // 16 ms and rate 14, that share is 0.224. Fading out uses the faster rate of 18.
                submenuAnimProgress += (1f - submenuAnimProgress) * Math.min(1f, dtSeconds * 14f);
            } else {
                submenuAnimProgress += (0f - submenuAnimProgress) * Math.min(1f, dtSeconds * 18f);
                // Snapping to zero and clearing the visual type stops the submenu from being drawn
                // at all.
                if (submenuAnimProgress < 0.01f) {
                   submenuAnimProgress = 0f;
                   submenuVisualType = null;
                   submenuVisualSelectedSubOption = -1;
                }
            }
        }

        PingType animationSelectedType = selectedType;
        if (!closing) {
            for (int i = 0; i < hoverProgress.length; i++) {
                boolean isHovered = (i == 0 && animationSelectedType == PingType.LOOK)
                        || (i == 1 && animationSelectedType == PingType.ALERT)
                        || (i == 2 && animationSelectedType == PingType.DANGER)
                        || (i == 3 && settingsHovered);
                float target = isHovered ? 1.0f : 0.0f;
                hoverProgress[i] += (target - hoverProgress[i]) * Math.min(1.0f, dtSeconds * 18f);
            }

            // focusProgress×(1−hover) becomes the dim amount, so non-hovered icons darken once any
            // slot is hovered.
            float focusTarget = animationSelectedType != null || settingsHovered ? 1.0F : 0.0F;
            focusProgress += (focusTarget - focusProgress) * Math.min(1.0F, dtSeconds * 12F);
        }

        // Classic slots are 40 px wide and sit 46 px from the centre, the same distance
        // radialSectorAt uses with its ±22 hit box.
        int baseDist = 46;
        int sizeRight = 40;
        int distRight = baseDist;

        int sizeUp = 40;
        int distUp = baseDist;

        int sizeLeft = 40;
        int distLeft = baseDist;

        int sizeDown = 40;
        int distDown = baseDist;

        if (!closing && config.radialMenuStyle == 1 && inSubmenu && selectedType != null) {
            // In the wheel style the phrase is picked by angle inside the sector, not by hovering
            // a card.
            selectedSubOption = wheelPhraseIndex(selectedType, dx, dy);
        }
        if (!closing && inSubmenu) {
            float phraseSlotTarget = selectedSubOption >= 0 ? selectedSubOption : 1f;
            phraseSlotPosition += (phraseSlotTarget - phraseSlotPosition) * Math.min(1f, dtSeconds * 9f);
        }
        if (inSubmenu) {
            submenuVisualSelectedSubOption = selectedSubOption;
        }

        PingType visualSelectedType = selectedType;
        int visualSelectedSubOption = inSubmenu ? selectedSubOption : submenuVisualSelectedSubOption;

        // Translating, scaling and translating back scales the whole layout around the screen
        // centre.
        graphics.pose().pushMatrix();
        graphics.pose().translate(cx, cy);
        graphics.pose().scale(renderScale, renderScale);
        graphics.pose().translate(-cx, -cy);

        if (config.radialMenuStyle == 1) {
            // The hub counts as hovered only after half the opening (110 ms); this drives only its
            // highlight animation.
            boolean cancelHovered = distToCenter <= RadialMenuVisuals.hubRadius(74) + 2 && openingProgress >= 0.5F;
            float cancelTarget = cancelHovered ? 1F : 0F;
            if (!closing) {
                cancelHoverProgress += (cancelTarget - cancelHoverProgress) * Math.min(1F, dtSeconds * 14F);
            }
            RadialMenuVisuals.drawWheel(graphics, cx, cy, 74, focusProgress, hoverProgress, cancelHoverProgress, config, menuOpacity);
            if (submenuVisualType != null && submenuAnimProgress > 0.01F) {
                String[] phrases = {
                    quickChatText(submenuVisualType, 0),
                    quickChatText(submenuVisualType, 1),
                    quickChatText(submenuVisualType, 2)
                };
                RadialMenuVisuals.drawWheelPhrases(graphics, cx, cy, 74, submenuVisualType, visualSelectedSubOption, submenuAnimProgress, phraseSlotPosition, phrases, getPingAccentColor(submenuVisualType), menuOpacity);
            }
        } else {
        // Slots go right LOOK, up ALERT, left DANGER and down settings, matching the sector order
        // in radialSectorAt.
        drawMinecraftSlot(graphics, cx + distRight, cy, sizeRight, WHEEL_LOOK, visualSelectedType == PingType.LOOK, focusProgress * (1f - hoverProgress[0]), hoverProgress[0], config.colorLook, menuOpacity);
        drawMinecraftSlot(graphics, cx, cy - distUp, sizeUp, WHEEL_ALERT, visualSelectedType == PingType.ALERT, focusProgress * (1f - hoverProgress[1]), hoverProgress[1], config.colorAlert, menuOpacity);
        drawMinecraftSlot(graphics, cx - distLeft, cy, sizeLeft, WHEEL_DANGER, visualSelectedType == PingType.DANGER, focusProgress * (1f - hoverProgress[2]), hoverProgress[2], config.colorDanger, menuOpacity);
        drawMinecraftSlot(graphics, cx, cy + distDown, sizeDown, WHEEL_SETTINGS, settingsHovered, focusProgress * (1f - hoverProgress[3]), hoverProgress[3], 0xFFFFFFFF, menuOpacity);
        }

        if (config.radialMenuStyle == 0 && submenuVisualType != null && submenuAnimProgress > 0.01f) {
            PingType renderedSubmenuType = submenuVisualType;
            int sx = cx, sy = cy;
            if (renderedSubmenuType == PingType.ALERT) { sx = cx; sy = cy - distUp; }
            else if (renderedSubmenuType == PingType.LOOK) { sx = cx + distRight; sy = cy; }
            else if (renderedSubmenuType == PingType.DANGER) { sx = cx - distLeft; sy = cy; }

            // ALERT cards are narrower because they sit side by side above the slot.
            int cardWidth = renderedSubmenuType == PingType.ALERT ? 82 : 112;
            int cardHeight = 17;
            int selectedSlotSize = renderedSubmenuType == PingType.ALERT ? sizeUp
                    : renderedSubmenuType == PingType.LOOK ? sizeRight : sizeLeft;
            int[][] offsets = getSubmenuOffsets(renderedSubmenuType, cardWidth, selectedSlotSize);
            int accentColor = getPingAccentColor(renderedSubmenuType);
            // The selection is recomputed from scratch each frame; while closing it is kept so the
            // fade shows the chosen card.
            if (!closing) selectedSubOption = -1;

            if (!closing && inSubmenu) {
                for (int i = 0; i < 3; i++) {
                    int ox = sx + offsets[i][0];
                    int oy = sy + offsets[i][1];
                    // The test uses unscaled cursor coordinates and a card's half-size, and the
                    // selection stays −1 when no card is under the cursor.
                    if (Math.abs(localMouseX - ox) <= cardWidth / 2.0D && Math.abs(localMouseY - oy) <= cardHeight / 2.0D) {
                        selectedSubOption = i;
                    }
                }
                submenuVisualSelectedSubOption = selectedSubOption;
            }

            for (int i = 0; i < 3; i++) {
                float cardProgress = phraseCardProgress(submenuAnimProgress, i);
                int ox = sx + offsets[i][0];
                int oy = sy + offsets[i][1];
                boolean isSubHovered = (inSubmenu ? selectedSubOption : submenuVisualSelectedSubOption) == i;
                drawPhraseOption(graphics, ox, oy, cardWidth, i, quickChatText(renderedSubmenuType, i), isSubHovered, accentColor, cardProgress, menuOpacity);
            }
        }

        // The centre label is drawn only in the classic style.
        if (menuOpacity > TEXT_OPACITY_CUTOFF && config.radialMenuStyle == 0) {
            float labelOpacity = menuOpacity;

            String translatedLabel = MetkiConfigScreen.translateKey("metki.radial.select_ping");
            int labelColor = 0xFFFFFFFF;

            // The label shows the phrase prompt in the submenu, otherwise the hovered type's name,
            // then the settings label, and otherwise the default prompt.
            if (inSubmenu && submenuVisualType != null) {
                translatedLabel = MetkiConfigScreen.translateKey("metki.radial.select_msg");
                labelColor = getPingAccentColor(submenuVisualType);
            } else if (visualSelectedType != null) {
                switch (visualSelectedType) {
                    case ALERT:
                        translatedLabel = MetkiConfigScreen.translateKey("metki.ping.type.alert");
                        labelColor = config.colorAlert;
                        break;
                    case DANGER:
                        translatedLabel = MetkiConfigScreen.translateKey("metki.ping.type.danger");
                        labelColor = config.colorDanger;
                        break;
                    case LOOK:
                        translatedLabel = MetkiConfigScreen.translateKey("metki.ping.type.look");
                        labelColor = config.colorLook;
                        break;
                }
            } else if (settingsHovered) {
                translatedLabel = MetkiConfigScreen.translateKey("metki.radial.settings");
                labelColor = 0xFFFFFFFF;
            }

            int labelW = this.font.width(translatedLabel);
            int maxLabelW = 70;
            // A label wider than 70 px is shrunk to fit. For example, a 100 px label gets scale
            // 0.7, a scaled width of 70 and labelY = cy−2.
            float labelScale = labelW > maxLabelW ? (float) maxLabelW / labelW : 1.0F;
            int scaledW = (int)(labelW * labelScale);
            int labelY = cy - (int)(4 * labelScale);

            graphics.fill(cx - scaledW/2 - 4, labelY - 3, cx + scaledW/2 + 4, labelY + (int)(11 * labelScale), multiplyAlpha(0xDD000000, labelOpacity));
            graphics.pose().pushMatrix();
            graphics.pose().translate(cx, labelY);
            graphics.pose().scale(labelScale, labelScale);
            graphics.text(this.font, translatedLabel, -labelW / 2, 0, multiplyAlpha(labelColor, labelOpacity), true);
            graphics.pose().popMatrix();
        }

        // Popping the matrix before super.extractRenderState leaves any widgets unscaled.
        graphics.pose().popMatrix();

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Converts GUI coordinates to window pixels by the window-to-GUI size ratio. For example, with
     * a GUI width of 480 and a window width of 1920, x is multiplied by 4. It returns early when
     * the size is zero, which would otherwise divide by zero.
     */
    private void setCursorFromGui(double guiX, double guiY) {
        if (minecraft == null || width <= 0 || height <= 0) return;
        double windowX = guiX * minecraft.getWindow().getScreenWidth() / width;
        double windowY = guiY * minecraft.getWindow().getScreenHeight() / height;
        GLFW.glfwSetCursorPos(minecraft.getWindow().handle(), windowX, windowY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int button = event.button();
        // While closing, all clicks are consumed so nothing can be triggered twice.
        if (closing) return true;
        
        if (button == 0) {
            if (settingsHovered) {
                this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                beginClose(CloseDestination.SETTINGS);
                return true;
            }

            // A click sends a ping only when a phrase is highlighted; clicking a plain slot falls
            // through to Screen.
            if (inSubmenu && this.selectedSubOption != -1) {
                // Prevent the key-release from also firing a ping
                PingKeybindings.preventPingOnRelease = true;
                triggerSelectedPing();
                onClose();
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Builds a new array on each call, listing seven movement mappings.
     */
    private KeyMapping[] movementKeys() {
        return new KeyMapping[] {
                this.minecraft.options.keyUp,
                this.minecraft.options.keyDown,
                this.minecraft.options.keyLeft,
                this.minecraft.options.keyRight,
                this.minecraft.options.keyJump,
                this.minecraft.options.keyShift,
                this.minecraft.options.keySprint
        };
    }

    /**
     * Every physically held mapping is recorded, but sneak and sprint in toggle mode are not
     * forced down.
     */
    private void restoreHeldMovementKeys() {
        long window = this.minecraft.getWindow().handle();
        for (KeyMapping mapping : movementKeys()) {
            if (isPhysicallyDown(mapping, window)) {
                heldMovementKeys.add(mapping);
                if (!usesToggleMode(mapping)) {
                    mapping.setDown(true);
                }
            }
        }
    }

    /**
     * Scans keyboard key codes from SPACE to LAST and stops at the first one whose key code or
     * scancode matches the mapping, returning that key's state. Bindings that no key code in this
     * range matches give false.
     */
    private boolean isPhysicallyDown(KeyMapping mapping, long window) {
        for (int keyCode = GLFW.GLFW_KEY_SPACE; keyCode <= GLFW.GLFW_KEY_LAST; keyCode++) {
            int scanCode = GLFW.glfwGetKeyScancode(keyCode);
            boolean matches = mapping.matches(new KeyEvent(keyCode, scanCode, 0))
                    || scanCode >= 0 && mapping.matches(new KeyEvent(GLFW.GLFW_KEY_UNKNOWN, scanCode, 0));
            if (matches) return GLFW.glfwGetKey(window, keyCode) != 0;
        }
        return false;
    }

    private boolean usesToggleMode(KeyMapping mapping) {
        return (mapping == this.minecraft.options.keyShift && this.minecraft.options.toggleCrouch().get())
                || (mapping == this.minecraft.options.keySprint && this.minecraft.options.toggleSprint().get());
    }

    /**
     * Set.add and Set.remove return true only when membership changes, so key-repeat presses and
     * releases of keys never recorded do not call setDown. The result tells whether any movement
     * mapping matched, even if nothing changed.
     */
    private boolean updateMovementKey(int keyCode, int scanCode, boolean down) {
        boolean matched = false;
        for (KeyMapping mapping : movementKeys()) {
            if (mapping.matches(new KeyEvent(keyCode, scanCode, 0))) {
                matched = true;
                if (down ? heldMovementKeys.add(mapping) : heldMovementKeys.remove(mapping)) {
                    mapping.setDown(down);
                }
            }
        }
        return matched;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        int scanCode = event.scancode();
        // Movement keys are handled before the closing check and consumed, so movement keeps
        // working during the fade.
        if (updateMovementKey(keyCode, scanCode, true)) return true;
        if (closing) return true;

        // L opens the submenu of the hovered type at once, without waiting for the hold time.
        if (keyCode == GLFW.GLFW_KEY_L && !this.inSubmenu && this.selectedType != null) {
            this.inSubmenu = true;
            return true;
        }

        // Keys 1–3, on the main row or the keypad, pick a phrase and send it directly, even when
        // the submenu was not open.
        if (this.selectedType != null) {
            int numIndex = -1;
            if (keyCode == GLFW.GLFW_KEY_1 || keyCode == GLFW.GLFW_KEY_KP_1) numIndex = 0;
            else if (keyCode == GLFW.GLFW_KEY_2 || keyCode == GLFW.GLFW_KEY_KP_2) numIndex = 1;
            else if (keyCode == GLFW.GLFW_KEY_3 || keyCode == GLFW.GLFW_KEY_KP_3) numIndex = 2;

            if (numIndex != -1) {
                this.inSubmenu = true;
                this.selectedSubOption = numIndex;
                
                // Prevent ping upon key release
                PingKeybindings.preventPingOnRelease = true;
                // Trigger immediately
                triggerSelectedPing();
                onClose();
                return true;
            }
        }

        return super.keyPressed(event);
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        int keyCode = event.key();
        int scanCode = event.scancode();
        // Releases are applied before the closing check so a movement key released during the fade
        // is not left pressed.
        boolean movementReleased = updateMovementKey(keyCode, scanCode, false);
        if (closing) return true;

        // Releasing the ping key over settings opens the config screen. Otherwise it sends the
        // current selection unless a click or number key has already sent one, and then starts
        // closing.
        if (PingKeybindings.isPingKey(event)) {
            if (this.settingsHovered) {
                this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                beginClose(CloseDestination.SETTINGS);
                return true;
            }

            if (!PingKeybindings.preventPingOnRelease) {
                triggerSelectedPing();
            }
            onClose();
            return true;
        }

        // A released movement key is consumed here instead of being passed to Screen.
        if (movementReleased) return true;
        return super.keyReleased(event);
    }

    /**
     * Does nothing when no type is selected; phrase text is added only when a phrase is
     * highlighted inside the submenu.
     */
    private void triggerSelectedPing() {
        if (this.selectedType != null) {
            String description = "";
            if (this.inSubmenu && this.selectedSubOption != -1) {
                description = quickChatText(this.selectedType, this.selectedSubOption);
            }
            this.callback.onTrigger(this.selectedType, description);
        }
    }

    static int wheelPhraseIndex(PingType type, double dx, double dy) {
        // Screen y grows downward, so straight up is −90°, which is the ALERT centre.
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        double center = switch (type) {
            case ALERT -> -90D;
            case DANGER -> 180D;
            case LOOK -> 0D;
            default -> 0D;
        };
        double relative = angle - center;
        while (relative <= -180D) relative += 360D;
        while (relative > 180D) relative -= 360D;

        // Clamp to the 90° arc around the sector center, split into three 30° phrase slots.
        relative = Math.max(-44.999, Math.min(44.999, relative));
        // For LOOK at 45° below the right axis the offset is clamped to 44.999, and (44.999+45)/30
        // truncates to 2. At the centre, 45/30 = 1.5 gives 1. Without the clamp, exactly +45 would
        // give 3.
        return Math.max(0, Math.min(2, (int)((relative + 45D) / 30D)));
    }

    /**
     * In style 0 it tests ±22 boxes around the four slot centres. Any other style tests a ring
     * between the hub edge plus 2 px and 76 px, with the angle measured counter-clockwise from the
     * right. For example, dx 0 and dy −50 gives 90°, which is sector 1.
     */
    private static int radialSectorAt(int style, double dx, double dy, double distance) {
        if (style == 0) {
            int slotDistance = 46;
            int halfHitbox = 22;
            if (Math.abs(dx - slotDistance) <= halfHitbox && Math.abs(dy) <= halfHitbox) return 0;
            if (Math.abs(dx) <= halfHitbox && Math.abs(dy + slotDistance) <= halfHitbox) return 1;
            if (Math.abs(dx + slotDistance) <= halfHitbox && Math.abs(dy) <= halfHitbox) return 2;
            if (Math.abs(dx) <= halfHitbox && Math.abs(dy - slotDistance) <= halfHitbox) return 3;
            return -1;
        }

        int innerRadius = RadialMenuVisuals.hubRadius(74) + 2;
        if (distance < innerRadius || distance > 76D) return -1;
        double angle = Math.toDegrees(Math.atan2(-dy, dx));
        if (angle < 0D) angle += 360D;
        if (angle > 45D && angle <= 135D) return 1;
        if (angle > 135D && angle <= 225D) return 2;
        if (angle > 225D && angle <= 315D) return 3;
        // The right sector covers the range that wraps around 0°, from above 315° up to 45°.
        return 0;
    }

    /**
     * The boxes enclose the slot edge and its cards. LOOK cards centred at x 46+85 = 131, ±56,
     * span 75..187, inside 190, and their y of ±20±8.5 stays inside 32. ALERT cards at y −104 ±8.5
     * stay inside −116, and their x of at most 86+41 = 127 stays inside 132.
     */
    private static boolean isInsideClassicSubmenuRegion(PingType type, double dx, double dy) {
        if (type == PingType.LOOK) return dx >= 22D && dx <= 190D && Math.abs(dy) <= 32D;
        if (type == PingType.DANGER) return dx <= -22D && dx >= -190D && Math.abs(dy) <= 32D;
        if (type == PingType.ALERT) return Math.abs(dx) <= 132D && dy >= -116D && dy <= -22D;
        // Any other type never keeps the submenu.
        return false;
    }

}
