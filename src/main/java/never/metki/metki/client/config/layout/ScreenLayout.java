/*
 * Computes every pixel position of the config screen in one pass and freezes them in a record.
 * Widgets read the fields for drawing and for hit tests, so both use the same numbers. Below 860
 * px width the layout is compact: the left panel takes the whole width, the right panel is 0, and
 * the preview and bottom buttons span the screen.
 */
package never.metki.metki.client.config.layout;

import never.metki.metki.MetkiConfig;

/**
 * Immutable screen layout.
 */
public record ScreenLayout(
        // Screen dimensions
        int width, int height, boolean compact,

        // Panel geometry
        int leftPanelW, int rightPanelW, int panelX,

        // Tab buttons
        int tabGap, int tabW, int t0X, int t1X, int t2X, int t3X, int t4X, int t5X, int t6X,
        int activeTabX,

        // Options panel
        int rx, int rw, int rh, int gap, int ww, int wx, int wh,

        //  Search box
        int searchBoxY, int searchBoxH,

        // Content viewport
        int contentStartY,
        int scissorX1, int scissorY1, int scissorX2, int scissorY2,
        int mouseViewportX1, int mouseViewportX2,
        int mouseViewportY1, int mouseViewportY2,

        // Preview panel
        int prX, int prY, int prW, int prH,

        // Buttons
        int btnH, int bottomOffset, int doneOffset,
        int btnResetX, int btnResetW,
        int btnCancelX, int btnCancelW,
        int btnDoneX, int btnDoneW) {
    /**
     * Example at width 1200: leftPanelW = 804, rightPanelW = 396, rx = 126, rw = 674, ww = 126, wx
     * = 668. cfg is not read.
     */
    public static ScreenLayout compute(int width, int height, MetkiConfig cfg) {
        // Layout calculations

        boolean compact = width < 860;
        int leftPanelW = compact ? width : (int) (width * 0.67);
        int rightPanelW = compact ? 0 : width - leftPanelW;
        int panelX = 0;

        // Tab Buttons
        int tabCount = 7, tabGap = 3;
        int availableTabsWidth = leftPanelW - 20;
        int tabW = (availableTabsWidth - tabGap * (tabCount - 1)) / tabCount;
        // Clears the lowest bit so tab width is even. For width 1200: (784 - 18) / 7 = 109, which
        // becomes 108.
        tabW &= ~1;
        int t0X = panelX + 10;
        int t1X = panelX + 10 + (tabW + tabGap);
        int t2X = panelX + 10 + (tabW + tabGap) * 2;
        int t3X = panelX + 10 + (tabW + tabGap) * 3;
        int t4X = panelX + 10 + (tabW + tabGap) * 4;
        int t5X = panelX + 10 + (tabW + tabGap) * 5;
        int t6X = panelX + 10 + (tabW + tabGap) * 6;
        int activeTabX = t0X;

        // Options Panel
        int railW = compact ? 96 : 120;
        int rx = panelX + 6 + railW;
        int rw = leftPanelW - 10 - railW;
        int rh = 24;
        int gap = 4;
        // The options widget column is at most 126 px, or a third of the row width if that is
        // smaller. It is right-aligned with 6 px spare.
        int ww = Math.min(126, rw / 3);
        int wx = rx + rw - ww - 6;
        int wh = 20;
        // Screens under 200 px tall get 14 px buttons and an 18 px bottom strip instead of 20 and
        // 26.
        int btnH = height < 200 ? 14 : 20;
        int bottomOffset = height < 200 ? 18 : 26;
        int doneOffset = bottomOffset;

        int searchBoxY = 4;
        int searchBoxH = 20;
        int contentStartY = 30;
        int scissorX1 = rx;
        int scissorY1 = contentStartY;
        int scissorX2 = rx + rw;
        // The clip region and mouse viewport end 2 px above the bottom strip and share the same
        // bounds, so the visible area and the clickable area match.
        int scissorY2 = height - bottomOffset - 2;
        int mouseViewportX1 = rx, mouseViewportX2 = rx + rw, mouseViewportY1 = contentStartY,
                mouseViewportY2 = height - bottomOffset - 2;

        // Preview Panel
        int prX = compact ? 6 : leftPanelW + 3;
        int prW = compact ? width - 12 : rightPanelW - 5;
        int prY = 3;
        int prH = height - bottomOffset - prY - 2;

        // Buttons
        int btnResetX, btnResetW, btnDoneX, btnDoneW, btnCancelX, btnCancelW;
        if (compact) {
            int cbW = width - 30;
            int cbBtnW = (cbW - 6) / 2;
            btnResetX = 15;
            btnResetW = cbBtnW;
            btnDoneX = 15 + cbBtnW + 6;
            btnDoneW = cbBtnW;
            btnCancelX = btnDoneX;
            btnCancelW = btnDoneW;
        } else {
            // The reset and done buttons split the preview width with a 6 px gap. For width 1200:
            // prW = 391, half = 192, reset at 807, done at 1005. In both branches cancel takes
            // done's slot.
            int halfBtnW = (prW - 6) / 2;
            btnResetX = prX;
            btnResetW = halfBtnW;
            btnDoneX = prX + halfBtnW + 6;
            btnDoneW = halfBtnW;
            btnCancelX = btnDoneX;
            btnCancelW = btnDoneW;
        }
        return new ScreenLayout(width, height, compact,
                leftPanelW, rightPanelW, panelX, tabGap, tabW,
                t0X, t1X, t2X, t3X, t4X, t5X, t6X, activeTabX,
                rx, rw, rh, gap, ww, wx, wh,
                searchBoxY, searchBoxH,
                contentStartY, scissorX1, scissorY1, scissorX2, scissorY2,
                mouseViewportX1, mouseViewportX2, mouseViewportY1, mouseViewportY2,
                prX, prY, prW, prH,
                btnH, bottomOffset, doneOffset,
                btnResetX, btnResetW, btnCancelX, btnCancelW, btnDoneX, btnDoneW);
    }

    /**
     * Uses the same formula as t0X..t6X for any tab index; index 3 gives t3X. The activeTabX field
     * itself is always t0X.
     */
    public int activeTabX(int activeTab) {
        return t0X + (tabW + tabGap) * activeTab;
    }

    /**
     * Integer division rounds the centre down.
     */
    public int previewCenterX() {
        return prX + prW / 2;
    }

    public int previewCenterY() {
        return prY + prH / 2;
    }
}
