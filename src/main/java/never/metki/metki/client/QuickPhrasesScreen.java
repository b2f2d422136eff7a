/*
 * Settings screen for choosing which of eight translated quick phrases per ping type (look, alert,
 * danger) fill three numbered slots. `cfg.lookPhrases`, `alertPhrases` and `dangerPhrases` hold
 * one phrase index per slot and are edited in place. Clicking a phrase opens a small picker with
 * one button per slot; choosing a button writes the phrase into that slot, swapping if the phrase
 * already sat in another slot, and tells a `MetkiConfigScreen` parent that its working copy
 * changed. Drawing and click handling both recompute the `VirtualCanvas` and layout from the same
 * constants, so hit areas match what is drawn.
 */
package never.metki.metki.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.config.layout.VirtualCanvas;

public class QuickPhrasesScreen extends Screen {
    private static final Identifier BUTTON_SPRITE = Identifier.withDefaultNamespace("widget/button");
    private static final Identifier BUTTON_HIGHLIGHTED_SPRITE = Identifier.withDefaultNamespace("widget/button_highlighted");
    private static final Identifier BUTTON_DISABLED_SPRITE = Identifier.withDefaultNamespace("widget/button_disabled");

    private final Screen parent;
    private final MetkiConfig cfg;
    /**
     * Maps real screen coordinates into a scaled virtual space sized by `cfg.settingsUiScale`;
     * every layout value below is in canvas units.
     */
    private final VirtualCanvas canvas = new VirtualCanvas();

    /**
     * `POOL_SIZE` matches the phrase keys `metki.quickchat.<type>.0` to `.7`. The picker indexes
     * each slot array with 0 to `SLOTS - 1`, so every slot array needs at least `SLOTS` entries.
     */
    private static final int POOL_SIZE = 8;
    private static final int SLOTS = 3;

    // Column names and colors
    private static final String[] TYPES = {"look", "alert", "danger"};
    /**
     * Indexed in the same order as `TYPES` and as the slot arrays built in render and click
     * handling.
     */
    private static final int[] TYPE_COLORS = {0xFF55AAFF, 0xFFFFCC00, 0xFFCC0000};

    private int columnWidth;
    private int startX;
    private int startY;
    private int rowHeight = 22;
    private int headerHeight = 24;

    // Selection state
    private int pickerCol = -1;
    private int pickerPhrase = -1;
    private int pickerY;

    public QuickPhrasesScreen(Screen parent, MetkiConfig cfg) {
        super(Component.literal(MetkiConfigScreen.translateKey("metki.config.option.quick_phrases")));
        this.parent = parent;
        this.cfg = cfg;
    }

    @Override
    protected void init() {
        canvas.update(this.width, this.height, cfg.settingsUiScale);
        updateLayout();
    }

