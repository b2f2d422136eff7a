/*
 * Adds a timed, temporary hide of pings on top of the persistent `showPings` setting; pings are
 * visible only when that setting is on and the hide deadline has passed. A single static timestamp
 * holds the deadline, and 0 means no temporary hide.
 */
package never.metki.metki.client;

import never.metki.metki.MetkiConfig;

public final class PingVisibilityState {
    private static long hiddenUntilMillis;

    private PingVisibilityState() {
    }

    public static boolean arePingsVisible() {
        return MetkiConfig.get().showPings && System.currentTimeMillis() >= hiddenUntilMillis;
    }

    /**
     * A toggle while hidden cancels the hide. Otherwise it hides for `temporaryHideSeconds`
     * clamped to 5–180, so a configured 300 gives a deadline of now + 180000 ms.
     */
    public static void toggleTemporaryHide() {
        long now = System.currentTimeMillis();
        if (now < hiddenUntilMillis) {
            hiddenUntilMillis = 0L;
            return;
        }

        int seconds = Math.max(5, Math.min(180, MetkiConfig.get().temporaryHideSeconds));
        hiddenUntilMillis = now + seconds * 1000L;
    }

    public static void clearTemporary() {
        hiddenUntilMillis = 0L;
    }
}
