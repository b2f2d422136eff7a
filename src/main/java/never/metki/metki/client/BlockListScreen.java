/*
 * Lets the user block and unblock players by name, writing changes straight into the shared
 * config's blockedPlayers list and telling a parent settings screen that its working copy changed.
 * Everything is drawn in a virtual canvas sized by settingsUiScale. Each render, click and scroll
 * refreshes the canvas, recomputes the layout and maps the mouse into canvas units before any hit
 * test. The row list is rebuilt on every frame and every click, so a clicked row index points at
 * the entry that was drawn there. Per-name skins and block-animation progress live in maps for as
 * long as the screen exists.
 */
package never.metki.metki.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.config.layout.VirtualCanvas;

import org.lwjgl.glfw.GLFW;

public class BlockListScreen extends Screen {
    private static final Identifier BUTTON_SPRITE = Identifier.withDefaultNamespace("widget/button");
    private static final Identifier BUTTON_HIGHLIGHTED_SPRITE =
        Identifier.withDefaultNamespace("widget/button_highlighted");

    private final Screen parent;
    private final MetkiConfig cfg;
    /**
     * Maps window pixels to a virtual coordinate space; every layout field below is in canvas
     * units, not window pixels.
     */
    private final VirtualCanvas canvas = new VirtualCanvas();
    private EditBox nameInput;
    /**
     * Index of the first displayed row. Only mouseScrolled changes it, clamping it to 0 through
     * size minus visibleCount; render and click stop at the end of the list, so a shrunken list is
     * harmless.
     */
    private int scrollOffset = 0;
    /**
     * With listH = 340 - 76 = 264, visibleCount is 264 / 36 = 7, leaving 12 units for a partial
     * eighth row.
     */
    private static final int ENTRY_HEIGHT = 36;

    private int panelX, panelY, panelW, panelH;
    private int listX, listY, listW, listH;
    private int addBtnX, addBtnY, addBtnW, addBtnH;
    private int doneBtnX, doneBtnY, doneBtnW, doneBtnH;

    /**
     * Keyed by the exact name passed in. Only skins found among online players are stored, so a
     * name that later comes online still gets its real skin instead of a cached default.
     */
    private final Map<String, PlayerSkin> skinCache = new HashMap<>();
    /**
     * Keyed by the lower-cased name; the value runs from 0 (unblocked) to 1 (blocked) and eases
     * toward its target each frame.
     */
    private final Map<String, Float> blockedAnimation = new HashMap<>();
    /**
     * Zero means no frame has been drawn yet, which gives the first frame an animation delta of
     * zero.
     */
    private long lastAnimationNanos;

    public BlockListScreen(Screen parent, MetkiConfig cfg) {
        super(Component.literal(MetkiConfigScreen.translateKey("metki.config.blocklist.title")));
        this.parent = parent;
        this.cfg = cfg;
    }

    @Override
    protected void init() {
        // The canvas must be current before updateLayout, because the panel is centred on the
        // canvas dimensions.
        canvas.update(this.width, this.height, this.cfg.settingsUiScale);
        this.panelW = 420;
        this.panelH = 340;
        this.updateLayout();

        // 420 - 20 - 55 = 345: a 10-unit margin on each side, a 5-unit gap and the 50-unit Add
        // button.
        int inputW = this.panelW - 20 - 55;
        this.nameInput = new EditBox(this.font, this.panelX + 10, this.panelY + 8, inputW, 20,
                Component.literal(MetkiConfigScreen.translateKey("metki.config.blocklist.input")));
        this.nameInput.setMaxLength(32);
        this.nameInput.setHint(Component.literal(MetkiConfigScreen.translateKey("metki.config.blocklist.hint")));
        this.addWidget(this.nameInput);
        this.setFocused(this.nameInput);

        // The first updateLayout ran while nameInput was still null; this second call positions
        // the new box.
        this.updateLayout();
    }