    private void updateLayout() {
        // The column width clamps a third of (canvas width − 80) to 120–180: a 600-wide canvas
        // gives 173, a 300-wide one gives 120. `startX` centres three columns plus two 10-unit
        // gaps.
        columnWidth = Math.min(180, Math.max(120, (canvas.width() - 80) / 3));
        startX = (canvas.width() - (columnWidth * 3) - 20) / 2;
        int contentHeight = headerHeight + (POOL_SIZE * rowHeight);
        // The content is 24 + 8 × 22 = 200 units tall and is centred vertically, but it never
        // starts above y = 70, which keeps it below the title at 32 and the subtitle at 46.
        startY = Math.max(70, (canvas.height() - contentHeight) / 2);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        this.extractBackground(g, mouseX, mouseY, delta);
        // Recomputed every frame so resizes and scale changes apply without re-running `init`.
        canvas.update(this.width, this.height, cfg.settingsUiScale);
        updateLayout();
        // The mouse position is converted into canvas space so hover tests compare against layout
        // values directly.
        int canvasMouseX = (int) Math.round(canvas.toCanvasX(mouseX));
        int canvasMouseY = (int) Math.round(canvas.toCanvasY(mouseY));

        // Translating and scaling the pose once lets all drawing below use canvas coordinates; the
        // matching pop comes at the end of the method.
        g.pose().pushMatrix();
        g.pose().translate(canvas.x(), canvas.y());
        g.pose().scale(canvas.scale(), canvas.scale());
        // Title
        g.centeredText(this.font, MetkiConfigScreen.translateKey("metki.config.option.quick_phrases"), canvas.width()/2, 32, -1);
        String subtitle = pickerCol >= 0 ? "§e" + MetkiConfigScreen.translateKey("metki.quickchat.select_slot") : "§7" + MetkiConfigScreen.translateKey("metki.quickchat.subtitle");
        g.centeredText(this.font, subtitle, canvas.width()/2, 46, 0xFF888888);

        // Draw 3 columns
        int[][] allSlots = {cfg.lookPhrases, cfg.alertPhrases, cfg.dangerPhrases};

        for (int col = 0; col < 3; col++) {
            int colX = startX + col * (columnWidth + 10);
            int colCenterX = colX + columnWidth / 2;

            // Column header
            String headerKey = "metki.ping.type." + TYPES[col];
            g.centeredText(this.font, Component.translatable(headerKey).getString(), colCenterX, startY, TYPE_COLORS[col]);

            // Column separator line
            int lineY = startY + 14;
            int baseRGB = TYPE_COLORS[col] & 0xFFFFFF;
            int gradientW = Math.min(20, columnWidth / 4);
            // The separator's alpha ramps linearly over `gradientW` pixels at each end up to 0x66.
            // With width 160, `gradientW` is 20, and pixel 10 gets alpha 0.5, giving a = 0x33;
            // pixel 0 gives a = 0 and is skipped.
            for (int px = 0; px < columnWidth; px++) {
                float alpha;
                if (px < gradientW) alpha = (float) px / gradientW;
                else if (px > columnWidth - gradientW) alpha = (float) (columnWidth - px) / gradientW;
                else alpha = 1.0f;
                int a = (int) (0x66 * alpha);
                if (a > 0) g.fill(colX + px, lineY, colX + px + 1, lineY + 1, (a << 24) | baseRGB);
            }

            // 8 phrase slots per pool
            for (int i = 0; i < POOL_SIZE; i++) {
                int phraseY = startY + headerHeight + i * rowHeight;

                // A phrase is active when some slot holds its index; active rows are drawn with
                // the disabled sprite and a slot-number prefix, but they stay clickable.
                boolean isActive = isSlotActive(allSlots[col], i);
                boolean isSelected = pickerCol == col && pickerPhrase == i;
                boolean hovered = canvasMouseX >= colX && canvasMouseX <= colX + columnWidth &&
                        canvasMouseY >= phraseY && canvasMouseY <= phraseY + rowHeight - 2;

                // Get phrase text
                String key = "metki.quickchat." + TYPES[col] + "." + i;
                String phrase = MetkiConfigScreen.translateKey(key);

                // Draw button
                int rowH = rowHeight - 2;
                if (isActive) {
                    drawAssignedPhrase(g, colX, phraseY, columnWidth, rowH);
                } else {
                    boolean highlighted = isSelected || hovered;
                    Identifier sprite = highlighted ? BUTTON_HIGHLIGHTED_SPRITE : BUTTON_SPRITE;
                    g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, colX, phraseY, columnWidth, rowH);
                }

                // Text
                int phraseTextY = phraseY + (rowHeight - 2 - 8) / 2;
                String slotPrefix = "";
                if (isActive) {
                    int slotNum = getSlotNumber(allSlots[col], i);
                    slotPrefix = (slotNum + 1) + ". ";
                }
                int textX = colX + 6;
                int prefixWidth = this.font.width(slotPrefix);
                // The space left for the phrase is the column minus 6 units of padding on each
                // side and the slot prefix's width.
                int maxPhraseWidth = columnWidth - (textX - colX) - 6 - prefixWidth;

                // Truncate phrase if needed
                if (this.font.width(phrase) > maxPhraseWidth) {
                    // Cuts the phrase so it plus "..." fits within the available width.
                    phrase = this.font.plainSubstrByWidth(phrase, maxPhraseWidth - this.font.width("...")) + "...";
                }

                int phraseColor = hovered || isSelected ? 0xFFFFFFA0 : 0xFFFFFFFF;
                if (isActive) {
                    g.text(this.font, slotPrefix, textX, phraseTextY, TYPE_COLORS[col], true);
                }
                g.text(this.font, phrase, textX + prefixWidth, phraseTextY, phraseColor, true);
            }
        }

