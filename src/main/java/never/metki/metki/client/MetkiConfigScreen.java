/*
 * Runs the settings screen for the ping system: it edits a copy of the live config, applies each
 * change to the live config at once, and saves it to disk at points such as content clicks, slider
 * releases, resets and closing. Rendering and input both go through a virtual canvas, so every hit
 * test compares canvas-space mouse coordinates with one ScreenLayout recomputed each frame. A left
 * rail switches between eight settings tabs, an optional server-policy tab and a guide tab, and a
 * search box can replace the tab body with a merged result tab built from the settings tabs. A
 * side panel previews a ping card and an interactive radial menu, a reset dialog is backed by a
 * timed undo banner, and import and export move JSON through the clipboard and a config folder.
 */
package never.metki.metki.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

import never.metki.metki.MetkiCommon;
import never.metki.metki.MetkiConfig;
import never.metki.metki.PingType;
import never.metki.metki.client.config.layout.ScreenLayout;
import never.metki.metki.client.config.layout.VirtualCanvas;
import never.metki.metki.client.config.widget.ConfigWidget;
import never.metki.metki.client.config.widget.HeaderWidget;
import never.metki.metki.client.config.widget.WidgetTab;
import never.metki.metki.client.render.PingCardRenderer;

import org.lwjgl.glfw.GLFW;

/**
 * Mouse, key and render handlers share mutable fields (active tab, scroll, dragged slider id,
 * search cache, reset state), so each handler reads state left by the previous frame; for example
 * the scroll limit comes from the content height measured in the last render. The static
 * currentInstance lets static translation lookups follow the language being edited while the
 * screen is open.
 */
public class MetkiConfigScreen extends Screen {

    static final Identifier ICON_TAB_GENERAL = Identifier.fromNamespaceAndPath("metki", "textures/gui/section_general.png");
    static final Identifier ICON_TAB_DISPLAY = Identifier.fromNamespaceAndPath("metki", "textures/gui/section_display.png");
    static final Identifier ICON_TAB_COLORS = Identifier.fromNamespaceAndPath("metki", "textures/gui/section_colors.png");
    static final Identifier ICON_TAB_OTHER = Identifier.fromNamespaceAndPath("metki", "textures/gui/section_other.png");
    static final Identifier ICON_TAB_CONTROLS = Identifier.fromNamespaceAndPath("metki", "textures/gui/section_controls.png");
    static final Identifier ICON_TAB_COSMETICS = Identifier.fromNamespaceAndPath("metki", "textures/gui/display_ui_style.png");
    static final Identifier ICON_TAB_LANGUAGE = Identifier.fromNamespaceAndPath("metki", "textures/gui/other_language.png");
    static final Identifier ICON_TAB_GUIDE = Identifier.fromNamespaceAndPath("metki", "textures/gui/info.png");
    /**
     * Tab indexes 0 to 7 are the fixed settings tabs; the server tab, when visible, takes index 8
     * and pushes the guide from 8 to 9. Resetting the current section only covers indexes below
     * this count.
     */
    private static final int BASE_SETTINGS_TAB_COUNT = 8;
    /**
     * Static guide entry; its titleKey also serves as the card's identity in guideSelectedCardKey
     * and in the card hitboxes, so a title key repeated across sections would always resolve to
     * its first occurrence.
     */
    private record GuideCard(String badge, String titleKey, String bodyKey) {}
    private record GuideSection(String titleKey, List<GuideCard> cards) {}
    /**
     * Clickable areas recorded while the guide is drawn, in scrolled content coordinates:
     * mouseClicked adds scrollAmount to the pointer y before testing them.
     */
    private record GuideSectionHitbox(int index, int x, int y, int width, int height) {}
    private record GuideCardHitbox(String key, int x, int y, int width, int height) {}
    /**
     * Precomputed rectangles of the reset dialog so drawing and click handling test the same
     * positions; the current and all buttons share buttonY and buttonWidth, and the cancel button
     * sits one row lower.
     */
    private record ResetDialogLayout(int x, int y, int width, int height, int currentX, int allX, int buttonY,
                                     int buttonWidth, int cancelX, int cancelY, int cancelWidth) {}
    /**
     * Undo banner geometry for one moment in time, since its x slides with the enter and exit
     * animation.
     */
    private record ResetUndoLayout(int x, int y, int width, int height, int undoX, int undoY, int undoWidth) {}
    /**
     * Section order here is the order shown in the guide navigation and the order searched when
     * picking the first matching card; all text is stored as translation keys and looked up in the
     * working language at draw time.
     */
    private static final List<GuideSection> GUIDE_SECTIONS = List.of(
            new GuideSection("metki.config.guide.section.start", List.of(
                    new GuideCard("1", "metki.config.guide.tap_hold.title", "metki.config.guide.tap_hold.body"),
                    new GuideCard("2", "metki.config.guide.types.title", "metki.config.guide.types.body"),
                    new GuideCard("3", "metki.config.guide.preferred.title", "metki.config.guide.preferred.body"),
                    new GuideCard("4", "metki.config.guide.movement.title", "metki.config.guide.movement.body"),
                    new GuideCard("5", "metki.config.guide.remove_own.title", "metki.config.guide.remove_own.body"))),
            new GuideSection("metki.config.guide.section.radial", List.of(
                    new GuideCard("A", "metki.config.guide.styles.title", "metki.config.guide.styles.body"),
                    new GuideCard("B", "metki.config.guide.phrases.title", "metki.config.guide.phrases.body"),
                    new GuideCard("C", "metki.config.guide.shortcuts.title", "metki.config.guide.shortcuts.body"),
                    new GuideCard("D", "metki.config.guide.replies.title", "metki.config.guide.replies.body"),
                    new GuideCard("E", "metki.config.guide.radial_scale.title", "metki.config.guide.radial_scale.body"))),
            new GuideSection("metki.config.guide.section.targets", List.of(
                    new GuideCard("1", "metki.config.guide.world_targets.title", "metki.config.guide.world_targets.body"),
                    new GuideCard("2", "metki.config.guide.smart_raycast.title", "metki.config.guide.smart_raycast.body"),
                    new GuideCard("3", "metki.config.guide.inventory.title", "metki.config.guide.inventory.body"),
                    new GuideCard("4", "metki.config.guide.target_context.title", "metki.config.guide.target_context.body"))),
            new GuideSection("metki.config.guide.section.reading", List.of(
                    new GuideCard("UI", "metki.config.guide.compact.title", "metki.config.guide.compact.body"),
                    new GuideCard("EDGE", "metki.config.guide.edge.title", "metki.config.guide.edge.body"),
                    new GuideCard("FX", "metki.config.guide.visual_aids.title", "metki.config.guide.visual_aids.body"),
                    new GuideCard("3+", "metki.config.guide.clutter.title", "metki.config.guide.clutter.body"),
                    new GuideCard("TIME", "metki.config.guide.lifecycle.title", "metki.config.guide.lifecycle.body"),
                    new GuideCard("HIDE", "metki.config.guide.visibility.title", "metki.config.guide.visibility.body"))),
            new GuideSection("metki.config.guide.section.settings", List.of(
                    new GuideCard("i", "metki.config.guide.details.title", "metki.config.guide.details.body"),
                    new GuideCard("ADV", "metki.config.guide.advanced.title", "metki.config.guide.advanced.body"),
                    new GuideCard("SOC", "metki.config.guide.social.title", "metki.config.guide.social.body"),
                    new GuideCard("BLOCK", "metki.config.guide.blocklist.title", "metki.config.guide.blocklist.body"),
                    new GuideCard("OK", "metki.config.guide.save.title", "metki.config.guide.save.body"),
                    new GuideCard("IO", "metki.config.guide.import_export.title", "metki.config.guide.import_export.body"),
                    new GuideCard("SFX", "metki.config.guide.custom_sounds.title", "metki.config.guide.custom_sounds.body"),
                    new GuideCard("LANG", "metki.config.guide.language.title", "metki.config.guide.language.body"),
                    new GuideCard("LAB", "metki.config.guide.experiments.title", "metki.config.guide.experiments.body"))));
    /**
     * Length of the undo window after a reset: resetUndoUntil is set to the reset time plus this,
     * and the banner, its countdown bar and the undo click all stop once the current time reaches
     * it.
     */
    private static final long RESET_UNDO_MS = 7_000L;
    static final Identifier ICON_COLOR_LOOK = Identifier.fromNamespaceAndPath("metki", "textures/gui/colors_look.png");
    static final Identifier ICON_COLOR_ALERT = Identifier.fromNamespaceAndPath("metki", "textures/gui/colors_alert.png");
    static final Identifier ICON_COLOR_DANGER = Identifier.fromNamespaceAndPath("metki", "textures/gui/colors_danger.png");
    static final Identifier ICON_BELL_WAVES = Identifier.fromNamespaceAndPath("metki", "textures/gui/display_bell_waves.png");
    static final Identifier ICON_HORN_WAVES = Identifier.fromNamespaceAndPath("metki", "textures/gui/display_horn_waves.png");
    static final Identifier ICON_BLOCK_OUTLINE = Identifier.fromNamespaceAndPath("metki", "textures/gui/display_block_outline.png");
    static final Identifier ICON_COMPACT_MODE = Identifier.fromNamespaceAndPath("metki", "textures/gui/display_compact_mode.png");
    static final Identifier ICON_COMPASS = Identifier.fromNamespaceAndPath("metki", "textures/gui/display_compass.png");
    static final Identifier ICON_RAINBOW_PINGS = Identifier.fromNamespaceAndPath("metki", "textures/gui/display_rainbow_pings.png");
    static final Identifier ICON_SONAR_WAVES = Identifier.fromNamespaceAndPath("metki", "textures/gui/display_sonar_waves.png");
    static final Identifier ICON_PING_FLUIDS = Identifier.fromNamespaceAndPath("metki", "textures/gui/general_ping_fluids.png");
    static final Identifier ICON_VOLUME = Identifier.fromNamespaceAndPath("metki", "textures/gui/general_volume.png");
    static final Identifier ICON_BLACKLIST = Identifier.fromNamespaceAndPath("metki", "textures/gui/other_blacklist.png");
    static final Identifier ICON_EXPERIMENTAL = Identifier.fromNamespaceAndPath("metki", "textures/gui/other_experimental.png");
    static final Identifier ICON_EXPORT = Identifier.fromNamespaceAndPath("metki", "textures/gui/other_export.png");
    static final Identifier ICON_IMPORT = Identifier.fromNamespaceAndPath("metki", "textures/gui/other_import.png");
    static final Identifier ICON_LANGUAGE = Identifier.fromNamespaceAndPath("metki", "textures/gui/other_language.png");
    static final Identifier ICON_QUICK_PHRASES = Identifier.fromNamespaceAndPath("metki", "textures/gui/other_quick_phrases.png");
    static final Identifier ICON_ADVANCED_SETTINGS = Identifier.fromNamespaceAndPath("metki", "textures/gui/advanced_settings.png");

    /**
     * Static, so the last chosen tab survives closing and reopening the screen. It stores a key
     * rather than an index because the guide's index moves between 8 and 9 as the server tab
     * appears or disappears; tabIndexForKey turns it back into the right index for the current tab
     * count.
     */
    private static String rememberedTabKey = "metki.config.tab.general";

    private final Screen parent;
    /**
     * Starts invalid so the first init picks the remembered tab; init also replaces any index that
     * is out of range for the current tab count.
     */
    private int activeTab = -1;
    /** Which slider is currently being dragged (-1 = none). */
    public int activeDraggingSlider = -1;

    // Active ping-type preview index (0=Alert, 1=Danger, 2=Look)
    int previewTypeIndex = 0;

    /**
     * Cached by extractRenderState every frame and by resize; input handlers fall back to a fresh
     * computation while it is still null.
     */
    private ScreenLayout layout;
    private final VirtualCanvas canvas = new VirtualCanvas();

    /**
     * Returns the cached layout, or computes one from the canvas size and working config before
     * the first frame or resize has filled the cache.
     */
    public ScreenLayout getLayout() {
        return layout != null ? layout : ScreenLayout.compute(canvas.width(), canvas.height(), workingCopy);
    }

    /**
     * Theme colours always come back fully opaque; callers that want transparency add it
     * afterwards with withAlpha. A stored colour of exactly 0 counts as unset and uses the
     * fallback.
     */
    public int themeAccentColor() { return opaqueThemeColor(workingCopy != null ? workingCopy.uiAccentColor : 0xFFFFFFA0, 0xFFFFFFA0); }
    public int themeButtonColor() { return opaqueThemeColor(workingCopy != null ? workingCopy.uiButtonColor : 0xFFFFFFFF, 0xFFFFFFFF); }
    public int themePanelColor() { return opaqueThemeColor(workingCopy != null ? workingCopy.uiPanelColor : 0xFF1A1A1D, 0xFF1A1A1D); }
    public int themeBorderColor() { return opaqueThemeColor(workingCopy != null ? workingCopy.uiBorderColor : 0xFF4C4C50, 0xFF4C4C50); }

