/*
 * Shared tuning values for ping, route, pulse and alert rendering.
 */
package never.metki.metki.client.render;

public final class PingConstants {

    private PingConstants() {}

    public static final double MAX_RENDER_DISTANCE = 150.0;
    public static final double ROUTE_MAX_DISTANCE = 650.0;
    public static final double WAYPOINT_COMPLETION_DISTANCE = 3.0;
    public static final double SCALE_THRESHOLD_DISTANCE = 5.0;
    public static final double MIN_PING_SCALE_RATIO = 0.45;

    public static final double SMART_STACK_RADIUS = 4.0;
    /**
     * Precomputed 16.0, so distances can be compared in squared form without a square root.
     */
    public static final double SMART_STACK_RADIUS_SQ = SMART_STACK_RADIUS * SMART_STACK_RADIUS;
    public static final double MAX_ZOOM_FACTOR = 3.0;
    public static final double ZOOM_SCALE_MULTIPLIER = 0.7;
    public static final double FADE_DURATION_MS = 300.0;
    public static final long TAG_ALERT_DURATION_MS = 3000;

    /**
     * Used by both horn and bell deduplication in HornPulseRenderer.
     */
    public static final long HORN_PULSE_DEDUP_MS = 400;
    /**
     * HornPulseRenderer also halves this to get the duration of each ring.
     */
    public static final int HORN_PULSE_DURATION_MS = 5000;
    public static final int BELL_PULSE_DURATION_MS = 2000;

    public static final int COLLISION_MIN_OFFSET = 2;
    public static final int ROUTE_COLOR = 0xFF44FF88;
    public static final int ROUTE_LINE_COLOR = 0xAA44FF88;
    /**
     * Horn and bell colours are plain RGB with no alpha; HornPulseRenderer adds the alpha per
     * ring.
     */
    public static final int HORN_COLOR = 0x00A0FF;
    public static final int BELL_COLOR = 0xFFD800;

    public static final double MERGE_DISTANCE_ENTITY = 2.0;
    public static final double MERGE_DISTANCE_BLOCK = 0.1;
    public static final int MERGE_DEDUP_MS = 400;
}
