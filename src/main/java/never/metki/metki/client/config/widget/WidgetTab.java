/*
 * Holds one tab's ordered list of standalone widgets and ConditionalGroups and runs them each
 * frame. render first moves every row's show/hide animation forward, then flattens the list into
 * rows that are visible or still fading. It then stacks the rows top to bottom with heights scaled
 * by animProgress, draws hierarchy branches and info icons, and ends with a hint counting advanced
 * options that are hidden. click, drag, key and char input each flatten again, and click walks the
 * same scaled heights, so they depend on the animation state left by the last render. Search pins
 * matching rows at full size and sets forceVisible, which resetForceVisible clears.
 */
package never.metki.metki.client.config.widget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.ConfigLang;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

public class WidgetTab {
    private final MetkiConfigScreen screen;
    /**
     * Holds only ConfigWidget and ConditionalGroup entries, added through the two add overloads,
     * in display order.
     */
    private final List<Object> items = new ArrayList<>();

    /**
     * hoveredWidget is set only while the pointer is over a row's info icon. pointerInContentGap
     * is set while the pointer is in the bottom 4 pixels of a row. Both are cleared at the start
     * of each render.
     */
    public ConfigWidget hoveredWidget = null;
    public boolean pointerInContentGap = false;

    public WidgetTab(MetkiConfigScreen screen) { this.screen = screen; }

    public void add(ConfigWidget widget) { items.add(widget); }
    public void add(ConditionalGroup group) { items.add(group); }

    /**
     * Returns early when deltaTime is not positive. At speed 5, a deltaTime of 0.05 moves progress
     * by 0.25, so a full fade takes 4 such steps.
     */
    public void updateAnimations(MetkiConfig cfg, float deltaTime) {
        if (deltaTime <= 0) return;
        float speed = 5.0f;
        for (Object obj : items) {
            if (obj instanceof ConfigWidget w) {
                w.hiddenAdvancedChildren = 0;
                boolean target = w.shouldRender(cfg);
                w.targetVisible = target;
                // Negative progress marks a row that has not been set up yet. It snaps straight to
                // its target, so rows present on the first pass appear without fading in.
                if (w.animProgress < 0) w.animProgress = target ? 1.0f : 0.0f;
                else {
                    if (target) w.animProgress = Math.min(1.0f, w.animProgress + deltaTime * speed);
                    else w.animProgress = Math.max(0.0f, w.animProgress - deltaTime * speed);
                }
            } else if (obj instanceof ConditionalGroup g) {
                // The parent gets the count of its hidden advanced children, which ToggleWidget
                // shows as its "+N" badge.
                g.parent.hiddenAdvancedChildren = g.countHiddenAdvancedChildren(cfg);
                boolean parentTarget = g.parent.shouldRender(cfg);
                g.parent.targetVisible = parentTarget;
                if (g.parent.animProgress < 0) g.parent.animProgress = parentTarget ? 1.0f : 0.0f;
                else {
                    if (parentTarget) g.parent.animProgress = Math.min(1.0f, g.parent.animProgress + deltaTime * speed);
                    else g.parent.animProgress = Math.max(0.0f, g.parent.animProgress - deltaTime * speed);
                }

                // Children aim to be visible only when the parent is and the group condition
                // holds, so hiding the parent collapses all of them.
                boolean childrenTarget = parentTarget && g.isConditionMet(cfg);
                for (ConfigWidget child : g.children) {
                    child.hiddenAdvancedChildren = 0;
                    boolean childTarget = childrenTarget && child.shouldRender(cfg);
                    child.targetVisible = childTarget;
                    if (child.animProgress < 0) child.animProgress = childTarget ? 1.0f : 0.0f;
                    else {
                        if (childTarget) child.animProgress = Math.min(1.0f, child.animProgress + deltaTime * speed);
                        else child.animProgress = Math.max(0.0f, child.animProgress - deltaTime * speed);
                    }
                }
            }
        }
    }