    private void updateLayout() {
        this.panelX = (this.canvas.width() - this.panelW) / 2;
        this.panelY = (this.canvas.height() - this.panelH) / 2;

        int inputW = this.panelW - 20 - 55;
        if (this.nameInput != null) {
            this.nameInput.setPosition(this.panelX + 10, this.panelY + 8);
        }
        // panelX + 10 + 345 + 5 = panelX + 360; with width 50 the button ends 10 units inside the
        // panel's right edge.
        this.addBtnX = this.panelX + 10 + inputW + 5;
        this.addBtnY = this.panelY + 8;
        this.addBtnW = 50;
        this.addBtnH = 20;

        this.listX = this.panelX + 4;
        this.listY = this.panelY + 36;
        this.listW = this.panelW - 8;
        // The list spans panelY + 36 to panelY + 300, leaving room for the Done button at panelY +
        // 312.
        this.listH = this.panelH - 76;

        this.doneBtnW = 150;
        this.doneBtnH = 20;
        this.doneBtnX = (this.canvas.width() - this.doneBtnW) / 2;
        this.doneBtnY = this.panelY + this.panelH - 28;
    }

    /**
     * Returns null with no player, for example outside a world; callers then skip the self check
     * entirely.
     */
    private String getLocalPlayerName() {
        if (this.minecraft != null && this.minecraft.player != null) {
            return this.minecraft.player.getGameProfile().name();
        }
        return null;
    }

    private boolean isSelf(String name) {
        String local = getLocalPlayerName();
        return local != null && local.equalsIgnoreCase(name);
    }

    /**
     * Ignores empty input and the user's own name, and avoids case-insensitive duplicates. Pings
     * by that author are removed even when the name was already listed; then the box is cleared
     * and the parent is notified.
     */
    private void addPlayer() {
        String name = this.nameInput.getValue().trim();
        if (name.isEmpty() || isSelf(name)) return;
        if (this.cfg.blockedPlayers.stream().noneMatch(n -> n.equalsIgnoreCase(name))) {
            this.cfg.blockedPlayers.add(name);
        }
        ClientPingManager.removePingsByAuthor(name);
        this.nameInput.setValue("");
        notifyParentChanged();
    }

    private void notifyParentChanged() {
        if (this.parent instanceof MetkiConfigScreen settings) {
            settings.onWorkingCopyChanged(true);
        }
    }

    /**
     * Online players come first in connection order, then blocked names that are not online in
     * config order. The local player is left out of both, and names are compared ignoring case.
     */
    private List<DisplayEntry> buildDisplayList() {
        List<DisplayEntry> entries = new ArrayList<>();
        List<String> blocked = this.cfg.blockedPlayers;
        String localName = getLocalPlayerName();

        if (this.minecraft != null && this.minecraft.getConnection() != null) {
            for (PlayerInfo info : this.minecraft.getConnection().getOnlinePlayers()) {
                String name = info.getProfile().name();
                if (localName != null && localName.equalsIgnoreCase(name)) continue;
                boolean isBlocked = blocked.stream().anyMatch(b -> b.equalsIgnoreCase(name));
                entries.add(new DisplayEntry(name, isBlocked, true));
            }
        }

        for (String name : blocked) {
            if (localName != null && localName.equalsIgnoreCase(name)) continue;
            // This also collapses case variants within the blocked list, so only the first
            // spelling gets a row.
            boolean alreadyListed = entries.stream().anyMatch(e -> e.name.equalsIgnoreCase(name));
            if (!alreadyListed) {
                entries.add(new DisplayEntry(name, true, false));
            }
        }

        return entries;
    }

    private static class DisplayEntry {
        final String name;
        final boolean blocked;
        final boolean online;

        DisplayEntry(String name, boolean blocked, boolean online) {
            this.name = name;
            this.blocked = blocked;
            this.online = online;
        }
    }