        // Slot picker overlay
        if (pickerCol >= 0) {
            // The 70×24 popup is centred over the picked column at `pickerY` and clamped inside
            // the canvas with a 2-unit margin. `mouseClicked` repeats this exact math, so any
            // change must be made in both places.
            int popW = 70, popH = 24;
            int colX = startX + pickerCol * (columnWidth + 10);
            int popX = colX + (columnWidth - popW) / 2;
            int popY = pickerY;

            // Clamp to canvas bounds
            if (popX + popW > canvas.width()) popX = canvas.width() - popW - 2;
            if (popX < 0) popX = 2;
            if (popY + popH > canvas.height()) popY = canvas.height() - popH - 2;
            if (popY < 0) popY = 2;

            // Solid picker background with border
            g.fill(popX - 2, popY - 2, popX + popW + 2, popY + popH + 2, 0xCC000000);
            g.fill(popX - 1, popY - 1, popX + popW + 1, popY + popH + 1, 0xFF444444);
            g.fill(popX, popY, popX + popW, popY + popH, 0xFF1A1A1A);
            int btnSize = 20, gap = 3;
            // Three 20-unit buttons with two 3-unit gaps take 66 units, leaving 2 units each side
            // inside the 70-unit popup.
            int totalBtnsW = btnSize * SLOTS + gap * 2;
            int bx = popX + (popW - totalBtnsW) / 2;
            for (int s = 0; s < SLOTS; s++) {
                int sbx = bx + s * (btnSize + gap);
                boolean sHov = canvasMouseX >= sbx && canvasMouseX <= sbx + btnSize &&
                        canvasMouseY >= popY + 2 && canvasMouseY <= popY + 2 + btnSize;
                Identifier sprite = sHov ? BUTTON_HIGHLIGHTED_SPRITE : BUTTON_SPRITE;
                g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, sbx, popY + 2, btnSize, btnSize);
                g.centeredText(this.font, String.valueOf(s + 1), sbx + btnSize/2, popY + 2 + (btnSize - 8)/2,
                        sHov ? 0xFFFFFFA0 : TYPE_COLORS[pickerCol]);
            }
        }

        // Back button
        int btnW = 100, btnH = 20;
        int btnX = (canvas.width() - btnW) / 2;
        // The Done button sits 42 units above the canvas bottom; `mouseClicked` uses the same
        // geometry.
        int btnY = canvas.height() - 42;
        boolean btnHov = canvasMouseX >= btnX && canvasMouseX <= btnX + btnW &&
                canvasMouseY >= btnY && canvasMouseY <= btnY + btnH;
        g.blitSprite(RenderPipelines.GUI_TEXTURED,
                btnHov ? BUTTON_HIGHLIGHTED_SPRITE : BUTTON_SPRITE, btnX, btnY, btnW, btnH);
        g.centeredText(this.font, MetkiConfigScreen.translateKey("metki.config.button.done"), btnX + btnW/2, btnY + (btnH - 8)/2, 0xFFE0E0E0);

        g.pose().popMatrix();
    }

    /**
     * Assigned phrases always use the disabled sprite, whether or not they are hovered or
     * selected.
     */
    private void drawAssignedPhrase(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        g.blitSprite(RenderPipelines.GUI_TEXTURED, BUTTON_DISABLED_SPRITE, x, y, w, h);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x(); double mouseY = event.y(); int button = event.button();
        // Only left clicks are handled here; other buttons go to the default handling.
        if (button != 0) return super.mouseClicked(event, doubleClick);
        // Layout is recomputed here as well, because a click can arrive before any frame reflects
        // a resize.
        canvas.update(this.width, this.height, cfg.settingsUiScale);
        updateLayout();
        int canvasMouseX = (int) Math.round(canvas.toCanvasX(mouseX));
        int canvasMouseY = (int) Math.round(canvas.toCanvasY(mouseY));

        int[][] allSlots = {cfg.lookPhrases, cfg.alertPhrases, cfg.dangerPhrases};

        // If picking a slot, check picker buttons
        if (pickerCol >= 0) {
            int popW = 70, popH = 24;
            int colX = startX + pickerCol * (columnWidth + 10);
            int popX = colX + (columnWidth - popW) / 2;
            int popY = pickerY;
            // Apply clamping to match render position
            if (popX + popW > canvas.width()) popX = canvas.width() - popW - 2;
            if (popX < 0) popX = 2;
            if (popY + popH > canvas.height()) popY = canvas.height() - popH - 2;
            if (popY < 0) popY = 2;
            int btnSize = 20, gap = 3;
            int totalBtnsW = btnSize * SLOTS + gap * 2;
            int bx = popX + (popW - totalBtnsW) / 2;
            for (int s = 0; s < SLOTS; s++) {
                int sbx = bx + s * (btnSize + gap);
                if (canvasMouseX >= sbx && canvasMouseX <= sbx + btnSize &&
                        canvasMouseY >= popY + 2 && canvasMouseY <= popY + 2 + btnSize) {
                    // If the phrase already sits in another slot, the phrase
                    // displaced from the chosen slot moves there (swap).
                    int previousSlot = getSlotNumber(allSlots[pickerCol], pickerPhrase);
                    // Example: with slots {2, 5, 7}, putting phrase 7 into slot 0 gives
                    // `previousSlot` 2 and displaced phrase 2, so the slots become {7, 5, 2}. If
                    // the phrase had no slot yet, the displaced phrase is simply dropped.
                    int displacedPhrase = allSlots[pickerCol][s];
                    allSlots[pickerCol][s] = pickerPhrase;
                    if (previousSlot >= 0 && previousSlot != s) {
                        allSlots[pickerCol][previousSlot] = displacedPhrase;
                    }
                    pickerCol = -1; pickerPhrase = -1;
                    notifyParentChanged(); playClick();
                    return true;
                }
            }
            // A click outside the slot buttons closes the picker without changing anything.
            pickerCol = -1; pickerPhrase = -1; return true;
        }

        // Handle column phrase clicks
        for (int col = 0; col < 3; col++) {
            int colX = startX + col * (columnWidth + 10);
            for (int i = 0; i < POOL_SIZE; i++) {
                int phraseY = startY + headerHeight + i * rowHeight;
                if (canvasMouseX >= colX && canvasMouseX <= colX + columnWidth &&
                        canvasMouseY >= phraseY && canvasMouseY <= phraseY + rowHeight - 2) {
                    pickerCol = col; pickerPhrase = i;
                    // Opens the popup 24 units above the click point; it is clamped to the canvas
                    // when drawn.
                    pickerY = canvasMouseY - 24;
                    playClick();
                    return true;
                }
            }
        }

        // Back button
        int btnW = 100, btnH = 20;
        int btnX = (canvas.width() - btnW) / 2;
        int btnY = canvas.height() - 42;
        if (canvasMouseX >= btnX && canvasMouseX <= btnX + btnW &&
                canvasMouseY >= btnY && canvasMouseY <= btnY + btnH) {
            playClick();
            // No separate save is done on leaving; each assignment has already written into `cfg`
            // and notified the parent.
            this.minecraft.gui.setScreen(parent);
            return true;
        }

        return super.mouseClicked(event, doubleClick);
    }

    private void notifyParentChanged() {
        // Only a `MetkiConfigScreen` parent is told about edits; the arrays themselves were
        // already changed by the caller.
        if (parent instanceof MetkiConfigScreen settings) {
            settings.onWorkingCopyChanged(true);
        }
    }

    private boolean isSlotActive(int[] slots, int phraseIndex) {
        for (int s : slots) if (s == phraseIndex) return true;
        return false;
    }

    /**
     * Returns the first slot holding the phrase, or -1 when the phrase is in no slot.
     */
    private int getSlotNumber(int[] slots, int phraseIndex) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == phraseIndex) return i;
        }
        return -1;
    }

    private void playClick() {
        this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
    }

    @Override
    public void onClose() {
        // Escape returns to the parent screen instead of leaving all menus.
        this.minecraft.gui.setScreen(parent);
    }
}