    /**
     * Keeps rows that are still fading out (progress above 0) so they shrink away instead of
     * vanishing. Standalone rows are marked as non-children, and groups add whatever their own
     * flatten returns.
     */
    private List<ConfigWidget> flatten(MetkiConfig cfg) {
        List<ConfigWidget> result = new ArrayList<>();
        for (Object obj : items) {
            if (obj instanceof ConfigWidget w) {
                if (w.targetVisible || w.animProgress > 0) {
                    w.isChild = false;
                    result.add(w);
                }
            } else if (obj instanceof ConditionalGroup g) {
                result.addAll(g.flatten(cfg));
            }
        }
        return result;
    }

    public int render(GuiGraphicsExtractor graphics, ScreenLayout layout, MetkiConfig cfg, int startY, int scrollOffset, int mouseX, int mouseY, boolean isMouseInViewport, int activeDraggingSlider, float deltaTime) {
        hoveredWidget = null;
        pointerInContentGap = false;
        updateAnimations(cfg, deltaTime);
        List<ConfigWidget> widgets = flatten(cfg);
        int currentY = startY;
        int currentParentY = -1;

        for (int i = 0; i < widgets.size(); i++) {
            ConfigWidget w = widgets.get(i);
            // When deltaTime was not positive, updateAnimations did nothing, so a row can still
            // carry negative progress; it is snapped here.
            if (w.animProgress < 0) { w.targetVisible = w.shouldRender(cfg); w.animProgress = w.targetVisible ? 1.0f : 0.0f; }

            int rx = layout.rx(), rw = layout.rw();
            // The row height is scaled by progress, so a 14-pixel row at 0.5 is 7 pixels. A row of
            // zero height is neither drawn nor moves y.
            int rh = (int)(w.height() * w.animProgress);
            if (rh <= 0) continue;

            // The bottom 4 pixels of a row count as a gap rather than as the row. With currentY
            // 100 and rh 24, the row hover covers 100 to 120 and the gap covers 121 to 124, after
            // scroll adjustment.
            boolean rowHov = isMouseInViewport && mouseX >= rx && mouseX <= rx + rw
                    && mouseY + scrollOffset >= currentY && mouseY + scrollOffset <= currentY + rh - 4;

            String tooltipKey = w.labelKey == null ? null : w.labelKey + ".tooltip";
            String tooltipText = tooltipKey == null ? "" : MetkiConfigScreen.translateKey(tooltipKey, screen.getWorkingLanguage());
            // A tooltip exists only when translating "<label>.tooltip" gives something other than
            // the key itself; getting the key back counts as no translation.
            boolean hasTooltip = w.tooltipEnabled && tooltipKey != null && !tooltipText.equals(tooltipKey)
                    && !(w instanceof HeaderWidget) && !(w instanceof TextWidget);
            // The 10x10 icon sits 14 pixels left of the widget column and is centred on the full
            // layout row height, not the animated height.
            int iconX = layout.wx() - 14, iconY = currentY + (layout.rh() - 10) / 2;
            boolean iconHov = hasTooltip && isMouseInViewport && mouseX >= iconX && mouseX <= iconX + 10 && mouseY + scrollOffset >= iconY && mouseY + scrollOffset <= iconY + 10;
            if (iconHov) hoveredWidget = w;

            boolean pointerInRowGap = isMouseInViewport && mouseX >= rx && mouseX <= rx + rw
                    && mouseY + scrollOffset > currentY + rh - 4 && mouseY + scrollOffset <= currentY + rh;
            if (pointerInRowGap) pointerInContentGap = true;

            // A value of -1 means nothing is being dragged, which also stops rows whose slider id
            // is -1 from matching.
            boolean isDragging = activeDraggingSlider >= 0 && activeDraggingSlider == w.sliderId;

            // A top-level row becomes the branch origin for the child rows after it. A child is
            // the last one when it is the final row or the next row is not a child, so the branch
            // ends there.
            if (!w.isChild) {
                currentParentY = currentY;
            } else {
                w.parentY = currentParentY;
                w.lastChild = (i + 1 >= widgets.size()) || !widgets.get(i + 1).isChild;
                screen.drawHierarchyBranch(graphics, rx, currentParentY, currentY, layout.rh(), w.lastChild);
            }

            w.render(graphics, layout, cfg, currentY, scrollOffset, mouseX, mouseY, rowHov, isDragging);
            if (hasTooltip) screen.drawInfoIcon(graphics, iconX, iconY, iconHov);
            
            currentY += rh;
        }

        // The hint is added only while advanced settings are hidden. It takes 24 pixels, the same
        // amount totalHeight adds.
        int hiddenAdvanced = countHiddenAdvancedOptions(cfg);
        if (!cfg.showAdvancedSettings && hiddenAdvanced > 0) {
            currentY += renderAdvancedHiddenHint(graphics, layout, currentY, hiddenAdvanced);
        }
        return currentY;
    }

