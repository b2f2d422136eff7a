/*
 * Keeps the client-side state for drawing a route and for tracking which published route points
 * the player has reached. startEditing clears the list and turns editing on. addWaypoint appends
 * positions, with a cap and a check against repeating the same block. removeLastWaypoint undoes
 * the last one. publish turns each waypoint into a ROUTE ping and then ends editing. The
 * completed-id set is separate from the editing list and outlives stopEditing. Render code marks
 * and unmarks ids in it while a published route is followed.
 */
package never.metki.metki.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import never.metki.metki.MetkiCommon;
import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;
import never.metki.metki.PingType;
import never.metki.metki.network.PingPackets;

public class RouteManager {
    /**
     * Waypoints in the order they were added; publish numbers them by this order.
     */
    private static final List<class_243> editingWaypoints = new ArrayList<>();
    private static boolean editing = false;

    /**
     * Ids of route pings counted as reached; only clearCompletedWaypoints empties it, so entries
     * survive publish and stopEditing.
     */
    private static final Set<UUID> completedWaypoints = new HashSet<>();

    private static final int MAX_WAYPOINTS = 30;

    public static boolean isEditing() {
        return editing;
    }

    public static void startEditing() {
        // With routes disabled the call returns before touching the list or the flag, so a session
        // already running keeps going.
        if (!MetkiConfig.get().enableRoutes) return;
        editingWaypoints.clear();
        editing = true;
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43471("metki.route.start_hint"), true);
        }
    }

    public static void stopEditing() {
        editingWaypoints.clear();
        editing = false;
    }

    public static void addWaypoint(double x, double y, double z) {
        // Outside an editing session every call is ignored, with no message.
        if (!editing) return;

        class_310 client = class_310.method_1551();

        // The cap is checked first, so the 31st call is refused even if it would also be a
        // duplicate.
        if (editingWaypoints.size() >= MAX_WAYPOINTS) {
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43469("metki.route.max_waypoints", MAX_WAYPOINTS), true);
            }
            return;
        }

        // Only the last waypoint is compared, by block cell: (10.2, 64.9, -3.1) and (10.8, 64.0,
        // -3.9) both floor to (10, 64, -4), so the second is refused. The same cell can still
        // appear again later, once another point lies between.
        if (!editingWaypoints.isEmpty()) {
            class_243 lastWp = editingWaypoints.get(editingWaypoints.size() - 1);
            if (Math.floor(lastWp.field_1352) == Math.floor(x) && Math.floor(lastWp.field_1351) == Math.floor(y) && Math.floor(lastWp.field_1350) == Math.floor(z)) {
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(class_2561.method_43471("metki.route.duplicate_waypoint"), true);
                }
                return;
            }
        }

        editingWaypoints.add(new class_243(x, y, z));
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43469("metki.route.waypoint_added", editingWaypoints.size(), MAX_WAYPOINTS), true);
        }
    }

    public static void removeLastWaypoint() {
        // A no-op outside editing or on an empty list, so an extra undo never throws.
        if (!editing || editingWaypoints.isEmpty()) return;
        editingWaypoints.remove(editingWaypoints.size() - 1);
    }

    public static List<class_243> getEditingWaypoints() {
        // Returns the live list rather than a copy; callers see later edits and can change it.
        return editingWaypoints;
    }

    public static int getWaypointCount() {
        return editingWaypoints.size();
    }

    public static long getRouteLifetimeMs() {
        return MetkiConfig.get().routeLifetimeMs;
    }

    public static boolean isWaypointCompleted(UUID pingId) {
        return completedWaypoints.contains(pingId);
    }

    public static void markWaypointCompleted(UUID pingId) {
        completedWaypoints.add(pingId);
    }

    public static void clearCompletedWaypoints() {
        completedWaypoints.clear();
    }

    public static void unmarkWaypointCompleted(UUID pingId) {
        completedWaypoints.remove(pingId);
    }

    public static void publish() {
        // Needs an active session with at least one waypoint; otherwise nothing is sent and
        // editing stays as it was.
        if (!editing || editingWaypoints.isEmpty()) return;
        class_310 client = class_310.method_1551();
        // Player and world are needed for the local fallback's author and dimension. If either is
        // missing, the call returns with editing still on.
        if (client.field_1724 == null || client.field_1687 == null) return;

        int count = editingWaypoints.size();

        for (int i = 0; i < count; i++) {
            class_243 wp = editingWaypoints.get(i);
            // The 1-based label, such as "route:2/5", carries the order; RouteRenderer parses the
            // number before the slash to sort and label points.
            String desc = "route:" + (i + 1) + "/" + editingWaypoints.size();
            PingPackets.PingC2SPacket packet = new PingPackets.PingC2SPacket(
                    wp.field_1352, wp.field_1351, wp.field_1350, PingType.ROUTE, class_1799.field_8037, -1, desc);

            // A false result means the packet did not go out, so the ping is built and added on
            // this client instead.
            boolean sent = MetkiCommon.c2sSender.apply(packet);

            if (!sent) {
                // Пакет не отправлен - добавляем метку локально со своим UUID
                UUID id = UUID.randomUUID();
                class_2960 dimension = client.field_1687.method_27983().method_29177();
                String author = client.field_1724.method_5477().getString();
                Ping ping = new Ping(id, dimension, wp.field_1352, wp.field_1351, wp.field_1350, PingType.ROUTE,
                        class_1799.field_8037, -1, author, desc, MetkiConfig.get().routeLifetimeMs);
                ClientPingManager.addPing(ping);
            }
        }

        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43469("metki.route.published", count), true);
        }

        // Ends the session and clears the list, so a second publish call does nothing.
        stopEditing();
    }
}