    /**
     * Replaces the alpha byte after clamping alpha into 0..255. Example: withAlpha(0xFF1A1A1D,
     * 100) gives 0x641A1A1D, and an alpha of 300 is treated as 255.
     */
    public static int withAlpha(int color, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Only an exact 0 triggers the fallback, so 0x00123456 is kept as 0xFF123456 while 0 becomes
     * the fallback with its alpha forced to 0xFF.
     */
    private static int opaqueThemeColor(int color, int fallback) {
        return 0xFF000000 | ((color == 0 ? fallback : color) & 0x00FFFFFF);
    }

    // Coordinate transform: converts physical mouse coordinates into unified layout coordinates
    private void updateCanvasTransform() {
        // Without a working copy the canvas uses the auto scale.
        String scaleSetting = workingCopy != null ? normalizeSettingsUiScale(workingCopy.settingsUiScale) : "auto";
        canvas.update(width, height, scaleSetting);
    }

    /**
     * A stored 1.5 scale is treated as auto, both for the canvas transform and for the scale label
     * in the context panel's info line.
     */
    private static String normalizeSettingsUiScale(String scale) {
        return "1.5".equals(scale) ? "auto" : scale;
    }

    private double toCanvasX(double screenX) { return canvas.toCanvasX(screenX); }
    private double toCanvasY(double screenY) { return canvas.toCanvasY(screenY); }

    // Helper functions for tab rail positioning
    private int tabRailX(ScreenLayout l) { return l.panelX() + 4; }
    /**
     * Rail rows are 34 canvas pixels apart, 28 for the button plus a 6-pixel gap, starting at y
     * 30. Example: index 9 starts at 336 and ends at 364.
     */
    private int tabRailY(int index) { return 30 + index * 34; }
    private int tabRailW() { return 108; }
    private int tabRailH() { return 28; }

    /**
     * Vertical scroll in canvas pixels. The scroll wheel handler only keeps it non-negative; the
     * upper limit is applied during render from lastCalculatedHeight.
     */
    private double scrollAmount = 0;
    /**
     * Bottom y of the content drawn last frame, as returned by the active tab's render; it bounds
     * scrolling on the next frame.
     */
    private int lastCalculatedHeight = 0;
    /**
     * Transient status text from import and export; render shows it for 2000 ms after
     * feedbackTime.
     */
    String feedbackMessage = null;
    long feedbackTime = 0L;
    /**
     * -1 marks that no frame has been drawn since init, so the first frame uses a delta time of 0
     * instead of the gap since an old frame.
     */
    private long lastFrameTime = -1;
    /**
     * Reference time of the 180 ms opening slide computed in extractRenderState.
     */
    private long openedAtMillis;
    /**
     * Set after the first init, so later init calls place openedAtMillis 180 ms in the past and
     * the opening slide is already complete.
     */
    private boolean entrancePlayed;
    private int demoClickCount = 0;
    /**
     * Static flag that adds a random per-frame offset to everything drawn; init turns it off
     * again.
     */
    private static boolean shakingMode = false;
    /**
     * Which keybinding the next key or mouse press is written to; the handlers compare it against
     * these three names and clear it after one capture.
     */
    public String listeningForKeybind = null; // "ping", "teleport", "visibility"
    private EditBox searchBox;
    /**
     * Lazily built merged search tab; the search box responder and clearSearchBox drop it so the
     * next lookup rebuilds it for the new query.
     */
    private WidgetTab searchResultTab = null;

    /**
     * Filled by the guide drawing code and read by mouseClicked; clearing them at the start of
     * each guide draw keeps stale rectangles from catching clicks.
     */
    private final List<GuideSectionHitbox> guideSectionHitboxes = new ArrayList<>();
    private final List<GuideCardHitbox> guideCardHitboxes = new ArrayList<>();
    /**
     * Title key of the chosen guide card, starting at the first card of the first section.
     */
    private String guideSelectedCardKey;
    /**
     * Fade-in of the guide document panel; guide clicks set it to 0 so the new card animates in
     * again, and drawGuideDocument moves it back towards 1.
     */
    private float guideDocumentProgress = 1f;
    /**
     * While true, render draws the modal dialog and clicks, scrolling, key presses and typed
     * characters are all consumed by it.
     */
    private boolean resetDialogOpen;
    /**
     * Config state captured just before a reset; any later edit through onWorkingCopyChanged drops
     * it, so undo cannot wipe out changes made after the reset.
     */
    private MetkiConfig resetUndoSnapshot;
    /**
     * Ping, teleport and visibility key bindings captured before a reset, in that order, and
     * restored together with the snapshot on undo.
     */
    private InputConstants.Key[] resetUndoKeys;
    private long resetUndoStartedAt, resetUndoUntil;

    // Active widget tabs
    private WidgetTab generalTab, displayTab, colorsTab, socialTab, cosmeticsTab, languageTab, toolsTab, controlsTab, serverTab;

    // Working config (applied live, saved on exit)
    MetkiConfig workingCopy;
    /**
     * Created anew on each init because they hold this screen; tab objects already built are kept,
     * since the build methods only fill null fields.
     */
    private ConfigTabBuilder tabBuilder;
    private ConfigRenderHelper renderHelper;
    /**
     * Set in init and cleared in removed, so the one-argument translateKey only follows the
     * working language while this screen is shown.
     */
    public static MetkiConfigScreen currentInstance = null;
    /**
     * Inner text insets of the search pill: the left one clears the hand-drawn magnifier, the
     * right one leaves room for the clear chip.
     */
    private static final int SEARCH_PAD_LEFT = 18;
    private static final int SEARCH_PAD_RIGHT = 16;

    /**
     * The guide starts with the first card of the first section selected; the working copy is
     * taken later, in init.
     */
    public MetkiConfigScreen(Screen parent) {
        super(Component.literal("Metki Config"));
        this.parent = parent;
        this.guideSelectedCardKey = GUIDE_SECTIONS.get(0).cards().get(0).titleKey();
    }

    /**
     * init can run more than once for one screen instance, for example on resize or when control
     * comes back from another screen; fields that must survive, such as the working copy, the tabs
     * and the search box, are only created while still null.
     */
    @Override
    protected void init() {
        super.init();
        MetkiConfigScreen.currentInstance = this;
        shakingMode = false;
        final long now = System.currentTimeMillis();
        if (!this.entrancePlayed) {
            this.openedAtMillis = now;
            this.entrancePlayed = true;
        } else {
            // Backdating by the full 180 ms animation length makes elapsed reach 1 on the first
            // frame, so a re-init does not replay the opening slide.
            this.openedAtMillis = now - 180L;
        }
        this.lastFrameTime = -1L;

        // Copying only once keeps unsaved edits when init runs again; the live config is untouched
        // until syncWorkingCopy applies the copy.
        if (workingCopy == null) workingCopy = MetkiConfig.get().copy();
        // Restores the remembered tab by key, which also moves a stored guide selection to index 8
        // or 9 as the current tab count requires.
        if (activeTab < 0 || activeTab >= tabCount()) {
            activeTab = tabIndexForKey(rememberedTabKey);
        }

        this.tabBuilder = new ConfigTabBuilder(this);
        this.renderHelper = new ConfigRenderHelper(this);

        // Each build call is a no-op if the tab already exists; the server tab is not built here
        // but on the first render of its index.
        buildDisplayTab();
        buildGeneralTab();
        buildColorsTab();
        buildSocialTab();
        buildCosmeticsTab();
        buildLanguageTab();
        buildToolsTab();
        buildControlsTab();

        // Needs the font and layout, so it runs last.
        rebuildSearchBox();
    }

    /**
     * Called every frame as well as from init and resize. The text area is inset inside the drawn
     * pill and centred vertically: with a 20-pixel box and a 9-pixel line height, innerY is
     * searchBoxY + 5 + 1. Reusing the existing EditBox keeps the typed query and its focus.
     */
    private void rebuildSearchBox() {
        ScreenLayout l = getLayout();
        int innerX = l.rx() + SEARCH_PAD_LEFT;
        int innerW = l.rw() - SEARCH_PAD_LEFT - SEARCH_PAD_RIGHT;
        int innerY = l.searchBoxY() + (l.searchBoxH() - this.font.lineHeight) / 2 + 1;
        if (searchBox != null) {
            searchBox.setX(innerX);
            searchBox.setY(innerY);
            searchBox.setWidth(innerW);
            searchBox.setHeight(this.font.lineHeight);
            updateSearchHint();
            return;
        }

        searchBox = new EditBox(this.font, innerX, innerY, innerW, this.font.lineHeight, Component.literal(""));
        searchBox.setMaxLength(32);
        updateSearchHint();
        searchBox.setTextColor(0xFFFFFFFF);
        searchBox.setTextColorUneditable(0xFFAAAAAA);
        searchBox.setBordered(false);
        // Any edit of the query invalidates the cached result tab, clears the force-visible state
        // it set on shared widgets, and scrolls back to the top so the new results start in view.
        searchBox.setResponder(s -> {
            if (searchResultTab != null) searchResultTab.resetForceVisible();
            searchResultTab = null;
            scrollAmount = 0;
        });
        searchBox.setCanLoseFocus(true);
        // Not added as a renderable widget; the screen draws it itself in extractRenderState.
        addWidget(searchBox);
    }

    /**
     * The guide tab gets its own hint key; the hint is read again on each call, so it follows a
     * language change in the working copy.
     */
    private void updateSearchHint() {
        if (searchBox == null) return;
        String hintKey = isGuideTab() ? "metki.config.guide.search.hint" : "metki.config.search.hint";
        searchBox.setHint(Component.literal(translateKey(hintKey, getWorkingLanguage())));
    }

    /**
     * Canvas transform first, because the layout is computed from the canvas size, and the search
     * box is then placed from the layout.
     */
    @Override
    public void resize(int w, int h) {
        super.resize(w, h);
        updateCanvasTransform();
        this.layout = ScreenLayout.compute(canvas.width(), canvas.height(), workingCopy);
        rebuildSearchBox();
    }

    /**
     * Clears the static instance so later translation lookups fall back to the saved config's
     * language.
     */
    @Override
    public void removed() {
        MetkiConfigScreen.currentInstance = null;
        super.removed();
    }

    /**
     * Resets the query and the result tab's force-visible state explicitly, so widgets shared with
     * the normal tabs stop being forced visible.
     */
    private void clearSearchBox() {
        if (searchBox != null) {
            searchBox.setValue("");
        }
        if (searchResultTab != null) {
            searchResultTab.resetForceVisible();
        }
        searchResultTab = null;
    }

    /**
     * Hit area of the clear chip drawn at the right end of the search pill, live only while there
     * is text. With cx = rx + rw - 13 and cy = centre - 5, the inclusive box spans cx-1..cx+10 by
     * cy-1..cy+11, the same area render highlights.
     */
    private boolean isSearchClearHovered(int mouseX, int mouseY) {
        if (searchBox == null || searchBox.getValue().isEmpty()) return false;
        ScreenLayout l = getLayout();
        int cx = l.rx() + l.rw() - 13;
        int cy = l.searchBoxY() + l.searchBoxH() / 2 - 5;
        return mouseX >= cx - 1 && mouseX <= cx + 10 && mouseY >= cy - 1 && mouseY <= cy + 11;
    }

    /**
     * Lazy builders: each tab is created once per screen instance and then reused across init
     * calls and frames.
     */
    private void buildDisplayTab() { if (displayTab == null) displayTab = tabBuilder.buildDisplayTab(); }
    private void buildGeneralTab() { if (generalTab == null) generalTab = tabBuilder.buildGeneralTab(); }
    private void buildColorsTab() { if (colorsTab == null) colorsTab = tabBuilder.buildColorsTab(); }
    private void buildSocialTab() { if (socialTab == null) socialTab = tabBuilder.buildSocialTab(); }
    private void buildCosmeticsTab() { if (cosmeticsTab == null) cosmeticsTab = tabBuilder.buildCosmeticsTab(); }
    private void buildLanguageTab() { if (languageTab == null) languageTab = tabBuilder.buildLanguageTab(); }
    private void buildToolsTab() { if (toolsTab == null) toolsTab = tabBuilder.buildToolsTab(); }
    private void buildControlsTab() { if (controlsTab == null) controlsTab = tabBuilder.buildControlsTab(); }
    private void buildServerTab() { if (serverTab == null) serverTab = tabBuilder.buildServerTab(); }
    /**
     * Evaluated on every call, so the tab count, tab keys and indices derived from it can change
     * while the screen is open.
     */
    private boolean serverTabVisible() {
        return ClientServerPolicy.canEditServerPolicy();
    }

    /**
     * Returns -1 when hidden, so isServerTab is false for every real tab index.
     */
    private int serverTabIndex() {
        return serverTabVisible() ? BASE_SETTINGS_TAB_COUNT : -1;
    }

    /**
     * Example: with the server tab visible the guide is 9 and tabCount is 10; hidden, the guide is
     * 8 and tabCount is 9.
     */
    private int guideTabIndex() {
        return serverTabVisible() ? BASE_SETTINGS_TAB_COUNT + 1 : BASE_SETTINGS_TAB_COUNT;
    }

    private int tabCount() {
        return guideTabIndex() + 1;
    }

    private boolean isGuideTab() {
        return activeTab == guideTabIndex();
    }

    private boolean isServerTab() {
        return activeTab == serverTabIndex();
    }

    /**
     * Keeps the user on the same logical tab when the server tab appears or disappears and indices
     * shift. Appearing while on the guide at 8 moves to the guide at 9; disappearing while on the
     * server tab at 8 falls back to general (0); disappearing while on the guide at 9 moves to the
     * guide at 8. The remembered key and the search hint are then refreshed.
     */
    public void onServerPolicyVisibilityChanged(boolean wasVisible) {
        boolean nowVisible = serverTabVisible();
        if (!wasVisible && nowVisible && activeTab == BASE_SETTINGS_TAB_COUNT) activeTab = guideTabIndex();
        else if (wasVisible && !nowVisible && activeTab == BASE_SETTINGS_TAB_COUNT) activeTab = 0;
        else if (wasVisible && !nowVisible && activeTab == BASE_SETTINGS_TAB_COUNT + 1) activeTab = guideTabIndex();
        rememberedTabKey = activeTabKey();
        updateSearchHint();
    }

    /**
     * Linear search over the current tab count; a key that is not found, such as the server key
     * while that tab is hidden, gives 0 (general).
     */
    private int tabIndexForKey(String key) {
        for (int index = 0; index < tabCount(); index++) {
            if (tabKey(index).equals(key)) return index;
        }
        return 0;
    }

    private String activeTabKey() {
        return tabKey(activeTab);
    }

    /**
     * The key doubles as the label key for the rail buttons and for search result headers. Index 8
     * means server or guide depending on visibility, and any other unlisted index, including 0 and
     * -1, maps to general.
     */
    private String tabKey(int index) {
        return switch (index) {
            case 1 -> "metki.config.tab.display";
            case 2 -> "metki.config.tab.colors_compass";
            case 3 -> "metki.config.tab.social";
            case 4 -> "metki.config.tab.cosmetics";
            case 5 -> "metki.config.tab.language";
            case 6 -> "metki.config.tab.tools";
            case 7 -> "metki.config.tab.controls";
            case 8 -> serverTabVisible() ? "metki.config.tab.server" : "metki.config.tab.guide";
            case 9 -> "metki.config.tab.guide";
            default -> "metki.config.tab.general";
        };
    }

    /**
     * Mirrors tabKey case for case; index 8 takes the server or guide icon by the same visibility
     * test.
     */
    private Identifier tabIcon(int index) {
        return switch (index) {
            case 1 -> ICON_TAB_DISPLAY;
            case 2 -> ICON_TAB_COLORS;
            case 3 -> ICON_QUICK_PHRASES;
            case 4 -> ICON_TAB_COSMETICS;
            case 5 -> ICON_TAB_LANGUAGE;
            case 6 -> ICON_TAB_OTHER;
            case 7 -> ICON_TAB_CONTROLS;
            case 8 -> serverTabVisible() ? ICON_TAB_OTHER : ICON_TAB_GUIDE;
            case 9 -> ICON_TAB_GUIDE;
            default -> ICON_TAB_GENERAL;
        };
    }

    /**
     * The game keeps running behind this screen instead of pausing.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Applies and saves the working copy, then returns to the parent, except that a
     * RadialMenuScreen parent is skipped and the base close behaviour runs instead.
     */
    @Override
    public void onClose() {
        syncWorkingCopy(true);
        Screen actualParent = parent instanceof RadialMenuScreen ? null : parent;
        if (actualParent != null) minecraft.gui.setScreen(actualParent);
        else super.onClose();
    }

    /**
     * Applies the working copy to the live config on every call; writing to disk happens only when
     * persist is true. Does nothing before init has created the copy.
     */
    private void syncWorkingCopy(boolean persist) {
        if (workingCopy == null) return;
        MetkiConfig.applyConfig(workingCopy);
        if (persist) MetkiConfig.save();
    }

    /**
     * Single entry point for edits made on this screen. Any edit ends the pending undo window,
     * because restoring the pre-reset snapshot would otherwise discard the edit.
     */
    void onWorkingCopyChanged(boolean persist) {
        resetUndoSnapshot = null;
        resetUndoStartedAt = resetUndoUntil = 0L;
        syncWorkingCopy(persist);
    }

    /**
     * The palette screen gets this screen as its parent and a callback; a chosen colour is written
     * into the working copy through the setter and applied live without saving, leaving the save
     * to a later click, release or close.
     */
    public void openColorPalette(String labelKey, Function<MetkiConfig, Integer> getter, BiConsumer<MetkiConfig, Integer> setter) {
        if (workingCopy == null) return;
        int currentColor = getter.apply(workingCopy);
        minecraft.gui.setScreen(new ColorPaletteScreen(this, labelKey, currentColor, c -> {
            setter.accept(workingCopy, c);
            onWorkingCopyChanged(false);
        }));
    }

    // ─── Localization ────────────────────────────────────────────────────────

    /** Supported languages list */
    public static final List<String> SUPPORTED_LANGS = ConfigLang.SUPPORTED_LANGS;

    /** Get current working language */
    public String getWorkingLanguage() {
        // Prefers the unsaved working-copy language so labels switch as soon as a language is
        // picked; before init it reads the saved config.
        return workingCopy != null ? workingCopy.language : MetkiConfig.get().language;
    }

    /** Get translation text of a i18n key */
    public static String translateKey(String key) {
        // Static callers get the working language of the open screen if there is one, otherwise
        // the saved language.
        if (MetkiConfigScreen.currentInstance != null) {
            return ConfigLang.translate(key, MetkiConfigScreen.currentInstance.getWorkingLanguage());
        }
        return ConfigLang.translate(key, MetkiConfig.get().language);
    }

    /** Get translation text of a i18n key in a specific language */
    public static String translateKey(String key, String lang) {
        return ConfigLang.translate(key, lang);
    }

    /** Get the native name label of a language code */
    public static String getLangLabel(String lang) {
        return ConfigLang.getLangLabel(lang);
    }

    /**
     * Builds the merged search tab once per query and returns the cached one until the query
     * changes; the query is trimmed and lower-cased. Source order matches tab indexes 0 to 7, so
     * tabKey(i) and tabIcon(i) label group i. Returns null when the query is empty and nothing is
     * cached.
     */
    private WidgetTab getSearchResultTab() {
        String q = searchBox.getValue().trim().toLowerCase();
        if (searchResultTab == null && !q.isEmpty()) {
            WidgetTab tab = new WidgetTab(this);
            String lang = this.getWorkingLanguage();
            Set<String> seen = new LinkedHashSet<>();
            WidgetTab[] sources = {generalTab, displayTab, colorsTab, socialTab, cosmeticsTab, languageTab, toolsTab, controlsTab};
            List<List<ConfigWidget>> groupedMatches = new ArrayList<>();
            int groupsWithMatches = 0;
            for (WidgetTab source : sources) {
                List<ConfigWidget> matches = new ArrayList<>();
                if (source != null) {
                    for (ConfigWidget w : source.searchWidgets(workingCopy, q, lang)) {
                        // Duplicates are detected by label key across all sources, so a widget
                        // already listed under an earlier tab is skipped; widgets without a label
                        // key use their identity hash instead.
                        String key = w.labelKey != null ? w.labelKey : String.valueOf(System.identityHashCode(w));
                        if (!seen.add(key)) continue;
                        matches.add(w);
                    }
                }
                // groupedMatches keeps one entry per source, empty or not, so its index stays
                // aligned with the tab index used for headers.
                if (!matches.isEmpty()) groupsWithMatches++;
                groupedMatches.add(matches);
            }
            for (int i = 0; i < groupedMatches.size(); i++) {
                List<ConfigWidget> matches = groupedMatches.get(i);
                if (matches.isEmpty()) continue;
                // Headers only appear when matches come from two or more tabs. Example: matches in
                // display and colors give a display header, its widgets, then a colors header and
                // its widgets; matches in colors alone give just the widgets.
                if (groupsWithMatches > 1) tab.add(new HeaderWidget(this, tabKey(i), tabIcon(i)));
                for (ConfigWidget match : matches) tab.add(match);
            }
            searchResultTab = tab;
        }
        return searchResultTab;
    }

    /**
     * Overload chain for buttons: no icon, then not pressed, ending in the render helper's full
     * form.
     */
    public void drawVanillaButton(GuiGraphicsExtractor g, int x, int y, int w, int h,
                                     String label, boolean hovered, boolean active) {
        drawVanillaButton(g, x, y, w, h, label, hovered, active, null);
    }

    /**
     * Default icon size is 12 pixels.
     */
    public void blitIcon(GuiGraphicsExtractor g, Identifier icon, int x, int y) {
        blitIcon(g, icon, x, y, 12);
    }

    public void blitIcon(GuiGraphicsExtractor g, Identifier icon, int x, int y, int size) {
        renderHelper.blitIcon(g, icon, x, y, size);
    }

    public void drawVanillaButton(GuiGraphicsExtractor g, int x, int y, int w, int h,
                                     String label, boolean hovered, boolean active, Identifier icon) {
        drawVanillaButton(g, x, y, w, h, label, hovered, active, false, icon);
    }

    public void drawVanillaButton(GuiGraphicsExtractor g, int x, int y, int w, int h,
                                     String label, boolean hovered, boolean active, boolean pressed, Identifier icon) {
        renderHelper.drawVanillaButton(g, x, y, w, h, label, hovered, active, pressed, icon);
    }

    public void drawSelectedButton(GuiGraphicsExtractor g, int x, int y, int w, int h,
                                      String label, Identifier icon) {
        renderHelper.drawSelectedButton(g, x, y, w, h, label, icon);
    }

    private void drawTabButton(GuiGraphicsExtractor g, int x, int y, int w, int h, String label,
                               boolean hovered, boolean selected, Identifier icon) {
        renderHelper.drawTabButton(g, x, y, w, h, label, hovered, selected, icon);
    }

    // ─── Vanilla Slider Draw ─────────────────────────────────────────────────

    public void drawVanillaSlider(GuiGraphicsExtractor g, int x, int y, int w, int h,
                                   String label, double progress, boolean dragging) {
        // Sliders, option rows and hierarchy branches are drawn by the shared render helper; these
        // methods forward the arguments so widgets can draw through the screen.
        renderHelper.drawVanillaSlider(g, x, y, w, h, label, progress, dragging);
    }

    // ─── Vanilla OptionsRow Draw ─────────────────────────────────────────────

    public void drawOptionRow(GuiGraphicsExtractor g, int rx, int ry, int rw, int rh, String rowLabel, boolean rowHovered) {
        // A label starting with two spaces marks a child row: the spaces are stripped and isChild
        // is set. Example: "  Sound" is drawn as the child row "Sound"; a null label is passed on
        // unchanged as a non-child.
        boolean isChild = rowLabel != null && rowLabel.startsWith("  ");
        String cleanLabel = isChild ? rowLabel.substring(2) : rowLabel;
        drawOptionRow(g, rx, ry, rw, rh, cleanLabel, rowHovered, isChild, null);
    }

    public void drawOptionRow(GuiGraphicsExtractor g, int rx, int ry, int rw, int rh, String rowLabel, boolean rowHovered, Identifier icon) {
        boolean isChild = rowLabel != null && rowLabel.startsWith("  ");
        String cleanLabel = isChild ? rowLabel.substring(2) : rowLabel;
        drawOptionRow(g, rx, ry, rw, rh, cleanLabel, rowHovered, isChild, icon);
    }

    public void drawOptionRow(GuiGraphicsExtractor g, int rx, int ry, int rw, int rh, String rowLabel, boolean rowHovered, boolean isChild, Identifier icon) {
        renderHelper.drawOptionRow(g, rx, ry, rw, rh, rowLabel, rowHovered, isChild, icon);
    }

    public void drawSelectedOptionRow(GuiGraphicsExtractor g, int rx, int ry, int rw, int rh, String rowLabel, boolean isChild) {
        renderHelper.drawSelectedOptionRow(g, rx, ry, rw, rh, rowLabel, isChild);
    }

    public void drawHierarchyBranch(GuiGraphicsExtractor g, int rx, int parentY, int childY, int rowH, boolean isLast) {
        renderHelper.drawHierarchyBranch(g, rx, parentY, childY, rowH, isLast);
    }

    /**
     * Draws the guide icon at 10 pixels at the given position.
     */
    public void drawInfoIcon(GuiGraphicsExtractor graphics, int x, int y, boolean hovered) {
        renderHelper.blitIcon(graphics, ICON_TAB_GUIDE, x, y, 10);
    }

    private void drawContextPanel(GuiGraphicsExtractor g, ScreenLayout l, float deltaTime, long now, int mx, int my) {
        if (l.compact() || l.prW() < 80) return;
        int px = l.prX(), py = l.prY(), pw = l.prW(), ph = l.prH();
        g.fill(px, py, px + pw, py + ph, withAlpha(themePanelColor(), 100));
        g.fill(px + 1, py + 1, px + pw - 1, py + 2, withAlpha(themeBorderColor(), 180));
        g.outline(px, py, pw, ph, withAlpha(themeBorderColor(), 220));
        String title = translateKey("metki.config.showcase.title", getWorkingLanguage());
        g.text(this.font, "§l" + title, px + 10, py + 10, themeAccentColor(), true);

        int previewY = py + 29;
        g.text(this.font, translateKey("metki.config.showcase.ping", getWorkingLanguage()), px + 10, previewY, 0xFFE0E0E0, false);
        // Preview height grows with the panel but stays bounded. Example at scale 1 with ph 300:
        // the inner term is max(68, min(96, 60)) = 68, so previewH = min(max(68, 100), 68) = 68.
        // With ph 600 and scale 1.2 the inner term is 96 * 1.2 = 115, and min(200, 115) = 115.
        int previewH = Math.min(Math.max(68, ph / 3), Math.round(Math.max(68, Math.min(96, ph / 5)) * showcaseContentScale()));
        int by1 = previewY + 14;
        g.fill(px + 10, by1, px + pw - 10, by1 + previewH, withAlpha(themePanelColor(), 155));
        g.outline(px + 10, by1, pw - 20, previewH, withAlpha(themeBorderColor(), 210));
        drawPingPreview(g, px + pw / 2, by1 + previewH / 2, px + 10, by1, pw - 20, previewH);

        int radialY = by1 + previewH + 10;
        g.text(this.font, translateKey("metki.config.showcase.radial", getWorkingLanguage()), px + 10, radialY, 0xFFE0E0E0, false);
        int ry1 = radialY + 14;
        // At least 80 pixels even if that runs past the panel; the scissor below clips what the
        // radial drawing puts outside the box.
        int radialPreviewH = Math.max(80, py + ph - ry1 - 24);
        g.fill(px + 10, ry1, px + pw - 10, ry1 + radialPreviewH, withAlpha(themePanelColor(), 155));
        g.outline(px + 10, ry1, pw - 20, radialPreviewH, withAlpha(themeBorderColor(), 210));
        // Inset by one pixel so the box outline stays visible over the radial drawing.
        g.enableScissor(px + 11, ry1 + 1, px + pw - 11, ry1 + radialPreviewH - 1);
        drawRadialPreview(g, px + pw / 2, ry1 + radialPreviewH / 2, px + 10, ry1, pw - 20, radialPreviewH, deltaTime, now, mx, my);
        g.disableScissor();

        String loaderInfo = MetkiCommon.LOADER_INFO;
        String scale = normalizeSettingsUiScale(workingCopy.settingsUiScale);
        // Info line: canvas size, the translated scale label built from the scale setting with
        // dots turned into underscores (auto gives metki.config.scale.auto), and the loader text
        // when it is not empty.
        String info = canvas.width() + "x" + canvas.height()
                + " / " + translateKey("metki.config.scale." + scale.replace(".", "_"), getWorkingLanguage())
                + (loaderInfo.isEmpty() ? "" : " / " + loaderInfo);
        g.text(this.font, info, px + 10, py + ph - 13, 0xFF9AA6B8, false);
    }

    private void drawRadialPreview(GuiGraphicsExtractor g, int cx, int cy, int clipX, int clipY, int clipW, int clipH,
                                   float deltaTime, long now, int mx, int my) {
        boolean hovered = mx >= clipX && mx <= clipX + clipW && my >= clipY && my <= clipY + clipH;
        // Radius fits the box with a margin, then follows the showcase scale, capped at 94 before
        // scaling. Example: a 200 x 150 box gives fitRadius = 142 / 2 - 6 = 65, and at scale 1 pr
        // = 65.
        int fitRadius = Math.max(24, Math.min(clipW - 8, clipH - 8) / 2 - 6);
        float showcaseScale = showcaseContentScale();
        int pr = Math.max(24, Math.min(fitRadius, Math.round(Math.min(94, fitRadius) * showcaseScale)));
        double centerDistance = Math.hypot(mx - cx, my - cy);
        // Cancel zone in the middle: the hub radius plus 2 for wheel style 1, a fixed 12 pixels
        // otherwise.
        int centerRadius = workingCopy.radialMenuStyle == 1 ? RadialMenuVisuals.hubRadius(pr) + 2 : 12;
        boolean withinMenu = centerDistance <= pr + 12;
        // An open submenu keeps the preview hovered anywhere in the box, so the pointer can reach
        // phrase pills outside the menu radius.
        hovered = hovered && (contextSubmenuType != null || withinMenu);

        // Idle cycle: now / 1400 advances once every 1.4 s, so the highlight steps through sectors
        // 0, 1, 2, 3 and repeats.
        int selected = hovered ? radialSectorAt(mx, my, cx, cy, pr + 12) : (int)((now / 1400L) % 4);
        if (hovered && centerDistance <= centerRadius) selected = -1;
        // Leaving the preview forgets the hover timer, the open submenu and the phrase choice.
        if (!hovered) {
            contextHoveredSector = -1;
            contextSubmenuType = null;
            contextSelectedPhrase = -1;
        } else if (contextSubmenuType != null) {
            // With a submenu open, its parent sector stays highlighted; wheel style 1 picks the
            // phrase from the pointer's direction, while the classic style gets it later from the
            // pill under the pointer.
            double dx = mx - cx;
            double dy = my - cy;
            if (Math.hypot(dx, dy) <= centerRadius) {
                contextSubmenuType = null;
                contextSelectedPhrase = -1;
                contextHoveredSector = -1;
            } else {
                selected = radialSectorForType(contextSubmenuType);
                if (workingCopy.radialMenuStyle == 1) contextSelectedPhrase = RadialMenuScreen.wheelPhraseIndex(contextSubmenuType, dx, dy);
            }
        } else if (selected >= 0 && selected <= 2) {
            // Sectors 0 to 2 carry ping types; entering a new one restarts the hold timer, and
            // once held long enough its submenu opens with the middle phrase (index 1) chosen.
            if (selected != contextHoveredSector) {
                contextHoveredSector = selected;
                contextHoverStartMillis = now;
            }
            long holdMillis = workingCopy.quickPhraseHoldMillis();
            long held = now - contextHoverStartMillis;
            if (held >= holdMillis) {
                contextSubmenuType = radialTypeForSector(selected);
                contextSelectedPhrase = 1;
            }
        } else {
            // Sector 3 or no sector: no hold is running, so the timer keeps restarting.
            contextHoveredSector = -1;
            contextHoverStartMillis = now;
        }
        // Visual copies lag behind the logical submenu, so a closing submenu keeps drawing its
        // last type and phrase while it fades out.
        float submenuTarget = contextSubmenuType != null ? 1f : 0f;
        if (contextSubmenuType != null) {
            contextSubmenuVisualType = contextSubmenuType;
            contextVisualSelectedPhrase = contextSelectedPhrase;
        }
        // Exponential approach at rate 15 per second, with the factor capped at 1 so a large frame
        // gap cannot overshoot. Example: at deltaTime 0.016 the factor is 0.24, so progress goes
        // from 0 to 0.24 in one frame.
        contextSubmenuProgress += (submenuTarget - contextSubmenuProgress) * Math.min(1f, deltaTime * 15f);
        // Below 0.01 the fade snaps to zero and the visual submenu state is dropped, which ends
        // its drawing.
        if (contextSubmenuType == null && contextSubmenuProgress < 0.01f) {
            contextSubmenuProgress = 0f;
            contextSubmenuVisualType = null;
            contextVisualSelectedPhrase = -1;
        }
        if (contextSubmenuType != null) {
            // The phrase slot glides towards the chosen phrase, or the middle slot when none is
            // chosen, at rate 9 per second.
            float slotTarget = contextSelectedPhrase >= 0 ? contextSelectedPhrase : 1f;
            contextPhraseSlot += (slotTarget - contextPhraseSlot) * Math.min(1f, deltaTime * 9f);
        }
        PingType renderedSubmenuType = contextSubmenuVisualType;
        int renderedPhrase = contextSubmenuType != null ? contextSelectedPhrase : contextVisualSelectedPhrase;
        // While a submenu is visible its parent sector is highlighted instead of the hovered one.
        int renderedSelection = renderedSubmenuType != null && contextSubmenuProgress > 0.01f ? radialSectorForType(renderedSubmenuType) : selected;
        // Each sector's highlight moves towards 1 if it is the rendered selection and towards 0
        // otherwise, at rate 8 per second; focus rises towards 1 and the cancel glow follows
        // hovering of the centre zone.
        float step = Math.min(1f, deltaTime * 8f);
        for (int i = 0; i < contextSelectionProgress.length; i++) {
            float target = i == renderedSelection ? 1f : 0f;
            contextSelectionProgress[i] += (target - contextSelectionProgress[i]) * step;
        }
        contextFocusProgress += (1f - contextFocusProgress) * step;
        float cancelTarget = hovered && centerDistance <= centerRadius ? 1f : 0f;
        contextCancelProgress += (cancelTarget - contextCancelProgress) * step;

        // Style 1 draws the wheel and, while the submenu is visible, its phrases, then returns;
        // every other style falls through to the classic layout.
        if (workingCopy.radialMenuStyle == 1) {
            RadialMenuVisuals.drawWheel(g, cx, cy, pr, contextFocusProgress, contextSelectionProgress,
                    contextCancelProgress, workingCopy);
            if (renderedSubmenuType != null && contextSubmenuProgress > 0.01f) {
                String[] phrases = radialPhrases(renderedSubmenuType);
                RadialMenuVisuals.drawWheelPhrases(g, cx, cy, pr, renderedSubmenuType, renderedPhrase,
                        contextSubmenuProgress, contextPhraseSlot, phrases, radialAccent(renderedSubmenuType));
            }
            return;
        }

        // Classic sprite sizing from the smaller box side, then scaled. Example for a 200 x 150
        // box at scale 1: maxSpriteSize = max(28, 75 - 8) = 67, spriteSize = max(28, min(48, 22))
        // = 28, and spriteDistance = min(58, 67 - 14) = 53.
        int clipMinSide = Math.min(clipW, clipH);
        int maxSpriteSize = Math.max(28, clipMinSide / 2 - 8);
        int spriteSize = Math.max(20, Math.min(48, Math.round(Math.max(28, Math.min(48, maxSpriteSize / 3)) * showcaseScale)));
        int spriteDistance = Math.max(16, Math.min(maxSpriteSize - spriteSize / 2, Math.round(Math.max(24, Math.min(58, maxSpriteSize - spriteSize / 2)) * showcaseScale)));
        RadialMenuVisuals.drawClassicPreview(g, cx, cy, renderedSelection, contextFocusProgress, contextSelectionProgress,
                spriteDistance, spriteSize, workingCopy);
        if (renderedSubmenuType != null && contextSubmenuProgress > 0.01f) {
            int classicSelected = drawContextClassicPhrases(g, cx, cy, mx, my, renderedSubmenuType, contextSubmenuProgress, clipW,
                    contextSubmenuType != null, renderedPhrase, spriteDistance, spriteSize);
            // In the classic style the hovered pill is the phrase choice; the pill drawer returns
            // -1 when no pill is under the pointer, which also clears the choice.
            if (contextSubmenuType != null) contextSelectedPhrase = contextVisualSelectedPhrase = classicSelected;
        }
    }

    /**
     * Short form with no remembered phrase and a fixed sprite distance of 36 and size of 32.
     */
    private int drawContextClassicPhrases(GuiGraphicsExtractor graphics, int cx, int cy, int mx, int my, PingType type,
                                          float progress, int clipW, boolean hovered) {
        return drawContextClassicPhrases(graphics, cx, cy, mx, my, type, progress, clipW, hovered, -1, 36, 32);
    }

    /**
     * Draws the three phrase pills of one ping type and returns the index of the pill under the
     * pointer, or -1. ALERT pills sit in a row above the menu, 3 pixels apart; LOOK pills stack 17
     * pixels apart to the right of the sprites and DANGER pills to the left.
     */
    private int drawContextClassicPhrases(GuiGraphicsExtractor graphics, int cx, int cy, int mx, int my, PingType type,
                                          float progress, int clipW, boolean hovered, int renderedPhrase,
                                          int spriteDistance, int spriteSize) {
        // Pill width bounds: ALERT gets a third of the box, 44 to 64 pixels; side pills get the
        // room beside the sprites, 44 to 76. Example: clipW 200 gives an ALERT width of 182 / 3 =
        // 60; with distance 53 and size 28 a side pill gets 100 - 53 - 14 - 8 = 25, raised to 44.
        int pillW = type == PingType.ALERT ? Math.max(44, Math.min(64, (clipW - 18) / 3)) : Math.max(44, Math.min(76, clipW / 2 - spriteDistance - spriteSize / 2 - 8));
        int pillH = 15;
        int[][] positions = new int[3][2];
        if (type == PingType.ALERT) {
            int pillSpacing = pillW + 3;
            for (int index = 0; index < 3; index++) {
                positions[index][0] = cx + (index - 1) * pillSpacing;
                positions[index][1] = cy - spriteDistance - spriteSize / 2 - pillH / 2 - 6;
            }
        } else {
            int direction = type == PingType.LOOK ? 1 : -1;
            int outerX = cx + direction * (spriteDistance + spriteSize / 2 + pillW / 2 + 6);
            for (int index = 0; index < 3; index++) {
                positions[index][0] = outerX;
                positions[index][1] = cy + (index - 1) * 17;
            }
        }
        int selected = -1;
        int accent = radialAccent(type);
        String[] lines = radialPhrases(type);
        for (int index = 0; index < 3; index++) {
            float reveal = radialPhraseProgress(progress, index);
            float eased = radialEase(reveal);
            int x0 = positions[index][0];
            int y0 = positions[index][1];
            // Pills only react once more than three quarters revealed, so a pill still fading in
            // does not catch the pointer.
            boolean rowHover = hovered && reveal > 0.75f && Math.abs(mx - x0) <= pillW / 2 && Math.abs(my - y0) <= pillH / 2;
            if (rowHover) selected = index;
            // When the pills are not interactive, the remembered phrase stays highlighted.
            boolean active = rowHover || !hovered && renderedPhrase == index;
            int left = x0 - pillW / 2, top = y0 - pillH / 2;
            int alpha = Math.round(255f * eased);
            // Nearly invisible pills are skipped entirely.
            if (alpha < 12) continue;
            graphics.fill(left - 1, top - 1, left + pillW + 1, top + pillH + 1, radialAlpha(0xFF000000, alpha));
            graphics.fill(left, top, left + pillW, top + pillH, radialAlpha(active ? 0xEE111111 : 0xEE3D3D3D, alpha));
            graphics.fill(left, top, left + 2, top + pillH, radialAlpha(accent, alpha));
            String number = (index + 1) + ".";
            int numberX = left + 5;
            graphics.text(this.font, number, numberX, top + 4, radialAlpha(accent, alpha), true);
            int textLeft = numberX + this.font.width(number) + 3;
            int maxWidth = pillW - (textLeft - left) - 4;
            // Text that is too wide is cut to the room left after the number and an ellipsis,
            // keeping at least 4 pixels of text.
            String text = this.font.width(lines[index]) <= maxWidth
                    ? lines[index] : this.font.plainSubstrByWidth(lines[index], Math.max(4, maxWidth - this.font.width("...")))
                    + "...";
            graphics.text(this.font, text, textLeft, top + 4, radialAlpha(active ? accent : 0xFFFFFFFF, alpha), true);
        }
        return selected;
    }

    /**
     * Clamps the submenu progress into 0..1; the index does not enter the result, so all three
     * pills reveal together.
     */
    private static float radialPhraseProgress(float progress, int index) {
        return Math.max(0f, Math.min(1f, progress));
    }

    /**
     * Smoothstep curve 3t² - 2t³ on the clamped input. Example: 0.25 gives 0.15625 and 0.5 gives
     * 0.5.
     */
    private static float radialEase(float value) {
        float t = Math.max(0f, Math.min(1f, value));
        return t * t * (3f - 2f * t);
    }

    /**
     * Multiplies the colour's own alpha by alpha / 255 instead of replacing it. Example:
     * 0xEE111111 at alpha 128 gives round(238 * 128 / 255) = 119, so 0x77111111.
     */
    private static int radialAlpha(int color, int alpha) {
        int ownAlpha = color >>> 24 & 0xFF;
        int resultAlpha = Math.round(ownAlpha * Math.max(0, Math.min(255, alpha)) / 255f);
        return resultAlpha << 24 | (color & 0x00FFFFFF);
    }

    /**
     * Sector from the pointer offset: -1 outside the radius or within 10 pixels of the centre;
     * otherwise the larger axis decides, giving 0 for right, 2 for left, 1 for up and 3 for down,
     * since screen y grows downward. The squared distance test uses long arithmetic. Example: dx
     * 30, dy -5 inside the radius gives 0.
     */
    private static int radialSectorAt(int mx, int my, int cx, int cy, int radius) {
        int dx = mx - cx, dy = my - cy;
        if ((long) dx * dx + (long) dy * dy > (long) radius * radius || Math.hypot(dx, dy) < 10.0) return -1;
        if (Math.abs(dx) > Math.abs(dy)) return dx > 0 ? 0 : 2;
        return dy < 0 ? 1 : 3;
    }

    /**
     * Sector 1 is ALERT and 2 is DANGER; 0 and every other value, including 3, give LOOK.
     */
    private static PingType radialTypeForSector(int sector) {
        return switch (sector) {
            case 1 -> PingType.ALERT;
            case 2 -> PingType.DANGER;
            default -> PingType.LOOK;
        };
    }

    /**
     * Inverse of radialTypeForSector for the three ping types; LOOK and anything else map to 0.
     */
    private static int radialSectorForType(PingType type) {
        if (type == PingType.ALERT) return 1;
        if (type == PingType.DANGER) return 2;
        return 0;
    }

    /**
     * Phrase accents use the working copy's per-type colours, so colour edits show at once.
     */
    private int radialAccent(PingType type) {
        if (type == PingType.ALERT) return workingCopy.colorAlert;
        if (type == PingType.DANGER) return workingCopy.colorDanger;
        return workingCopy.colorLook;
    }

    /**
     * Always three quick-chat phrases, indices 0 to 2, which the pill loop relies on.
     */
    private static String[] radialPhrases(PingType type) {
        return new String[]{RadialMenuScreen.quickChatText(type, 0), RadialMenuScreen.quickChatText(type, 1), RadialMenuScreen.quickChatText(type, 2)};
    }

    /** Draws a non-interactive ping card preview scaled into a small area. */
    private void drawPingPreview(GuiGraphicsExtractor g, int cx, int cy, int clipX, int clipY, int clipW, int clipH) {
        // Type from previewTypeIndex: 1 is DANGER, 2 is LOOK, anything else ALERT. The config is
        // copied so the clamps below only affect the preview: base scale held in 0.8..1, no
        // distance scaling, and card size independent of the settings size. The pose scales about
        // the centre (translate, scale, translate back), and the size passed on is divided by the
        // scale so the scaled card still fills the clip. Example: clipW 180 at scale 1.2 passes
        // 150.
        PingType type = switch (previewTypeIndex) { case 1 -> PingType.DANGER; case 2 -> PingType.LOOK; default -> PingType.ALERT; };
        g.enableScissor(clipX, clipY, clipX + clipW, clipY + clipH);
        MetkiConfig previewConfig = workingCopy.copy();
        previewConfig.pingBaseScale = Math.max(0.8f, Math.min(previewConfig.pingBaseScale, 1.0f));
        previewConfig.pingDistanceScale = 0f;
        previewConfig.pingCardsUseSettingsSize = false;
        float showcaseScale = showcaseContentScale();
        g.pose().pushMatrix();
        g.pose().translate((float) cx, (float) cy);
        g.pose().scale(showcaseScale, showcaseScale);
        g.pose().translate((float) -cx, (float) -cy);
        PingCardRenderer.drawConfigPreview(g, Minecraft.getInstance(), cx, cy,
                Math.max(80, Math.round(clipW / showcaseScale)),
                Math.max(64, Math.round(clipH / showcaseScale)), type, previewConfig);
        g.pose().popMatrix();
        g.disableScissor();
    }

    /**
     * 1 up to a canvas height of 540, then proportional: a height of 810 gives 1.5.
     */
    private float showcaseContentScale() {
        return Math.max(1.0f, canvas.height() / 540.0f);
    }

    /**
     * Guide tab body: clears the guide hitboxes so no guide rectangle stays clickable, draws one
     * centred notice, and returns a content bottom 40 pixels below the start, which render stores
     * for the scroll limit.
     */
    private int drawGuideContent(GuiGraphicsExtractor graphics, ScreenLayout l, int y, float deltaTime,
                                 int mouseX, int mouseY) {
        int x = l.rx(), contentWidth = l.rw();
        guideSectionHitboxes.clear();
        guideCardHitboxes.clear();
        graphics.centeredText(this.font, translateKey("metki.config.guide.in_development", getWorkingLanguage()),
                x + contentWidth / 2, y + 18, 0xFFB8BDC6);
        return y + 40;
    }

    /**
     * With a query: keeps the selected card if it matches in some section, otherwise takes the
     * first match in section order, or null when nothing matches. Without a query: the selected
     * card by key, falling back to the first card of the first section.
     */
    private GuideCard resolveGuideCard(String keyLabel, String query) {
        if (!query.isEmpty()) {
            for (GuideSection section : GUIDE_SECTIONS) {
                List<GuideCard> matches = matchingGuideCards(section, keyLabel, query);
                if (matches.stream().anyMatch(card -> card.titleKey().equals(guideSelectedCardKey))) {
                    return matches.stream().filter(card -> card.titleKey().equals(guideSelectedCardKey)).findFirst()
                            .orElse(null);
                }
            }
            return GUIDE_SECTIONS.stream().flatMap(section -> matchingGuideCards(section, keyLabel, query).stream())
                    .findFirst().orElse(null);
        }
        return GUIDE_SECTIONS.stream().flatMap(section -> section.cards().stream())
                .filter(card -> card.titleKey().equals(guideSelectedCardKey)).findFirst()
                .orElse(GUIDE_SECTIONS.get(0).cards().get(0));
    }

    /**
     * Section rows are 21 pixels tall on a 24-pixel step, card rows 19 tall on a 21-pixel step and
     * indented 8, and each section adds 2 more. Cards appear under the selected section, or under
     * every matching section while searching, when sections without matches are hidden. Hitboxes
     * use the same rectangles. Returns the height used, at least 64. Example: five sections, the
     * first selected with five cards, no query: 5 * 26 + 5 * 21 = 235.
     */
    private int drawGuideNavigation(GuiGraphicsExtractor graphics, int x, int y, int width, String keyLabel, String query,
                                    int selectedSection, String selectedCardKey, int mouseX, int mouseY) {
        int top = y;
        boolean searching = !query.isEmpty();
        for (int sectionIndex = 0; sectionIndex < GUIDE_SECTIONS.size(); sectionIndex++) {
            GuideSection section = GUIDE_SECTIONS.get(sectionIndex);
            List<GuideCard> cards = matchingGuideCards(section, keyLabel, query);
            if (searching && cards.isEmpty()) continue;
            boolean selected = sectionIndex == selectedSection;
            boolean hover = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + 21;
            graphics.fill(x, y, x + width, y + 21,
                    withAlpha(themePanelColor(), selected ? 238 : hover ? 205 : 170));
            graphics.outline(x, y, width, 21, selected ? themeAccentColor() : withAlpha(themeBorderColor(), 165));
            String label = translateKey(section.titleKey(), getWorkingLanguage());
            graphics.text(this.font, fitGuideText(label, width - 17, true), x + 9, y + 6,
                    selected ? themeAccentColor() : 0xFFD7D7DB, true);
            guideSectionHitboxes.add(new GuideSectionHitbox(sectionIndex, x, y, width, 21));
            y += 24;
            if (selected || searching) {
                for (GuideCard card : cards) {
                    boolean cardSelected = card.titleKey().equals(selectedCardKey);
                    boolean cardHover = mouseX >= x + 8 && mouseX <= x + width && mouseY >= y && mouseY <= y + 19;
                    graphics.fill(x + 8, y, x + width, y + 19,
                            withAlpha(themePanelColor(), cardSelected ? 220 : cardHover ? 185 : 130));
                    if (cardSelected) graphics.outline(x + 8, y, width - 8, 19, withAlpha(themeAccentColor(), 210));
                    String title = guideText(card.titleKey(), keyLabel);
                    graphics.text(this.font, fitGuideText(title, width - 27, false), x + 13, y + 5,
                            cardSelected ? 0xFFFFFFFF : 0xFFAFB3BA, false);
                    guideCardHitboxes.add(new GuideCardHitbox(card.titleKey(), x + 8, y, width - 8, 19));
                    y += 21;
                }
            }
            y += 2;
        }
        return Math.max(64, y - top);
    }

    private int drawGuideDocument(GuiGraphicsExtractor graphics, int x, int y, int width, int sectionIndex,
                                  GuideCard card, String keyLabel, float deltaTime) {
        // Fade and slide share one eased progress: at 0 the panel is transparent and shifted 4
        // pixels right, at 1 it is opaque and in place.
        guideDocumentProgress = approach(guideDocumentProgress, 1f, deltaTime, 10f);
        float progress = radialEase(guideDocumentProgress);
        int alpha = Math.round(255f * progress), slide = Math.round((1f - progress) * 4f);
        String section = translateKey(GUIDE_SECTIONS.get(sectionIndex).titleKey(), getWorkingLanguage());
        String title = guideText(card.titleKey(), keyLabel);
        List<FormattedCharSequence> bodyLines = this.font.split(Component.literal(guideText(card.bodyKey(), keyLabel)),
                Math.max(80, width - 28));
        // Body text wraps to the panel width less 28, at least 80; height is 61 plus 11 per line
        // but never below 118. Example: 8 lines give 149.
        int height = Math.max(118, 61 + bodyLines.size() * 11);
        x += slide;
        graphics.fill(x, y, x + width - slide, y + height,
                radialAlpha(withAlpha(themePanelColor(), 232), alpha));
        graphics.outline(x, y, width - slide, height, radialAlpha(themeBorderColor(), alpha));
        graphics.text(this.font, fitGuideText(section, width - 26, false), x + 13, y + 10,
                radialAlpha(0xFF929AA7, alpha), false);
        graphics.text(this.font, fitGuideText(title, width - 26, true), x + 13, y + 26,
                radialAlpha(themeAccentColor(), alpha), true);
        int lineY = y + 47;
        for (int index = 0; index < bodyLines.size(); index++) {
            graphics.text(this.font, bodyLines.get(index), x + 13, lineY + index * 11,
                    radialAlpha(0xFFC8CBD1, alpha), false);
        }
        return height;
    }

    /**
     * Width is measured with the bold prefix included. If too wide, the text is cut by width and
     * then trimmed one code point at a time until prefix, text and ellipsis fit; trimming by code
     * point keeps surrogate pairs together.
     */
    private String fitGuideText(String text, int maxWidth, boolean bold) {
        String prefix = bold ? "§l" : "", rendered = prefix + text;
        if (this.font.width(rendered) <= maxWidth) return rendered;
        String ellipsis = "...";
        String trimmed = this.font.plainSubstrByWidth(text, Math.max(8, maxWidth - this.font.width(prefix + ellipsis)));
        while (!trimmed.isEmpty() && this.font.width(prefix + trimmed + ellipsis) > maxWidth) {
            trimmed = trimmed.substring(0, trimmed.offsetByCodePoints(trimmed.length(), -1));
        }
        return prefix + trimmed + ellipsis;
    }

    /**
     * Index of the section holding the card, or 0 when no section has it.
     */
    private int guideSectionFor(String cardKey) {
        for (int i = 0; i < GUIDE_SECTIONS.size(); i++) {
            if (GUIDE_SECTIONS.get(i).cards().stream().anyMatch(card -> card.titleKey().equals(cardKey))) return i;
        }
        return 0;
    }

    /**
     * Expects an already lower-cased query. A section whose translated title contains the query
     * returns all its cards; otherwise only cards whose title or body, after placeholder
     * substitution, contains it. An empty query returns the section's full list.
     */
    private List<GuideCard> matchingGuideCards(GuideSection section, String keyLabel, String query) {
        if (query.isEmpty()) return section.cards();
        String sectionTitle = translateKey(section.titleKey(), getWorkingLanguage()).toLowerCase(Locale.ROOT);
        if (sectionTitle.contains(query)) return section.cards();
        return section.cards().stream().filter(card -> guideText(card.titleKey(), keyLabel).toLowerCase(Locale.ROOT)
                .contains(query) || guideText(card.bodyKey(), keyLabel).toLowerCase(Locale.ROOT).contains(query)).toList();
    }

    /**
     * Moves the fraction deltaTime * speed (capped at 1) of the way to the target and snaps once
     * within 0.002. Example: 0 towards 1 at dt 0.016 and speed 10 gives 0.16.
     */
    private static float approach(float value, float target, float deltaTime, float speed) {
        if (Math.abs(target - value) < 0.002f) return target;
        return value + (target - value) * Math.min(1f, deltaTime * speed);
    }

    /**
     * Both placeholder forms are replaced with the same key label.
     */
    private String guideText(String key, String keyLabel) {
        return translateKey(key, getWorkingLanguage()).replace("{key}", keyLabel).replace("{ping_key}", keyLabel);
    }

    /**
     * Tooltip for the hovered setting, read from its label key plus ".tooltip"; a lookup that
     * returns the key itself counts as no tooltip. Nothing shows when no widget is hovered, its
     * tooltip is off, it has no label key, or the pointer is in the gap between settings.
     */
    private void drawHoveredSettingTooltip(GuiGraphicsExtractor g, int mx, int my) {
        if (hoveredContextWidget == null || !hoveredContextWidget.tooltipEnabled || cursorInSettingsGap || hoveredContextWidget.labelKey == null) return;
        String tKey = hoveredContextWidget.labelKey + ".tooltip";
        String text = translateKey(tKey, getWorkingLanguage());
        if (text.equals(tKey)) return;
        // Wrap width is a third of the canvas kept within 160..240. Example: a 960-wide canvas
        // gives 240 and a 540-wide one gives 180.
        int maxW = Math.min(240, Math.max(160, canvas.width() / 3));
        List<FormattedCharSequence> lines = this.font.split(Component.literal(text), maxW - 10);
        int textW = 0;
        for (FormattedCharSequence line : lines) textW = Math.max(textW, this.font.width(line));
        int boxW = textW + 10;
        int boxH = lines.size() * 10 + 8;
        // Placed below and right of the pointer, clamped 4 pixels inside the right edge; if it
        // would cross the bottom it flips above the pointer.
        int boxX = Math.max(4, Math.min(mx + 10, canvas.width() - boxW - 4));
        int boxY = my + 10;
        if (boxY + boxH > canvas.height() - 4) boxY = Math.max(4, my - boxH - 6);
        g.fill(boxX - 1, boxY - 1, boxX + boxW + 1, boxY + boxH + 1, 0xFF000000);
        g.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0xFF151515);
        for (int i = 0; i < lines.size(); i++) g.text(this.font, lines.get(i), boxX + 5, boxY + 4 + i * 10, 0xFFE0E0E0, false);
    }