    private int renderAdvancedHiddenHint(GuiGraphicsExtractor graphics, ScreenLayout layout, int y, int hiddenAdvanced) {
        String template = MetkiConfigScreen.translateKey("metki.config.advanced.hidden_count", screen.getWorkingLanguage());
        String text = template.replace("{0}", String.valueOf(hiddenAdvanced));
        int rx = layout.rx(), rw = layout.rw(), h = 20;
        graphics.fill(rx, y + 2, rx + rw, y + h - 2, 0x442A2A2A);
        graphics.outline(rx, y + 2, rw, h - 4, 0x66777777);
        // Centres the text horizontally within the row.
        int textX = rx + (rw - Minecraft.getInstance().font.width(text)) / 2;
        graphics.text(Minecraft.getInstance().font, text, textX, y + 7, 0xFFB8B8B8, false);
        return h + 4;
    }

    /**
     * Uses the same scaled heights as render. The 4-pixel gap is excluded from the hit area but
     * still advances y, and the first row whose click returns true plays the click sound and stops
     * the search.
     */
    public boolean click(int mouseX, int mouseY, int scrollOffset, int startY, MetkiConfig cfg) {
        List<ConfigWidget> widgets = flatten(cfg);
        int currentY = startY;
        for (ConfigWidget w : widgets) {
            int wy = currentY, wh = (int)(w.height() * w.animProgress) - 4;
            if (wh > 0 && mouseY + scrollOffset >= wy && mouseY + scrollOffset <= wy + wh) {
                if (w.click(mouseX, mouseY, wy, scrollOffset, cfg)) { screen.playClick(); return true; }
            }
            currentY += (int)(w.height() * w.animProgress);
        }
        return false;
    }

    public void drag(double mouseX, MetkiConfig cfg, int activeSliderId) {
        // Only the first row with a matching slider id receives the drag.
        for (ConfigWidget w : flatten(cfg)) { if (w.sliderId == activeSliderId) { w.drag(mouseX, cfg); return; } }
    }

    /**
     * Rows are asked in display order, and the first one that returns true consumes the key.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers, MetkiConfig cfg) {
        for (ConfigWidget widget : flatten(cfg)) {
            if (widget.keyPressed(keyCode, scanCode, modifiers, cfg)) return true;
        }
        return false;
    }

    public boolean charTyped(char character, int modifiers, MetkiConfig cfg) {
        for (ConfigWidget widget : flatten(cfg)) {
            if (widget.charTyped(character, modifiers, cfg)) return true;
        }
        return false;
    }

    /**
     * Walks items rather than flatten, so hidden children and rows whose group condition fails are
     * reset too.
     */
    public void reset(MetkiConfig cfg) {
        for (Object obj : items) {
            if (obj instanceof ConfigWidget w) w.reset(cfg);
            else if (obj instanceof ConditionalGroup g) { g.parent.reset(cfg); for (ConfigWidget c : g.children) c.reset(cfg); }
        }
    }

