package never.metki.metki.client.render;

/**
 * Shared easing curves for ping animations.
 * <p>
 * All animations are driven by an absolute timestamp instead of a per-frame
 * tick, so motion stays frame-rate independent. The curves never return values
 * outside {@code 0..1}.
 * </p>
 */
public final class PingAnimation {

    private PingAnimation() {}

    /**
     * Cubic curve in the {@code 0..1} range based on the time elapsed
     * since {@code expiration}.
     *
     * @param now        current timestamp in milliseconds
     * @param expiration ping expiration timestamp in milliseconds
     * @param durationMs fade duration in milliseconds
     * @return {@code 0} before {@code expiration}, {@code 1} after the fade ends
     */
    public static double easeOutCubic(long now, long expiration, double durationMs) {
        // Returns t cubed, which starts slowly and finishes fast: halfway through gives 0.125. A
        // zero durationMs makes t infinite, which the clamp turns into 1.
        if (now <= expiration) return 0.0;
        double t = (double) (now - expiration) / durationMs;
        t = Math.max(0.0, Math.min(1.0, t));
        return Math.pow(t, 3);
    }

    /**
     * Inverse of {@link #easeOutCubic}, used to compute the opacity multiplier
     * of an expiring ping.
     *
     * @param now        current timestamp in milliseconds
     * @param expiration ping expiration timestamp in milliseconds
     * @param durationMs fade duration in milliseconds
     * @return {@code 1} while the ping is alive, {@code 0} after the fade ends
     */
    public static float fadeMultiplier(long now, long expiration, double durationMs) {
        // Halfway through the fade the opacity is still 1 − 0.125 = 0.875.
        return (float) (1.0 - easeOutCubic(now, expiration, durationMs));
    }

    /**
     * Ease-out cubic curve used for the ping spawn animation.
     *
     * @param now        current timestamp in milliseconds
     * @param creation   ping creation timestamp in milliseconds
     * @param durationMs animation length in milliseconds
     * @return {@code 0} at {@code creation}, {@code 1} after the animation has completed
     */
    public static float appearProgress(long now, long creation, double durationMs) {
        if (now <= creation) return 0.0f;
        double t = (double) (now - creation) / durationMs;
        t = Math.max(0.0, Math.min(1.0, t));
        // Fast start, slow finish: halfway through gives 1 − 0.5³ = 0.875.
        return (float) (1.0 - Math.pow(1.0 - t, 3));
    }
}