    /**
     * Online players are matched ignoring case. Anyone not found gets a default skin chosen from a
     * name-based UUID, so each name always maps to the same default skin.
     */
    private PlayerSkin getPlayerSkin(String playerName) {
        if (this.skinCache.containsKey(playerName)) {
            return this.skinCache.get(playerName);
        }

        if (this.minecraft != null && this.minecraft.getConnection() != null) {
            for (PlayerInfo info : this.minecraft.getConnection().getOnlinePlayers()) {
                if (info.getProfile().name().equalsIgnoreCase(playerName)) {
                    PlayerSkin skin = info.getSkin();
                    this.skinCache.put(playerName, skin);
                    return skin;
                }
            }
        }

        UUID fallbackUuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes());
        return DefaultPlayerSkin.get(fallbackUuid);
    }

    /**
     * Left empty on purpose; the backdrop darkening is drawn at the start of extractRenderState
     * instead.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Recomputed every frame, so window resizes and changes to settingsUiScale show up at
        // once.
        this.canvas.update(this.width, this.height, this.cfg.settingsUiScale);
        this.updateLayout();
        int canvasMouseX = (int) Math.round(this.canvas.toCanvasX(mouseX));
        int canvasMouseY = (int) Math.round(this.canvas.toCanvasY(mouseY));
        float backdropOpacity = this.cfg.disableMenuDarkening ? 0.0F : this.cfg.menuDarkeningOpacity;
        // The opacity is clamped to 0..1 and scaled into the alpha byte; for example 0.5 gives
        // (int) 127.5 = 127, so the fill is 0x7F000000.
        graphics.fill(0, 0, this.width, this.height,
            ((int) (Math.max(0.0F, Math.min(1.0F, backdropOpacity)) * 255.0F) << 24));

        // After this transform every coordinate is in canvas units, which is why the hit tests use
        // the converted mouse position.
        graphics.pose().pushMatrix();
        graphics.pose().translate(this.canvas.x(), this.canvas.y());
        graphics.pose().scale(this.canvas.scale(), this.canvas.scale());

        graphics.centeredText(this.font, this.title, this.canvas.width() / 2, this.panelY - 16, 0xFFFFFFFF);

        graphics.fill(this.panelX, this.panelY, this.panelX + this.panelW,
                this.panelY + this.panelH, 0xFF050505);
        graphics.fill(this.panelX + 3, this.panelY + 3, this.panelX + this.panelW - 3,
                this.panelY + this.panelH - 3, 0xFF2A2A2A);
        graphics.fill(this.panelX + 3, this.panelY + 3, this.panelX + this.panelW - 3,
                this.panelY + 4, 0xFF4B4B4B);

        this.nameInput.extractRenderState(graphics, canvasMouseX, canvasMouseY, partialTick);

        boolean addHover = canvasMouseX >= this.addBtnX && canvasMouseX <= this.addBtnX + this.addBtnW
                && canvasMouseY >= this.addBtnY && canvasMouseY <= this.addBtnY + this.addBtnH;
        drawButton(graphics, this.addBtnX, this.addBtnY, this.addBtnW, this.addBtnH,
                MetkiConfigScreen.translateKey("metki.config.blocklist.add"), addHover);

        graphics.fill(this.listX, this.listY, this.listX + this.listW,
                this.listY + this.listH, 0xAA101010);

        List<DisplayEntry> displayList = buildDisplayList();
        int visibleCount = this.listH / ENTRY_HEIGHT;

        long now = System.nanoTime();
        // Capped at 0.1 s, so a stalled frame cannot make the easing jump straight to its target.
        float animationDelta = this.lastAnimationNanos == 0L ? 0.0F
                : Math.min(0.1F, (now - this.lastAnimationNanos) / 1_000_000_000.0F);
        this.lastAnimationNanos = now;

        graphics.enableScissor(this.listX, this.listY, this.listX + this.listW,
                this.listY + this.listH);

        // One extra row is drawn so the partly visible row at the bottom appears; the scissor
        // clips its overflow.
        for (int i = 0; i < visibleCount + 1; i++) {
            int idx = this.scrollOffset + i;
            if (idx >= displayList.size()) break;

            int entryY = this.listY + i * ENTRY_HEIGHT;
            if (entryY + ENTRY_HEIGHT < this.listY || entryY > this.listY + this.listH) continue;

            DisplayEntry entry = displayList.get(idx);
            boolean hovered = canvasMouseX >= this.listX && canvasMouseX <= this.listX + this.listW
                    && canvasMouseY >= entryY && canvasMouseY < entryY + ENTRY_HEIGHT;

            String animationKey = entry.name.toLowerCase(Locale.ROOT);
            // A name seen for the first time starts at its target, so it does not animate in.
            float blockedProgress = this.blockedAnimation.computeIfAbsent(animationKey,
                    key -> entry.blocked ? 1.0F : 0.0F);
            float targetProgress = entry.blocked ? 1.0F : 0.0F;
            // Exponential easing: at 60 fps the delta is about 0.0167, so the factor is about 0.15
            // and each frame closes 15% of the remaining gap. It snaps to the target once within
            // 0.002.
            blockedProgress += (targetProgress - blockedProgress) * Math.min(1.0F, animationDelta * 9.0F);
            if (Math.abs(targetProgress - blockedProgress) < 0.002F) {
                blockedProgress = targetProgress;
            }
            this.blockedAnimation.put(animationKey, blockedProgress);

            int normalRowColor = hovered ? 0x99505050 : 0x55202020;
            int blockedRowColor = hovered ? 0x995A3030 : 0x55381818;
            int rowColor = lerpColor(normalRowColor, blockedRowColor, blockedProgress);

            graphics.fill(this.listX, entryY, this.listX + this.listW,
                    entryY + ENTRY_HEIGHT, rowColor);

            // The red accent stripe appears only once progress is meaningfully above zero.
            if (blockedProgress > 0.01F) {
                graphics.fill(this.listX, entryY, this.listX + 2,
                        entryY + ENTRY_HEIGHT - 1,
                        lerpColor(0x00FF5555, 0xFFFF5555, blockedProgress));
            }

            graphics.fill(this.listX, entryY + ENTRY_HEIGHT - 1, this.listX + this.listW,
                    entryY + ENTRY_HEIGHT, 0xFF080808);

            PlayerSkin skin = getPlayerSkin(entry.name);
            int headSize = 24;
            int headX = this.listX + 6;
            // (36 - 24) / 2 = 6 units of padding above and below the head.
            int headY = entryY + (ENTRY_HEIGHT - headSize) / 2;
            PlayerFaceExtractor.extractRenderState(graphics, skin, headX, headY, headSize);

            int normalNameColor = entry.online ? 0xFFFFFFFF : 0xFF888888;
            int nameColor = lerpColor(normalNameColor, 0xFFFF5555, blockedProgress);
            graphics.text(this.font, entry.name, headX + headSize + 8, entryY + 13,
                    nameColor, true);

            int btnW = 20;
            int btnH = 20;
            // mouseClicked repeats this button geometry; both must change together or clicks will
            // miss the drawn toggle.
            int btnX = this.listX + this.listW - btnW - 8;
            int btnY = entryY + (ENTRY_HEIGHT - btnH) / 2;

            boolean btnHov = canvasMouseX >= btnX && canvasMouseX <= btnX + btnW
                    && canvasMouseY >= btnY && canvasMouseY <= btnY + btnH;
            drawBlockToggle(graphics, btnX, btnY, btnW, btnH, btnHov, blockedProgress);
        }

        graphics.disableScissor();

        // Drawn only when more entries exist than full row slots.
        if (displayList.size() > visibleCount && visibleCount > 0) {
            int scrollbarX = this.listX + this.listW - 3;
            // The thumb is proportional, with a minimum of 10 units; with 14 entries and 7 visible
            // it is 264 * 7 / 14 = 132. At offset 7, with maxScroll 7, it sits at listY + 132.
            int scrollbarH = Math.max(10, (this.listH * visibleCount) / displayList.size());
            int maxScroll = displayList.size() - visibleCount;
            int scrollbarY = this.listY
                    + (maxScroll > 0 ? (int) ((this.listH - scrollbarH)
                    * ((double) this.scrollOffset / maxScroll)) : 0);

            graphics.fill(scrollbarX, this.listY, scrollbarX + 3,
                    this.listY + this.listH, 0xFF080808);
            graphics.fill(scrollbarX, scrollbarY, scrollbarX + 3,
                    scrollbarY + scrollbarH, 0xFF777777);
        }

        boolean doneHover = canvasMouseX >= this.doneBtnX && canvasMouseX <= this.doneBtnX + this.doneBtnW
                && canvasMouseY >= this.doneBtnY && canvasMouseY <= this.doneBtnY + this.doneBtnH;
        drawButton(graphics, this.doneBtnX, this.doneBtnY, this.doneBtnW, this.doneBtnH,
                MetkiConfigScreen.translateKey("metki.config.button.done"), doneHover);

        graphics.pose().popMatrix();
    }

    /**
     * Stretches the vanilla button sprite and centres the label, assuming text 8 units high.
     */
    private void drawButton(GuiGraphicsExtractor graphics, int x, int y, int w, int h,
                            String label, boolean hovered) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
                hovered ? BUTTON_HIGHLIGHTED_SPRITE : BUTTON_SPRITE, x, y, w, h);
        int tw = this.font.width(label);
        graphics.text(this.font, label, x + (w - tw) / 2, y + (h - 8) / 2,
                hovered ? 0xFFFFFFA0 : 0xFFE0E0E0, true);
    }

    private void drawBlockToggle(GuiGraphicsExtractor graphics, int x, int y, int w, int h,
                                 boolean hovered, float blockedProgress) {
        // The background tints red while unblocked and green while blocked, following the same
        // progress value as the row.
        int background = lerpColor(0xE51A1414, 0xE5141A14, blockedProgress);
        int border = hovered ? 0xFFB8B8B8 : 0xFF555555;
        graphics.fill(x, y, x + w, y + h, 0xFF050505);
        graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, background);
        graphics.fill(x + 2, y + 2, x + w - 2, y + 3,
                hovered ? 0x55666666 : 0x33333333);
        graphics.outline(x, y, w, h, border);

        // Rotating from "x" (unblocked) to "+" (blocked)
        int color = lerpColor(0xFFFF5555, 0xFF55FF55, blockedProgress);
        float rotation = 45.0F * (1.0F - blockedProgress);
        graphics.pose().pushMatrix();
        graphics.pose().translate(x + w / 2.0F, y + h / 2.0F);
        graphics.pose().rotate((float) Math.toRadians(rotation));
        // Two 9 by 3 bars centred on the origin form the cross that the rotation turns.
        graphics.fill(-4, -1, 5, 2, color);
        graphics.fill(-1, -4, 2, 5, color);
        graphics.pose().popMatrix();
    }

    /**
     * Interpolates each ARGB channel separately; >>> avoids sign extension on the alpha byte.
     * Halfway from 0x00FF5555 to 0xFFFF5555 gives alpha round(127.5) = 128, so the result is
     * 0x80FF5555.
     */
    private static int lerpColor(int from, int to, float progress) {
        float t = Math.max(0.0F, Math.min(1.0F, progress));
        int a = Math.round(((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * t);
        int r = Math.round(((from >>> 16) & 0xFF) + (((to >>> 16) & 0xFF) - ((from >>> 16) & 0xFF)) * t);
        int g = Math.round(((from >>> 8) & 0xFF) + (((to >>> 8) & 0xFF) - ((from >>> 8) & 0xFF)) * t);
        int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Layout is refreshed before hit testing, so the click uses the same geometry as the last
        // frame drawn.
        this.canvas.update(this.width, this.height, this.cfg.settingsUiScale);
        this.updateLayout();
        double canvasMouseX = this.canvas.toCanvasX(mouseX);
        double canvasMouseY = this.canvas.toCanvasY(mouseY);

        // A click on the input focuses it and is consumed; any other click removes its focus
        // first.
        if (this.nameInput != null && this.nameInput.isMouseOver(canvasMouseX, canvasMouseY)) {
            this.setFocused(this.nameInput);
            this.nameInput.setFocused(true);
            return true;
        }
        if (this.nameInput != null) {
            this.nameInput.setFocused(false);
        }

        if (button == 0 && canvasMouseX >= this.addBtnX && canvasMouseX <= this.addBtnX + this.addBtnW
                && canvasMouseY >= this.addBtnY && canvasMouseY <= this.addBtnY + this.addBtnH) {
            addPlayer();
            return true;
        }

        if (button == 0 && canvasMouseX >= this.doneBtnX && canvasMouseX <= this.doneBtnX + this.doneBtnW
                && canvasMouseY >= this.doneBtnY && canvasMouseY <= this.doneBtnY + this.doneBtnH) {
            // Returns to the parent; every edit was already applied to cfg as it happened.
            Minecraft.getInstance().gui.setScreen(this.parent);
            return true;
        }

        // Rebuilt here so that scrollOffset + i names the same entry the render placed in that
        // slot.
        List<DisplayEntry> displayList = buildDisplayList();
        int visibleCount = this.listH / ENTRY_HEIGHT;
        for (int i = 0; i < visibleCount + 1; i++) {
            int idx = this.scrollOffset + i;
            if (idx >= displayList.size()) break;

            int entryY = this.listY + i * ENTRY_HEIGHT;
            DisplayEntry entry = displayList.get(idx);

            int btnW = 20;
            int btnH = 20;
            int btnX = this.listX + this.listW - btnW - 8;
            int btnY = entryY + (ENTRY_HEIGHT - btnH) / 2;

            // The list-bottom check limits clicks on the partial row: for i = 7 the button spans
            // listY + 260 to listY + 280, but only up to listY + 264 is accepted.
            if (canvasMouseX >= btnX && canvasMouseX <= btnX + btnW && canvasMouseY >= btnY && canvasMouseY <= btnY + btnH
                    && canvasMouseY <= this.listY + this.listH) {
                // Unblocking removes every case variant of the name. Blocking adds the name as
                // displayed and clears that author's pings.
                if (entry.blocked) {
                    this.cfg.blockedPlayers.removeIf(n -> n.equalsIgnoreCase(entry.name));
                } else {
                    if (!this.cfg.blockedPlayers.contains(entry.name)) {
                        this.cfg.blockedPlayers.add(entry.name);
                    }
                    ClientPingManager.removePingsByAuthor(entry.name);
                }
                notifyParentChanged();
                return true;
            }
        }

        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the canvas is refreshed here; the list bounds come from the layout set by the last
        // render or click.
        this.canvas.update(this.width, this.height, this.cfg.settingsUiScale);
        double canvasMouseX = this.canvas.toCanvasX(mouseX);
        double canvasMouseY = this.canvas.toCanvasY(mouseY);
        if (canvasMouseX < this.listX || canvasMouseX > this.listX + this.listW
                || canvasMouseY < this.listY || canvasMouseY > this.listY + this.listH) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        List<DisplayEntry> displayList = buildDisplayList();
        int visibleCount = this.listH / ENTRY_HEIGHT;
        // With 10 entries and 7 visible, maxScroll is 3.
        int maxScroll = Math.max(0, displayList.size() - visibleCount);
        if (scrollY > 0.0) {
            // Each scroll event moves exactly one row, whatever the scroll magnitude.
            this.scrollOffset = Math.max(0, this.scrollOffset - 1);
        } else if (scrollY < 0.0) {
            this.scrollOffset = Math.min(maxScroll, this.scrollOffset + 1);
        }
        return true;
    }

    /**
     * Escape returns to the parent, the same as the Done button.
     */
    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(this.parent);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // Enter or keypad Enter
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // Enter adds the typed name whether or not the box has focus, and is consumed so the
            // base screen never sees it.
            addPlayer();
            return true;
        }
        return super.keyPressed(event);
    }
}