    /**
     * Must match the y sum in render, with 24 for the hint (20 plus 4 from
     * renderAdvancedHiddenHint), or scroll limits will not fit the drawn content.
     */
    public int totalHeight(MetkiConfig cfg, int startY) {
        int h = startY;
        for (ConfigWidget w : flatten(cfg)) {
            if (w.animProgress < 0) { w.targetVisible = w.shouldRender(cfg); w.animProgress = w.targetVisible ? 1.0f : 0.0f; }
            h += (int)(w.height() * w.animProgress);
        }
        if (!cfg.showAdvancedSettings && countHiddenAdvancedOptions(cfg) > 0) h += 24;
        return h;
    }

    /**
     * Counts from items without regard to animation. A group's children are counted only when its
     * condition holds, and every child counts when the parent is hidden. For example, a hidden
     * parent with its condition met and 3 children gives 4.
     */
    public int countHiddenAdvancedOptions(MetkiConfig cfg) {
        int count = 0;
        for (Object obj : items) {
            if (obj instanceof ConfigWidget w) {
                if (w.isHiddenByAdvanced(cfg)) count++;
            } else if (obj instanceof ConditionalGroup g) {
                boolean parentHidden = g.parent.isHiddenByAdvanced(cfg);
                if (parentHidden) count++;
                boolean childrenAllowed = g.isConditionMet(cfg);
                if (childrenAllowed) {
                    for (ConfigWidget child : g.children) {
                        if (child.isHiddenByAdvanced(cfg) || parentHidden) count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Matching is a case-insensitive substring test on translated labels, so an empty query
     * matches every labelled row that is not a header or text row.
     */
    public List<ConfigWidget> searchWidgets(MetkiConfig cfg, String query, String lang) {
        List<ConfigWidget> result = new ArrayList<>();
        String q = query.toLowerCase();
        for (Object obj : items) {
            if (obj instanceof ConfigWidget w) {
                if (matchesSearch(w, q, lang)) {
                    // Matches are shown flat, at full height, with no fade.
                    w.isChild = false;
                    w.targetVisible = true;
                    w.animProgress = 1.0f;
                    w.forceVisible = true;
                    result.add(w);
                }
            } else if (obj instanceof ConditionalGroup g) {
                // Include the parent if the search matches it
                if (matchesSearch(g.parent, q, lang)) {
                    g.parent.isChild = false;
                    g.parent.targetVisible = true;
                    g.parent.animProgress = 1.0f;
                    g.parent.forceVisible = true;
                    result.add(g.parent);
                }
                // Include children if they match, regardless of the group's condition
                for (ConfigWidget child : g.children) {
                    if (matchesSearch(child, q, lang)) {
                        child.isChild = false;
                        child.targetVisible = true;
                        child.animProgress = 1.0f;
                        child.forceVisible = true;
                        result.add(child);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Clears only forceVisible on every row, children included. The isChild and progress values
     * set by search are left as they are.
     */
    public void resetForceVisible() {
        for (Object obj : items) {
            if (obj instanceof ConfigWidget w) {
                w.forceVisible = false;
            } else if (obj instanceof ConditionalGroup g) {
                g.parent.forceVisible = false;
                for (ConfigWidget child : g.children) {
                    child.forceVisible = false;
                }
            }
        }
    }

    private static boolean matchesSearch(ConfigWidget w, String q, String lang) {
        // Header rows, text rows and unlabelled rows never match.
        if (w instanceof HeaderWidget || w instanceof TextWidget) return false;
        if (w.labelKey == null) return false;
        // Translates with the given language rather than the screen's working language.
        return ConfigLang.translate(w.labelKey, lang).toLowerCase().contains(q);
    }
}
