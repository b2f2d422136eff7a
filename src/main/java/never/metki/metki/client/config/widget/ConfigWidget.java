/*
 * Base class for rows in the config screen. Subclasses implement render, click, drag and reset.
 * This class holds the shared state: advanced and tooltip flags, visibility and enabled
 * conditions, and the animation fields that grouping code reads. The setters return this so calls
 * can be chained. Keyboard hooks return false unless overridden, the value texts are null, and
 * height is 26.
 */
package never.metki.metki.client.config.widget;

import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

public abstract class ConfigWidget {
    public final String labelKey;
    public final int sliderId;
    public Identifier icon;
    public boolean isChild = false;
    public int parentY = -1;
    public boolean lastChild = false;
    protected final MetkiConfigScreen screen;

    protected ConfigWidget(MetkiConfigScreen screen, String labelKey, int sliderId, Identifier icon) {
        this.screen = screen;
        this.labelKey = labelKey;
        this.sliderId = sliderId;
        this.icon = icon;
    }

    /**
     * Replaces any icon given to the constructor and returns this for chaining.
     */
    public ConfigWidget setIcon(Identifier icon) {
        this.icon = icon;
        return this;
    }

    /** Whether this widget is only shown in advanced settings mode. */
    public boolean isAdvanced = false;

    /** Marks this option as having help text. */
    public boolean tooltipEnabled = false;

    /**
     * Number of child widgets that are currently hidden because they are advanced.
     */
    public int hiddenAdvancedChildren = 0;

    /** Animation progress: -1 = uninitialized, 0 = hidden, 1 = shown */
    public float animProgress = -1f;

    /** Whether this widget should be visible (target state for animation) */
    public boolean targetVisible = true;

    /**
     * When true, the widget ignores shouldRender() and is always shown.
     */
    public boolean forceVisible = false;

    public ConfigWidget setAdvanced() {
        this.isAdvanced = true;
        return this;
    }

    public ConfigWidget setTooltip() {
        this.tooltipEnabled = true;
        return this;
    }

    /** Runtime condition deciding whether this widget is shown. */
    private Function<MetkiConfig, Boolean> visibilityCondition = cfg -> true;

    public ConfigWidget setVisibilityCondition(Function<MetkiConfig, Boolean> cond) {
        this.visibilityCondition = cond;
        return this;
    }

    /**
     * The checks run in order: forceVisible overrides everything, then advanced mode hides
     * advanced widgets, and only then is the runtime condition asked.
     */
    public boolean shouldRender(MetkiConfig cfg) {
        if (forceVisible) return true;
        if (isAdvanced && !cfg.showAdvancedSettings) return false;
        return visibilityCondition.apply(cfg);
    }

    /**
     * True only when advanced mode is the sole reason the widget is hidden, meaning its condition
     * would otherwise show it. forceVisible is not checked here.
     */
    public boolean isHiddenByAdvanced(MetkiConfig cfg) {
        return isAdvanced && !cfg.showAdvancedSettings && visibilityCondition.apply(cfg);
    }

    private Function<MetkiConfig, Boolean> enabledCondition = cfg -> true;

    public ConfigWidget setEnabledCondition(Function<MetkiConfig, Boolean> cond) {
        this.enabledCondition = cond;
        return this;
    }

    /**
     * Independent of visibility. The default condition always returns true.
     */
    public boolean isEnabled(MetkiConfig cfg) {
        return enabledCondition.apply(cfg);
    }

    /**
     * y is the row top in content space; subclasses compare it with mouse y plus scrollOffset.
     */
    public abstract void render(GuiGraphicsExtractor g, ScreenLayout layout, MetkiConfig cfg, int y, int scrollOffset,
            int mx, int my, boolean isHovered, boolean isDragging);

    /**
     * Returns true only when the click hit an active part of the widget.
     */
    public abstract boolean click(int mx, int my, int y, int scrollOffset, MetkiConfig cfg);

    public abstract void drag(double mx, MetkiConfig cfg);

    public abstract void reset(MetkiConfig cfg);

    public boolean keyPressed(int key, int scan, int mods, MetkiConfig cfg) {
        return false;
    }

    public boolean charTyped(char c, int mods, MetkiConfig cfg) {
        return false;
    }

    public String valueText(MetkiConfig cfg) {
        return null;
    }

    public String defaultValueText(MetkiConfig cfg) {
        return null;
    }

    /**
     * 26 px per row, 2 px more than compute's row height of 24.
     */
    public int height() {
        return 26;
    }
}