    // ─── Render ─────────────────────────────────────────────────────────────

    private ConfigWidget hoveredContextWidget;
    /**
     * Set each frame from the displayed tab's gap flag; it suppresses the tooltip while the
     * pointer is between rows.
     */
    private boolean cursorInSettingsGap;

    /**
     * Radial preview animation state kept between frames: one highlight per sector, focus and
     * cancel glows, the hover timer, the logical submenu with its lagging visual copy, and the
     * phrase choices.
     */
    private final float[] contextSelectionProgress = new float[4];
    private float contextFocusProgress;
    private float contextCancelProgress;
    private int contextHoveredSector = -1;
    private long contextHoverStartMillis;
    private PingType contextSubmenuType;
    private PingType contextSubmenuVisualType;
    private float contextSubmenuProgress;
    /**
     * Starts at the middle slot, matching the phrase chosen when a submenu opens.
     */
    private float contextPhraseSlot = 1f;
    private int contextSelectedPhrase = -1, contextVisualSelectedPhrase = -1;

    /**
     * Plain black dim under the screen; opacity comes from the config, 0 when darkening is
     * disabled and 0.5 before a working copy exists, clamped to 0..1. Example: 0.5 gives alpha
     * 127.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float delta) {
        float dim = workingCopy != null && workingCopy.disableMenuDarkening ? 0f : (workingCopy != null ? workingCopy.menuDarkeningOpacity : 0.5f);
        dim = Math.max(0f, Math.min(dim, 1.0f));
        int alpha = (int)(dim * 255) << 24;
        g.fill(0, 0, this.width, this.height, alpha);
    }
    /**
     * Per-frame pipeline: timing, optional shake, background, canvas transform, layout, tab rail,
     * search pill, scrolled tab body under a scissor, hover bookkeeping, context panel, feedback,
     * bottom buttons, undo banner, reset dialog and tooltip. Every hit test here uses cmx and cmy,
     * the mouse mapped into canvas space.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        long time = System.currentTimeMillis();
        // The opening animation eases out cubically over 180 ms and shifts content down by up to 6
        // pixels. Example: after 90 ms elapsed is 0.5, the ease is 0.875 and the offset 0.75
        // pixels.
        float elapsed = Math.min(1f, (time - openedAtMillis) / 180f);
        float openEase = 1f - (float)Math.pow(1f - elapsed, 3);
        float deltaTime = 0f;
        // Delta time is capped at 0.1 s so a long stall does not make animations jump.
        if (this.lastFrameTime != -1L) { deltaTime = (time - this.lastFrameTime) / 1000f; }
        this.lastFrameTime = time; deltaTime = Math.min(0.1f, deltaTime);

        // Shake intensity grows by 1.5 pixels per demo click past 66; the extra pose push is
        // popped at the very end of the frame.
        if (shakingMode) {
            g.pose().pushMatrix();
            float intensity = 3.0f + (demoClickCount - 66) * 1.5f;
            float dx = (float)(Math.random() * (intensity * 2) - intensity);
            float dy = (float)(Math.random() * (intensity * 2) - intensity);
            g.pose().translate(dx, dy);
        }

        extractBackground(g, mx, my, delta);
        // Update transform first so layout and mouse mapping share the same canvas size.
        updateCanvasTransform();
        int cmx = (int)Math.round(toCanvasX(mx)), cmy = (int)Math.round(toCanvasY(my)), w = canvas.width(), h = canvas.height();

        // Dragging a colour slider picks which card the preview shows: ids 10 to 12 show ALERT, 13
        // to 15 DANGER, 16 to 18 LOOK; other ids keep the last choice.
        if (activeDraggingSlider >= 10 && activeDraggingSlider <= 12) previewTypeIndex = 0;
        else if (activeDraggingSlider >= 13 && activeDraggingSlider <= 15) previewTypeIndex = 1;
        else if (activeDraggingSlider >= 16 && activeDraggingSlider <= 18) previewTypeIndex = 2;

        // Hover state is cleared before drawing so a tab that is no longer shown cannot leave a
        // stale tooltip.
        hoveredContextWidget = null;
        cursorInSettingsGap = false;
        // Everything after this is drawn in canvas units, scaled and offset onto the real screen.
        g.pose().pushMatrix();
        g.pose().translate(canvas.x(), canvas.y());
        g.pose().scale(canvas.scale(), canvas.scale());
        g.pose().translate(0f, (1f - openEase) * 6f);
        MetkiConfig cfg = workingCopy;
        // Layout is recomputed each frame because it depends on the canvas size and the working
        // config, which can change between frames; the search box follows it.
        this.layout = ScreenLayout.compute(w, h, cfg);
        rebuildSearchBox();
        ScreenLayout l = this.getLayout();

        boolean compact = l.compact();
        int guiWidth = l.leftPanelW();

        // Core background drawing
        g.fill(2, 2, guiWidth - 2, h - 2, withAlpha(themePanelColor(), 58));
        // The right-hand background is only filled in the non-compact layout.
        if (!compact) g.fill(guiWidth + 1, 2, w - 2, h - 2, withAlpha(themePanelColor(), 58));

        // Vertical divider, fading out towards the edges
        for (int py = 8; py < h - 8; py++) {
            // Divider alpha ramps over 24 pixels from each end, up to 68. Example: at py 20, (20 -
            // 8) / 24 = 0.5 gives alpha 34.
            float edgeFactor = Math.min(py - 8, h - 8 - py) / 24.0f;
            float fadeEnter = Math.min(1.0f, edgeFactor);
            int dividerAlpha = (int)(fadeEnter * 68);
            if (dividerAlpha > 0) {
                g.fill(guiWidth, py, guiWidth + 1, py + 1, withAlpha(themeBorderColor(), dividerAlpha));
            }
        }

        // Brand / title panel
        int tx = tabRailX(l);
        int tabW = tabRailW();
        int tabH = tabRailH();

        String modTitle = "§lPing It!";
        g.text(this.font, modTitle, tx, 3, themeAccentColor(), true);

        // Version tag (Dimmed)
        String version = MetkiCommon.VERSION;
        g.text(this.font, version, tx, 14, 0xFF8E98A8, false);

        // Tab rail background
        g.fill(tx - 2, 26, tx + tabW + 2, Math.min(h - 8, tabRailY(tabCount() - 1) + tabH + 6), 0x10000000);

        // Rail background runs to 6 pixels past the last tab, capped 8 pixels above the bottom;
        // each tab is then drawn with hover and selection taken from canvas coordinates.
        for (int i = 0; i < tabCount(); i++) {
            int tabY = tabRailY(i);
            boolean hov = cmx >= tx && cmx <= tx + tabW && cmy >= tabY && cmy <= tabY + tabH;
            boolean on = activeTab == i;
            drawTabButton(g, tx, tabY, tabW, tabH, tabKey(i), hov, on, tabIcon(i));
        }

        // Main border (Core frame)
        g.outline(2, 2, guiWidth - 4, h - 4, withAlpha(themeBorderColor(), 220));

        // ─── SETTINGS TABS CONTENT ──────────────────────────────────────────

        // Viewport Management
        int viewportHeight = l.scissorY2() - l.scissorY1();
        // Scroll is clamped against the height measured last frame. Example: height 900, content
        // start 60 and a 400-pixel viewport allow 440 pixels of scroll.
        int maxScroll = Math.max(0, lastCalculatedHeight - l.contentStartY() - viewportHeight);
        scrollAmount = Math.max(0, Math.min(maxScroll, scrollAmount));

        int rx = l.rx();
        final boolean inViewport = cmx >= l.mouseViewportX1() && cmx <= l.mouseViewportX2()
                && cmy >= l.mouseViewportY1() && cmy <= l.mouseViewportY2();

        // Only the guide is given the scroll-shifted pointer y; settings tabs receive the scroll
        // amount and map the pointer themselves.
        double shiftedMouseY = cmy + scrollAmount;
        int startY = l.contentStartY();

        // Search box (outside scroll/scissor)
        if (!isGuideTab()) {
        // The search pill is not shown on the guide tab; its border and magnifier switch to the
        // accent colour while focused.
        int sbX = l.rx(), sbY = l.searchBoxY(), sbW = l.rw(), sbH = l.searchBoxH();
        boolean isFocused = searchBox.isFocused();
        boolean isSbHover = cmx >= sbX && cmx <= sbX + sbW && cmy >= sbY && cmy <= sbY + sbH;

        // Pill Interior
        g.fill(sbX, sbY, sbX + sbW, sbY + sbH, withAlpha(themePanelColor(), 210));

        // Inner highlight line
        g.fill(sbX + 1, sbY + 1, sbX + sbW - 1, sbY + 2, 0xAA2A2A30);

        // Border
        int borderColor = isFocused ? themeAccentColor() : withAlpha(themeBorderColor(),
                isSbHover ? 255 : 210);
        g.outline(sbX, sbY, sbW, sbH, borderColor);

        // Draw Magnifying Glass manually
        int iconColor = isFocused ? themeAccentColor() : 0xFF9A9AA6;
        // Magnifier built from five fills: a 5 x 5 ring of one-pixel lines and a 2 x 2 handle at
        // the lower right.
        int ix = sbX + 6, iy = sbY + sbH/2 - 3;
        g.fill(ix + 1, iy, ix + 4, iy + 1, iconColor);
        g.fill(ix + 1, iy + 4, ix + 4, iy + 5, iconColor);
        g.fill(ix, iy + 1, ix + 1, iy + 4, iconColor);
        g.fill(ix + 4, iy + 1, ix + 5, iy + 4, iconColor);
        g.fill(ix + 5, iy + 5, ix + 7, iy + 7, iconColor);

        // The EditBox renders its own text
        searchBox.extractRenderState(g, cmx, cmy, deltaTime);
        if (!searchBox.getValue().isEmpty()) {
            boolean clearHover = isSearchClearHovered(cmx, cmy);
            int chipX = sbX + sbW - 13;
            int chipY = sbY + sbH / 2 - 5;
            if (clearHover) g.fill(chipX - 1, chipY - 1, chipX + 10, chipY + 10, 0x33FFFFFF);
            g.text(this.font, "✕", chipX + 1, chipY + 1, clearHover ? 0xFFFF7777 : 0xFFBBBBBB, false);
        }

        }

        // The scissor clips the body to the viewport; translating by the rounded scroll moves
        // content up, and the same rounded value goes to the tab so its hover tests match.
        g.enableScissor(l.scissorX1(), l.scissorY1(), l.scissorX2(), l.scissorY2());
        g.pose().pushMatrix();
        g.pose().translate(0f, -(int)Math.round(scrollAmount));

        String q = searchBox.getValue().trim();
        // A non-blank query shows search results instead of the active tab, except on the guide
        // and server tabs. A result tab whose total height does not go past startY counts as no
        // results.
        if (!q.isEmpty() && !isGuideTab() && !isServerTab()) {
            WidgetTab st = getSearchResultTab();
            if (st != null && st.totalHeight(cfg, startY) > startY) {
                lastCalculatedHeight = st.render(g, l, cfg, startY, (int)Math.round(scrollAmount), cmx, cmy, inViewport, activeDraggingSlider, deltaTime);
            } else {
                g.text(this.font, translateKey("metki.config.search.no_results", getWorkingLanguage()), rx, startY, 0xFFAAAAAA, false);
                lastCalculatedHeight = startY;
            }
        } else {
            // The build calls create a missing tab on first use; the server tab is first built
            // here.
            if (activeTab == 0) {
                this.buildGeneralTab();
                lastCalculatedHeight = this.generalTab.render(g, l, cfg, startY, (int)Math.round(scrollAmount), cmx, cmy, inViewport, activeDraggingSlider, deltaTime);
            } else if (activeTab == 1) {
                this.buildDisplayTab();
                lastCalculatedHeight = this.displayTab.render(g, l, cfg, startY, (int)Math.round(scrollAmount), cmx, cmy, inViewport, activeDraggingSlider, deltaTime);
            } else if (activeTab == 2) {
                this.buildColorsTab();
                lastCalculatedHeight = this.colorsTab.render(g, l, cfg, startY, (int)Math.round(scrollAmount), cmx, cmy, inViewport, activeDraggingSlider, deltaTime);
            } else if (activeTab == 3) {
                this.buildSocialTab();
                lastCalculatedHeight = this.socialTab.render(g, l, cfg, startY, (int)Math.round(scrollAmount), cmx, cmy, inViewport, activeDraggingSlider, deltaTime);
            } else if (activeTab == 4) {
                this.buildCosmeticsTab();
                lastCalculatedHeight = this.cosmeticsTab.render(g, l, cfg, startY, (int)Math.round(scrollAmount), cmx, cmy, inViewport, activeDraggingSlider, deltaTime);
            } else if (activeTab == 5) {
                this.buildLanguageTab();
                lastCalculatedHeight = this.languageTab.render(g, l, cfg, startY, (int)Math.round(scrollAmount), cmx, cmy, inViewport, activeDraggingSlider, deltaTime);
            } else if (activeTab == 6) {
                this.buildToolsTab();
                lastCalculatedHeight = this.toolsTab.render(g, l, cfg, startY, (int)Math.round(scrollAmount), cmx, cmy, inViewport, activeDraggingSlider, deltaTime);
            } else if (activeTab == 7) {
                this.buildControlsTab();
                lastCalculatedHeight = this.controlsTab.render(g, l, cfg, startY, (int)Math.round(scrollAmount), cmx, cmy, inViewport, activeDraggingSlider, deltaTime);
            } else if (isServerTab()) {
                this.buildServerTab();
                lastCalculatedHeight = this.serverTab.render(g, l, cfg, startY, (int)Math.round(scrollAmount), cmx, cmy, inViewport, activeDraggingSlider, deltaTime);
            } else if (isGuideTab()) {
                lastCalculatedHeight = drawGuideContent(g, l, startY, deltaTime, cmx, (int)Math.round(shiftedMouseY));
            }
        }

        g.pose().popMatrix();
        g.disableScissor();

        // Picks the tab whose hovered widget and gap flag feed the tooltip, with the same
        // precedence as the body: search results first, then the active index; index 8 while the
        // server tab is hidden gives no tab, and any other unlisted index uses the general tab.
        WidgetTab contextTab = null;
        if (!q.isEmpty() && !isGuideTab() && !isServerTab()) {
            contextTab = getSearchResultTab();
        } else if (activeTab == 0) {
            contextTab = generalTab;
        } else if (activeTab == 1) {
            contextTab = displayTab;
        } else if (activeTab == 2) {
            contextTab = colorsTab;
        } else if (activeTab == 3) {
            contextTab = socialTab;
        } else if (activeTab == 4) {
            contextTab = cosmeticsTab;
        } else if (activeTab == 5) {
            contextTab = languageTab;
        } else if (activeTab == 6) {
            contextTab = toolsTab;
        } else if (activeTab == 7) {
            contextTab = controlsTab;
        } else if (activeTab == 8) {
            contextTab = serverTabVisible() ? serverTab : null;
        } else {
            contextTab = generalTab;
        }
        hoveredContextWidget = contextTab != null ? contextTab.hoveredWidget : null;
        cursorInSettingsGap = contextTab != null && contextTab.pointerInContentGap;

        // The preview panel is hidden on the guide tab.
        if (!isGuideTab()) drawContextPanel(g, l, deltaTime, time, cmx, cmy);

        // ─── FEEDBACK AND BOTTOM BUTTONS ──────────────────────────────────────

        // Feedback message
        if (feedbackMessage != null && System.currentTimeMillis() - feedbackTime < 2000) {
            // Import and export feedback appears centred near the bottom in green for 2 seconds.
            int tw = this.font.width(feedbackMessage);
            g.text(this.font, feedbackMessage, (w - tw) / 2, h - 15, 0xFF55FF55, true);
        }

        // ─── BOTTOM BUTTONS (FIXED, OUTSIDE SCROLL) ──────────────────────────
        int btnH = l.btnH();
        // Bottom buttons sit outside the scroll area at a fixed offset from the canvas bottom.
        int bBaseY = h - l.bottomOffset(); // Derived bottom anchor

        boolean resetHov = cmx >= l.btnResetX() && cmx <= l.btnResetX() + l.btnResetW() && cmy >= bBaseY && cmy <= bBaseY + btnH;
        boolean doneHov = cmx >= l.btnDoneX() && cmx <= l.btnDoneX() + l.btnDoneW() && cmy >= bBaseY && cmy <= bBaseY + btnH;

        drawVanillaButton(g, l.btnResetX(), bBaseY, l.btnResetW(), btnH, "metki.config.button.reset_menu", resetHov, true);
        drawVanillaButton(g, l.btnDoneX(), bBaseY, l.btnDoneW(), btnH, "metki.config.button.back", doneHov, true);
        // The undo banner is drawn before the dialog so the dialog's full-canvas dim covers it;
        // the setting tooltip is suppressed while the dialog is open.
        drawResetUndo(g, l, cmx, cmy, time);
        if (resetDialogOpen) drawResetDialog(g, l, cmx, cmy);

        if (!resetDialogOpen) drawHoveredSettingTooltip(g, cmx, cmy);
        // Close the canvas transform
        g.pose().popMatrix();

        // CLOSE THE SHAKE PUSHED AT THE START
        if (shakingMode) {
            g.pose().popMatrix();
        }
    }

    /**
     * The dialog swallows scrolling. Only the pointer's x is checked against the viewport column;
     * each notch moves 16 canvas pixels, with the lower bound applied here and the upper bound at
     * the next render.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double hAmount, double vAmount) {
        if (resetDialogOpen) return true;
        updateCanvasTransform();
        double cmx = toCanvasX(mouseX);
        ScreenLayout l = layout != null ? layout : ScreenLayout.compute(canvas.width(), canvas.height(), workingCopy);
        if (cmx >= l.mouseViewportX1() && cmx <= l.mouseViewportX2()) {
            scrollAmount -= vAmount * 16D;
            scrollAmount = Math.max(0, scrollAmount);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, hAmount, vAmount);
    }

    /**
     * Key order matters: the reset dialog swallows everything and only Escape closes it; then come
     * the active input tab, the search box, keybind capture, Escape clearing a non-empty search,
     * and finally the base handler. An edit accepted by the tab is applied live without saving.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key(), scanCode = event.scancode(), modifiers = event.modifiers();
        if (resetDialogOpen) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { resetDialogOpen = false; playClick(); }
            return true;
        }
        var inputTab = activeInputTab();
        if (inputTab != null && inputTab.keyPressed(keyCode, scanCode, modifiers, workingCopy)) {
            onWorkingCopyChanged(false);
            return true;
        }
        if (searchBox != null && searchBox.keyPressed(event)) return true;
        // If listening for keybind
        if (listeningForKeybind != null) {
            // During capture Escape unbinds the waited-for action and any other key becomes its
            // binding; resetMapping rebuilds the key lookup and the options are saved before
            // capture ends.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                if (listeningForKeybind.equals("ping")) PingKeybindings.pingKey.setKey(InputConstants.UNKNOWN);
                else if (listeningForKeybind.equals("teleport")) PingKeybindings.pingTeleportKey.setKey(InputConstants.UNKNOWN);
                else if (listeningForKeybind.equals("visibility")) PingKeybindings.pingVisibilityKey.setKey(InputConstants.UNKNOWN);
            } else {
                InputConstants.Key key = InputConstants.getKey(event);
                if (listeningForKeybind.equals("ping")) PingKeybindings.pingKey.setKey(key);
                else if (listeningForKeybind.equals("teleport")) PingKeybindings.pingTeleportKey.setKey(key);
                else if (listeningForKeybind.equals("visibility")) PingKeybindings.pingVisibilityKey.setKey(key);
            }
            KeyMapping.resetMapping();
            this.minecraft.options.save();
            listeningForKeybind = null;
            playClick();
            return true;
        }
        // ESC first press: if search is active, clear it and stay on current tab.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && searchBox != null && !searchBox.getValue().isEmpty()) {
            clearSearchBox();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // While the dialog is open typed characters are dropped; during keybind capture they skip
        // the tabs and the search box.
        if (resetDialogOpen) return true;
        if (listeningForKeybind != null) {
            return super.charTyped(event);
        }
        var inputTab = activeInputTab();
        // The code point is passed to the tab as a char with modifiers 0; accepted input is
        // applied live without saving.
        if (inputTab != null && inputTab.charTyped((char) event.codepoint(), 0, workingCopy)) {
            onWorkingCopyChanged(false);
            return true;
        }
        if (searchBox != null && searchBox.isFocused()) {
            return searchBox.charTyped(event);
        }
        return super.charTyped(event);
    }

    /**
     * Target for typing: the search result tab while a non-blank query is shown outside the guide
     * and server tabs, otherwise the active settings tab or visible server tab; the guide gets
     * none.
     */
    private WidgetTab activeInputTab() {
        if (!isGuideTab() && !isServerTab() && searchBox != null && !searchBox.getValue().trim().isEmpty()) return getSearchResultTab();
        return switch (activeTab) {
            case 0 -> generalTab; case 1 -> displayTab; case 2 -> colorsTab; case 3 -> socialTab;
            case 4 -> cosmeticsTab; case 5 -> languageTab; case 6 -> toolsTab; case 7 -> controlsTab;
            case 8 -> serverTabVisible() ? serverTab : null; default -> null;
        };
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Click order: the reset dialog takes every click; then the undo banner, the search pill
        // and its clear chip, keybind capture, the tab rail, the bottom buttons, and finally the
        // tab body. Each stage returns at its first hit.
        double mx = event.x(), my = event.y(); int button = event.button();
        updateCanvasTransform();
        double cmx = toCanvasX(mx), cmy = toCanvasY(my);
        ScreenLayout l = layout != null ? layout : ScreenLayout.compute(canvas.width(), canvas.height(), workingCopy);
        // The dialog handler always returns true, so clicks never reach the screen behind it.
        if (resetDialogOpen) return handleResetDialogClick((int) cmx, (int) cmy, l);
        if (handleResetUndoClick((int) cmx, (int) cmy, l)) return true;
        
        // 0. Search Box Click Handling
        if (searchBox != null && !isGuideTab()) {
            // Clearing keeps focus in the search box so a new query can be typed at once.
            if (isSearchClearHovered((int) cmx, (int) cmy)) {
                clearSearchBox();
                this.setFocused(searchBox);
                searchBox.setFocused(true);
                playClick();
                return true;
            }
            boolean inSearch = cmx >= l.rx() && cmx <= l.rx() + l.rw()
                    && cmy >= l.searchBoxY() && cmy <= l.searchBoxY() + l.searchBoxH();
            if (inSearch) {
                searchBox.mouseClicked(event, doubleClick);
                this.setFocused(searchBox);
                searchBox.setFocused(true);
                return true;
            } else if (searchBox.isFocused()) {
                // A click anywhere else drops search focus but carries on through the remaining
                // checks.
                searchBox.setFocused(false);
            }
        }
        
        // 1. Keybind Listening Logic
        if (listeningForKeybind != null) {
            // A mouse button pressed while waiting for a key becomes the binding, saved the same
            // way as a keyboard capture.
            InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
            if (listeningForKeybind.equals("ping")) PingKeybindings.pingKey.setKey(key);
            else if (listeningForKeybind.equals("teleport")) PingKeybindings.pingTeleportKey.setKey(key);
            else if (listeningForKeybind.equals("visibility")) PingKeybindings.pingVisibilityKey.setKey(key);
            
            KeyMapping.resetMapping();
            this.minecraft.options.save();
            listeningForKeybind = null;
            playClick();
            return true;
        }

        // 2. Main Tab Switching
        int tx = tabRailX(l);
        // Switching tabs clears the search, refreshes the hint and scrolls to the top. The first
        // visit to the guide sets the visited flag in both the working copy and the live config
        // and saves at once.
        for (int i = 0; i < tabCount(); i++) {
            int tabY = tabRailY(i);
            if (cmx >= tx && cmx <= tx + tabRailW() && cmy >= tabY && cmy <= tabY + tabRailH()) {
                activeTab = i; rememberedTabKey = tabKey(i);
                if (searchBox != null) searchBox.setFocused(false);
                if (i == guideTabIndex() && !workingCopy.settingsGuideVisited) {
                    workingCopy.settingsGuideVisited = true;
                    MetkiConfig.get().settingsGuideVisited = true;
                    MetkiConfig.save();
                }
                clearSearchBox();
                updateSearchHint();
                scrollAmount = 0; playClick(); return true;
            }
        }

        // 3. Bottom Bar Buttons (Always visible)
        final int btnH = l.btnH();
        final int bBaseY = l.height() - l.bottomOffset();
        // Reset opens the confirmation dialog; Back applies, saves and closes through onClose.
        if (cmx >= l.btnResetX() && cmx <= l.btnResetX() + l.btnResetW() && cmy >= bBaseY && cmy <= bBaseY + btnH) {
            playClick(); resetDialogOpen = true; return true;
        }
        if (cmx >= l.btnDoneX() && cmx <= l.btnDoneX() + l.btnDoneW() && cmy >= bBaseY && cmy <= bBaseY + btnH) {
            playClick(); onClose(); return true;
        }

        // 4. Viewport content interaction
        final MetkiConfig cfg = workingCopy;
        // Body clicks only count inside the viewport rectangle.
        final boolean inViewport = cmx >= l.mouseViewportX1() && cmx <= l.mouseViewportX2()
                && cmy >= l.mouseViewportY1() && cmy <= l.mouseViewportY2();
        final int startY = l.contentStartY();

        if (inViewport) {
            String q = searchBox.getValue().trim();
            
            if (isGuideTab()) {
                // Guide hitboxes are stored in scrolled content coordinates, so the pointer y has
                // the scroll added. A section click selects its first card matching the query, and
                // either kind of click replays the document fade.
                int contentMouseY = (int)Math.round(cmy + scrollAmount);
                for (GuideSectionHitbox hitbox : guideSectionHitboxes) {
                    if (cmx < hitbox.x() || cmx > hitbox.x() + hitbox.width()
                            || contentMouseY < hitbox.y() || contentMouseY > hitbox.y() + hitbox.height()) continue;
                    // The ping key's current label fills the placeholders, so matching uses the
                    // same text that is drawn.
                    List<GuideCard> cards = matchingGuideCards(GUIDE_SECTIONS.get(hitbox.index()),
                            PingKeybindings.pingKey.getTranslatedKeyMessage().getString(), q.toLowerCase(Locale.ROOT));
                    if (!cards.isEmpty()) guideSelectedCardKey = cards.get(0).titleKey();
                    guideDocumentProgress = 0f;
                    playClick();
                    return true;
                }
                for (GuideCardHitbox hitbox : guideCardHitboxes) {
                    if (cmx < hitbox.x() || cmx > hitbox.x() + hitbox.width()
                            || contentMouseY < hitbox.y() || contentMouseY > hitbox.y() + hitbox.height()) continue;
                    guideSelectedCardKey = hitbox.key();
                    guideDocumentProgress = 0f;
                    playClick();
                    return true;
                }
            } else if (!q.isEmpty() && !isServerTab()) {
                final WidgetTab st = getSearchResultTab();
                // A click the tab accepts marks the screen as dragging so later drag and release
                // events follow it, and the change is applied and saved at once.
                if (st != null && st.click((int) cmx, (int) cmy, (int) Math.round(scrollAmount), startY, cfg)) {
                    setDragging(true); onWorkingCopyChanged(true); return true;
                }
            } else {
            if (activeTab == 0) {
                if (generalTab.click((int) cmx, (int) cmy, (int) Math.round(scrollAmount), startY, cfg)) {
                    setDragging(true); onWorkingCopyChanged(true); return true;
                }
            } else if (activeTab == 1) {
                if (displayTab.click((int) cmx, (int) cmy, (int) Math.round(scrollAmount), startY, cfg)) {
                    setDragging(true); onWorkingCopyChanged(true); return true;
                }
            } else if (activeTab == 2) {
                if (colorsTab.click((int) cmx, (int) cmy, (int) Math.round(scrollAmount), startY, cfg)) {
                    setDragging(true); onWorkingCopyChanged(true); return true;
                }
            } else if (activeTab == 3) {
                if (socialTab.click((int) cmx, (int) cmy, (int) Math.round(scrollAmount), startY, cfg)) {
                    setDragging(true); onWorkingCopyChanged(true); return true;
                }
            } else if (activeTab == 4) {
                if (cosmeticsTab.click((int) cmx, (int) cmy, (int) Math.round(scrollAmount), startY, cfg)) {
                    setDragging(true); onWorkingCopyChanged(true); return true;
                }
            } else if (activeTab == 5) {
                if (languageTab.click((int) cmx, (int) cmy, (int) Math.round(scrollAmount), startY, cfg)) {
                    setDragging(true); onWorkingCopyChanged(true); return true;
                }
            } else if (activeTab == 6) {
                if (toolsTab.click((int) cmx, (int) cmy, (int) Math.round(scrollAmount), startY, cfg)) {
                    setDragging(true); onWorkingCopyChanged(true); return true;
                }
            } else if (activeTab == 7) {
                if (controlsTab.click((int) cmx, (int) cmy, (int) Math.round(scrollAmount), startY, cfg)) {
                    setDragging(true); onWorkingCopyChanged(true); return true;
                }
            } else if (isServerTab() && serverTab.click((int) cmx, (int) cmy, (int) Math.round(scrollAmount), startY, cfg)) {
                // Server tab clicks mark dragging but skip onWorkingCopyChanged, so they neither
                // apply nor save the working copy here and leave the undo window open.
                setDragging(true); return true;
            }
            }

        }

        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Releasing ends any slider drag; the working copy is saved only if a slider was being
        // dragged, since drag updates were applied without saving.
        boolean wasDragging = activeDraggingSlider != -1;
        activeDraggingSlider = -1;
        setDragging(false);
        if (wasDragging) {
            onWorkingCopyChanged(true);
        }
        return super.mouseReleased(event);
    }


    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        // While a slider is held, the pointer's canvas x sets its value; the change is applied
        // live and saved on release.
        if (activeDraggingSlider != -1) {
            updateCanvasTransform();
            updateSliderValue(toCanvasX(event.x()));
            onWorkingCopyChanged(false);
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    /**
     * Routes the dragged slider id to the tab that owns it: display 4-7, 19, 21, 22, 24, 25, 28,
     * 29; general 0, 1, 8, 23, 27; colours 10-18; cosmetics 2 and 3; controls 9 and 30; server
     * 40-46. Ids in no list change nothing. Example: id 22 goes to the display tab and returns.
     */
    private void updateSliderValue(double mx) {
        final MetkiConfig cfg = workingCopy;
        if (displayTab != null) {
            for (int sid : new int[]{4, 5, 6, 7, 19, 21, 22, 24, 25, 28, 29}) {
                if (activeDraggingSlider == sid) {
                    displayTab.drag(mx, cfg, activeDraggingSlider);
                    return;
                }
            }
        }
        if (generalTab != null) {
            for (int sid : new int[]{0, 1, 8, 23, 27}) {
                if (activeDraggingSlider == sid) {
                    generalTab.drag(mx, cfg, activeDraggingSlider);
                    return;
                }
            }
        }
        if (colorsTab != null) {
            for (int sid : new int[]{10, 11, 12, 13, 14, 15, 16, 17, 18}) {
                if (activeDraggingSlider == sid) {
                    colorsTab.drag(mx, cfg, activeDraggingSlider);
                    return;
                }
            }
        }
        if (cosmeticsTab != null) {
            for (int sid : new int[]{2, 3}) {
                if (activeDraggingSlider == sid) {
                    cosmeticsTab.drag(mx, cfg, activeDraggingSlider);
                    return;
                }
            }
        }
        if (controlsTab != null) {
            if (activeDraggingSlider == 9 || activeDraggingSlider == 30) {
                controlsTab.drag(mx, cfg, activeDraggingSlider);
            }
        }
        if (serverTab != null && activeDraggingSlider >= 40 && activeDraggingSlider <= 46) {
            serverTab.drag(mx, cfg, activeDraggingSlider);
        }
    }

    private ResetDialogLayout resetDialogLayout() {
        // The dialog is up to 340 wide with 20-pixel side margins and centred; two half-width
        // buttons share a row with a 6-pixel gap and cancel spans the full width 25 pixels lower.
        // Example on a 960 x 540 canvas: dx 310, dy 211, button width 157, button row at 278, the
        // all button at x 483, cancel at y 303.
        int dw = Math.min(340, canvas.width() - 40), dh = 118;
        int dx = (canvas.width() - dw) / 2, dy = (canvas.height() - dh) / 2;
        int gap = 6, bw = (dw - 20 - gap) / 2, by = dy + dh - 51;
        return new ResetDialogLayout(dx, dy, dw, dh, dx + 10, dx + 10 + bw + gap, by, bw, dx + 10, by + 25, dw - 20);
    }

    /**
     * Dims the whole canvas, then draws the panel, at most two lines of body text and three
     * buttons; the current-section button is shown inactive and never hover-lit outside the eight
     * settings tabs.
     */
    private void drawResetDialog(GuiGraphicsExtractor g, ScreenLayout l, int mx, int my) {
        ResetDialogLayout d = resetDialogLayout();
        g.fill(0, 0, canvas.width(), canvas.height(), 0x99000000);
        g.fill(d.x - 2, d.y - 2, d.x + d.width + 2, d.y + d.height + 2, 0xEE050505);
        g.fill(d.x, d.y, d.x + d.width, d.y + d.height, 0xFF202024);
        g.fill(d.x + 1, d.y + 1, d.x + d.width - 1, d.y + 3, 0xFF6F6F73);
        g.outline(d.x, d.y, d.width, d.height, 0xFF8A8A8A);
        g.text(this.font, "§l" + translateKey("metki.config.reset.title", getWorkingLanguage()), d.x + 12, d.y + 11, 0xFFFFFFA0, true);
        var lines = this.font.split(Component.literal(translateKey("metki.config.reset.body", getWorkingLanguage())), d.width - 24);
        for (int i = 0; i < Math.min(2, lines.size()); i++) g.text(this.font, lines.get(i), d.x + 12, d.y + 28 + i * 10, 0xFFC4C4C4, false);
        boolean canCurrent = canResetCurrentSection();
        boolean currentHover = canCurrent && inside(mx, my, d.currentX, d.buttonY, d.buttonWidth, 20);
        boolean allHover = inside(mx, my, d.allX, d.buttonY, d.buttonWidth, 20);
        boolean cancelHover = inside(mx, my, d.cancelX, d.cancelY, d.cancelWidth, 20);
        drawVanillaButton(g, d.currentX, d.buttonY, d.buttonWidth, 20, "metki.config.reset.current", currentHover, canCurrent);
        drawVanillaButton(g, d.allX, d.buttonY, d.buttonWidth, 20, "metki.config.reset.all", allHover, true);
        drawVanillaButton(g, d.cancelX, d.cancelY, d.cancelWidth, 20, "metki.config.reset.cancel", cancelHover, true);
    }

    /**
     * Every click while open is consumed; a click on no button leaves the dialog open. The
     * current-section button only acts on settings tabs.
     */
    private boolean handleResetDialogClick(int mx, int my, ScreenLayout l) {
        ResetDialogLayout d = resetDialogLayout();
        if (canResetCurrentSection() && inside(mx, my, d.currentX, d.buttonY, d.buttonWidth, 20)) performReset(false);
        else if (inside(mx, my, d.allX, d.buttonY, d.buttonWidth, 20)) performReset(true);
        else if (inside(mx, my, d.cancelX, d.cancelY, d.cancelWidth, 20)) { resetDialogOpen = false; playClick(); }
        return true;
    }

    /**
     * Edges are inclusive on all four sides.
     */
    private static boolean inside(int mx, int my, int x, int y, int width, int height) {
        return mx >= x && mx <= x + width && my >= y && my <= y + height;
    }

    private boolean canResetCurrentSection() { return activeTab >= 0 && activeTab < BASE_SETTINGS_TAB_COUNT; }

    /**
     * Settings tab at the active index, or null on the server and guide tabs.
     */
    private WidgetTab activeSettingsTab() {
        return switch (activeTab) {
            case 0 -> generalTab; case 1 -> displayTab; case 2 -> colorsTab; case 3 -> socialTab;
            case 4 -> cosmeticsTab; case 5 -> languageTab; case 6 -> toolsTab; case 7 -> controlsTab;
            default -> null;
        };
    }

    /**
     * Captures the config and the three key bindings, resets either everything or the active tab's
     * values, saves, and opens a 7-second undo window. Section resets add fields the tab's own
     * reset does not cover: the UI scale and card sizing on general, the phrase arrays (copied so
     * defaults are not shared) and the blocked players list on social, and the key bindings on
     * controls.
     */
    private void performReset(boolean all) {
        MetkiConfig before = workingCopy.copy(), defaults = new MetkiConfig();
        resetUndoKeys = new InputConstants.Key[]{PingKeybindings.pingKey.getKey(), PingKeybindings.pingTeleportKey.getKey(), PingKeybindings.pingVisibilityKey.getKey()};
        if (all) {
            workingCopy.copyFrom(defaults); resetKeyMappings();
        } else {
            WidgetTab tab = activeSettingsTab();
            // Returns early without a settings tab, before any change is made or an undo window
            // opens.
            if (tab == null) return;
            tab.reset(workingCopy);
            if (activeTab == 0) { workingCopy.settingsUiScale = defaults.settingsUiScale; workingCopy.pingCardsUseSettingsSize = defaults.pingCardsUseSettingsSize; }
            else if (activeTab == 3) { workingCopy.lookPhrases = java.util.Arrays.copyOf(defaults.lookPhrases, defaults.lookPhrases.length); workingCopy.alertPhrases = java.util.Arrays.copyOf(defaults.alertPhrases, defaults.alertPhrases.length); workingCopy.dangerPhrases = java.util.Arrays.copyOf(defaults.dangerPhrases, defaults.dangerPhrases.length); workingCopy.blockedPlayers = new ArrayList<>(); }
            else if (activeTab == 7) resetKeyMappings();
        }
        // syncWorkingCopy is used instead of onWorkingCopyChanged, which would clear the undo
        // snapshot; then the dialog closes, the search clears and the view returns to the top.
        syncWorkingCopy(true); resetUndoSnapshot = before;
        resetUndoStartedAt = System.currentTimeMillis(); resetUndoUntil = resetUndoStartedAt + RESET_UNDO_MS;
        resetDialogOpen = false; clearSearchBox(); scrollAmount = 0; playClick();
    }

    /**
     * Puts all three bindings back to their defaults, rebuilds the key lookup and saves options;
     * skipped when the client or its options are not available.
     */
    private void resetKeyMappings() {
        if (this.minecraft == null || this.minecraft.options == null) return;
        PingKeybindings.pingKey.setKey(PingKeybindings.pingKey.getDefaultKey());
        PingKeybindings.pingTeleportKey.setKey(PingKeybindings.pingTeleportKey.getDefaultKey());
        PingKeybindings.pingVisibilityKey.setKey(PingKeybindings.pingVisibilityKey.getDefaultKey());
        KeyMapping.resetMapping(); this.minecraft.options.save();
    }

    /**
     * The banner is hidden with no snapshot, after expiry or while the dialog is open; expiry also
     * clears the snapshot here. The countdown bar shows the fraction of the window left. Example:
     * 3.5 s remaining of 7 fills half the bar width.
     */
    private void drawResetUndo(GuiGraphicsExtractor g, ScreenLayout l, int mx, int my, long time) {
        if (resetUndoSnapshot == null || time >= resetUndoUntil || resetDialogOpen) {
            if (time >= resetUndoUntil) { resetUndoSnapshot = null; resetUndoStartedAt = 0L; }
            return;
        }
        ResetUndoLayout layout = resetUndoLayout(time);
        g.fill(layout.x + 2, layout.y + 2, layout.x + layout.width + 2, layout.y + layout.height + 2, 0x99000000);
        g.fill(layout.x, layout.y, layout.x + layout.width, layout.y + layout.height, themePanelColor());
        g.outline(layout.x, layout.y, layout.width, layout.height, themeBorderColor());
        g.text(this.font, translateKey("metki.config.reset.applied", getWorkingLanguage()), layout.x + 8, layout.y + 8, 0xFFE0E0E0, false);
        boolean hover = inside(mx, my, layout.undoX, layout.undoY, layout.undoWidth, 18);
        drawVanillaButton(g, layout.undoX, layout.undoY, layout.undoWidth, 18, "metki.config.reset.undo", hover, true);
        int px = layout.x + 4, py = layout.y + layout.height - 4, pw = layout.width - 8;
        float remaining = Math.max(0f, Math.min(1f, (resetUndoUntil - time) / (float) RESET_UNDO_MS));
        g.fill(px, py, px + pw, py + 2, 0xFF09090B);
        g.fill(px, py, px + Math.round(pw * remaining), py + 2, themeAccentColor());
    }

    private ResetUndoLayout resetUndoLayout(long time) {
        // Up to 238 wide in the top-right corner. It slides in from the right over the first 180
        // ms and out over the last 180 ms, smoothed by radialEase. Example: 90 ms after the reset
        // the ease is 0.5, so a 238-wide banner sits 125 pixels right of its target.
        int width = Math.min(238, canvas.width() - 20), height = 28;
        int targetX = canvas.width() - width - 10, y = 10;
        float enter = Math.min(1f, Math.max(0f, (time - resetUndoStartedAt) / 180f));
        float exit = Math.min(1f, Math.max(0f, (resetUndoUntil - time) / 180f));
        float eased = radialEase(Math.min(enter, exit));
        int x = targetX + Math.round((1f - eased) * (width + 12));
        int undoWidth = 56;
        return new ResetUndoLayout(x, y, width, height, x + width - undoWidth - 4, y + 4, undoWidth);
    }

    /**
     * Undo restores the snapshot and the captured key bindings, rebuilds and saves key options,
     * applies and saves the config, and closes the window; clicks outside the 56 x 18 undo button
     * fall through to the rest of mouseClicked.
     */
    private boolean handleResetUndoClick(int mx, int my, ScreenLayout l) {
        long time = System.currentTimeMillis();
        if (resetUndoSnapshot == null || time >= resetUndoUntil) return false;
        ResetUndoLayout layout = resetUndoLayout(time);
        if (!inside(mx, my, layout.undoX, layout.undoY, layout.undoWidth, 18)) return false;
        workingCopy.copyFrom(resetUndoSnapshot); resetUndoSnapshot = null;
        PingKeybindings.pingKey.setKey(resetUndoKeys[0]); PingKeybindings.pingTeleportKey.setKey(resetUndoKeys[1]); PingKeybindings.pingVisibilityKey.setKey(resetUndoKeys[2]);
        KeyMapping.resetMapping(); this.minecraft.options.save();
        resetUndoStartedAt = resetUndoUntil = 0L; syncWorkingCopy(true); playClick();
        return true;
    }

    /**
     * Standard UI button click through the client sound manager.
     */
    public void playClick() {
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    // ─── Import / Export ──────────────────────────────────────────────────────

    void importConfig() {
        // Tries the clipboard first when it holds text starting with '{' after trimming; parse
        // errors there are ignored and fall through to the newest .json file in the metki_configs
        // folder by modification time. A loaded config replaces the working copy, is applied and
        // saved, and the status line names its source; if neither source works the empty message
        // is shown, and any other exception shows the error message.
        if (minecraft == null) return;
        try {
            String clipboard = minecraft.keyboardHandler.getClipboard();
            boolean loaded = false;
            if (clipboard != null && !clipboard.isEmpty() && clipboard.trim().startsWith("{")) {
                try {
                    MetkiConfig loadedConfig = MetkiConfig.fromCurrentSettingsJson(clipboard);
                    if (loadedConfig != null) {
                        workingCopy.copyFrom(loadedConfig);
                        onWorkingCopyChanged(true);
                        feedbackMessage = translateKey("metki.config.import.success", workingCopy.language);
                        feedbackTime = System.currentTimeMillis();
                        loaded = true;
                    }
                } catch (Exception ignored) {
                }
            }

            if (!loaded) {
                java.nio.file.Path dir = MetkiConfig.CONFIG_DIR.resolve("metki_configs");
                if (java.nio.file.Files.exists(dir)) {
                    // The directory stream is closed by try-with-resources; only file names ending
                    // in .json are considered.
                    try (java.util.stream.Stream<java.nio.file.Path> stream = java.nio.file.Files.list(dir)) {
                        java.nio.file.Path latest = stream
                                .filter(p -> p.toString().endsWith(".json"))
                                .max(java.util.Comparator.comparingLong(p -> p.toFile().lastModified()))
                                .orElse(null);
                        if (latest != null) {
                            String content = java.nio.file.Files.readString(latest);
                            MetkiConfig loadedConfig = MetkiConfig.fromCurrentSettingsJson(content);
                            if (loadedConfig != null) {
                                workingCopy.copyFrom(loadedConfig);
                                onWorkingCopyChanged(true);
                                feedbackMessage = translateKey("metki.config.import.file", workingCopy.language).replace("{0}", latest.getFileName().toString());
                                feedbackTime = System.currentTimeMillis();
                                return;
                            }
                        }
                    }
                }
                feedbackMessage = translateKey("metki.config.import.empty", workingCopy.language);
                feedbackTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            feedbackMessage = translateKey("metki.config.import.error", workingCopy.language);
            feedbackTime = System.currentTimeMillis();
        }
    }

    /**
     * Copies the working copy as JSON to the clipboard, then also writes it to a time-stamped file
     * in metki_configs. A file failure still leaves the clipboard copy and reports that, while a
     * failure before the clipboard step reports an error.
     */
    void exportConfig() {
        if (minecraft == null) return;
        try {
            String json = MetkiConfig.toCurrentSettingsJson(workingCopy);
            minecraft.keyboardHandler.setClipboard(json);
            try {
                java.nio.file.Path dir = MetkiConfig.CONFIG_DIR.resolve("metki_configs");
                java.nio.file.Files.createDirectories(dir);
                String fileName = "config_" + new java.text.SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date()) + ".json";
                java.nio.file.Path file = dir.resolve(fileName);
                java.nio.file.Files.writeString(file, json);
                feedbackMessage = translateKey("metki.config.export.file", workingCopy.language);
            } catch (Exception fileEx) {
                feedbackMessage = translateKey("metki.config.export.clipboard", workingCopy.language);
            }
            feedbackTime = System.currentTimeMillis();
        } catch (Exception e) {
            feedbackMessage = translateKey("metki.config.export.error", workingCopy.language);
            feedbackTime = System.currentTimeMillis();
        }
    }
}
