/*
 * Holds the client's copy of the server's ping policy and its rejection counters, both tied to the
 * current connection. tick detects a connection change by identity and resets all state. Once a
 * level exists, it sends a policy request each tick until the sender reports success. apply stores
 * the server's answer, and recordRejection counts each rejection and posts a throttled chat notice
 * that uses the snapshot's limits when one is held. updateServerPolicy changes one field locally
 * and forwards it to the server, but only while the snapshot grants edit rights.
 */
package never.metki.metki.client;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

import never.metki.metki.MetkiCommon;
import never.metki.metki.MetkiServerConfig;
import never.metki.metki.network.PingPackets;

public final class ClientServerPolicy {
    /**
     * An immutable copy of the limits from the server's policy packet; canEditServerPolicy says
     * whether this client may change them.
     */
    public record Snapshot(
        int maxActivePingsPerPlayer,
        int maxActivePingsTotal,
        int pingRateLimit,
        int pingRateWindowMs,
        int minimumPlayersForLimits,
        int maxPingDistance,
        int maxDescriptionLength,
        int trackedPingLifetimeMs,
        boolean allowReactions,
        int reactionRateLimit,
        int reactionRateWindowMs,
        int maxReactionLength,
        boolean canEditServerPolicy
    ) {}

    /**
     * Stays null until the server's policy arrives for the current connection, so callers of get()
     * must handle null.
     */
    private static Snapshot policy;
    /**
     * Compared by reference, so joining, leaving or switching servers all count as a change.
     */
    private static ClientPacketListener connection;
    private static boolean requestSent;
    private static int rejectedPings;
    private static int rejectedReactions;
    private static String lastRejection = "none";
    private static String lastFeedbackKey = "";
    private static long lastFeedbackAt;
    /**
     * The same action and reason shown again within 4 seconds is not repeated in chat.
     */
    private static final long IDENTICAL_FEEDBACK_COOLDOWN_MS = 4_000L;

    private ClientServerPolicy() {}

    public static void tick(Minecraft client) {
        ClientPacketListener currentConnection = client.getConnection();
        // A change to null on disconnect also clears the policy and counters, so nothing carries
        // over to the next server.
        if (currentConnection != connection) {
            connection = currentConnection;
            policy = null;
            requestSent = false;
            rejectedPings = 0;
            rejectedReactions = 0;
            lastRejection = "none";
            lastFeedbackKey = "";
            lastFeedbackAt = 0L;
        }

        // The request waits until a level exists; requestSent becomes true only if the sender
        // returns true, so a failed send is retried on the next tick.
        if (currentConnection == null || client.level == null || requestSent) {
            return;
        }

        requestSent = MetkiCommon.c2sSender.apply(new PingPackets.ServerPolicyRequestC2SPacket());
    }

    public static void apply(PingPackets.ServerPolicyS2CPacket packet) {
        // Captured before the snapshot is replaced, so an open config screen can tell whether edit
        // rights changed.
        boolean couldEditBefore = canEditServerPolicy();
        policy = new Snapshot(
            packet.maxActivePingsPerPlayer(),
            packet.maxActivePingsTotal(),
            packet.pingRateLimit(),
            packet.pingRateWindowMs(),
            packet.minimumPlayersForLimits(),
            packet.maxPingDistance(),
            packet.maxDescriptionLength(),
            packet.trackedPingLifetimeMs(),
            packet.allowReactions(),
            packet.reactionRateLimit(),
            packet.reactionRateWindowMs(),
            packet.maxReactionLength(),
            packet.canEditServerPolicy()
        );

        if (MetkiConfigScreen.currentInstance != null) {
            MetkiConfigScreen.currentInstance.onServerPolicyVisibilityChanged(couldEditBefore);
        }
    }

    public static void recordRejection(PingPackets.ServerActionRejectedS2CPacket packet) {
        // Only the action "reaction" counts as a reaction; every other action counts as a rejected
        // ping.
        if ("reaction".equals(packet.action())) {
            rejectedReactions++;
        } else {
            rejectedPings++;
        }

        // Updated even when the chat notice below is suppressed.
        lastRejection = packet.action() + ": " + packet.reason();
        Minecraft client = Minecraft.getInstance();
        long now = System.currentTimeMillis();
        String feedbackKey = packet.action() + ":" + packet.reason();

        // Suppress identical feedback that repeats too quickly.
        // Different failures are allowed through immediately.
        if (client.player == null
            || (feedbackKey.equals(lastFeedbackKey)
                && now - lastFeedbackAt < IDENTICAL_FEEDBACK_COOLDOWN_MS)) {
            return;
        }

        lastFeedbackKey = feedbackKey;
        lastFeedbackAt = now;
        client.player.sendSystemMessage(Component.translatable("metki.server.notice.prefix")
            .withStyle(ChatFormatting.GOLD)
            .append(buildFeedback(packet).copy()
                .withStyle(ChatFormatting.GRAY)));
    }

    /**
     * Without a snapshot the limits are unknown, so known rule reasons get a generic rule message
     * and all other reasons use the per-reason translation keys.
     */
    private static Component buildFeedback(PingPackets.ServerActionRejectedS2CPacket packet) {
        Snapshot current = policy;
        if (current == null) {
            if (isServerRule(packet.reason())) {
                return Component.translatable("metki.server.rule.generic");
            }
            return genericFeedback(packet);
        }

        return switch (packet.reason()) {
            case "player_limit" -> Component.translatable("metki.server.rule.player_limit",
                current.maxActivePingsPerPlayer());
            case "server_limit" -> Component.translatable("metki.server.rule.server_limit",
                current.maxActivePingsTotal());
            // The rate limit message depends on the action, quoting either the reaction or the
            // ping count and window.
            case "rate_limit" -> "reaction".equals(packet.action())
                ? Component.translatable("metki.server.rule.reaction_rate_limit",
                    current.reactionRateLimit(),
                    formatWindow(current.reactionRateWindowMs()))
                : Component.translatable("metki.server.rule.ping_rate_limit",
                    current.pingRateLimit(),
                    formatWindow(current.pingRateWindowMs()));
            case "too_far" -> Component.translatable("metki.server.rule.max_distance",
                current.maxPingDistance());
            case "description_too_long" -> Component.translatable(
                "metki.server.rule.description_length",
                current.maxDescriptionLength());
            case "response_too_long" -> Component.translatable(
                "metki.server.rule.response_length",
                current.maxReactionLength());
            case "disabled_by_server" -> Component.translatable("metki.server.rule.reactions_disabled");
            default -> genericFeedback(packet);
        };
    }

    /**
     * Builds the translation keys from the raw action and reason strings, so an unexpected value
     * produces a key that may have no translation.
     */
    private static Component genericFeedback(PingPackets.ServerActionRejectedS2CPacket packet) {
        Component reason = Component.translatable(
            "metki.server.reject.reason." + packet.reason());
        return Component.translatable("metki.server.reject." + packet.action(), reason);
    }

    /**
     * Must list the same reasons as the cases in buildFeedback, or a rule reason received before
     * the policy arrives would skip the generic rule message.
     */
    private static boolean isServerRule(String reason) {
        return switch (reason) {
            case "player_limit", "server_limit", "rate_limit", "too_far",
                "description_too_long", "response_too_long", "disabled_by_server" -> true;
            default -> false;
        };
    }

    /**
     * Whole seconds print without a decimal (5000 gives "5s"); other values get one decimal (1500
     * gives "1.5s"). Locale.ROOT keeps '.' as the separator.
     */
    private static String formatWindow(int milliseconds) {
        if (milliseconds % 1000 == 0) {
            return (milliseconds / 1000) + "s";
        }
        return String.format(Locale.ROOT, "%.1fs", milliseconds / 1000f);
    }

    public static Snapshot get() {
        return policy;
    }

    public static boolean isAvailable() {
        return policy != null;
    }

    public static boolean canEditServerPolicy() {
        return policy != null && policy.canEditServerPolicy();
    }

    /**
     * Updates the local snapshot at once and then sends the change. Each BasicField constant
     * replaces one slot, and ALLOW_REACTIONS treats any nonzero value as true. Description and
     * reaction limits cannot be changed here.
     */
    public static void updateServerPolicy(
        MetkiServerConfig.BasicField field,
        int value
    ) {
        if (!canEditServerPolicy()) {
            return;
        }

        Snapshot current = policy;
        policy = switch (field) {
            case MAX_ACTIVE_PINGS_PER_PLAYER -> new Snapshot(value,
                current.maxActivePingsTotal(), current.pingRateLimit(),
                current.pingRateWindowMs(), current.minimumPlayersForLimits(), current.maxPingDistance(),
                current.maxDescriptionLength(), current.trackedPingLifetimeMs(), current.allowReactions(),
                current.reactionRateLimit(), current.reactionRateWindowMs(), current.maxReactionLength(), true);
            case MAX_ACTIVE_PINGS_TOTAL -> new Snapshot(current.maxActivePingsPerPlayer(), value,
                current.pingRateLimit(), current.pingRateWindowMs(), current.minimumPlayersForLimits(),
                current.maxPingDistance(), current.maxDescriptionLength(), current.trackedPingLifetimeMs(),
                current.allowReactions(), current.reactionRateLimit(), current.reactionRateWindowMs(),
                current.maxReactionLength(), true);
            case PING_RATE_LIMIT -> new Snapshot(current.maxActivePingsPerPlayer(),
                current.maxActivePingsTotal(), value, current.pingRateWindowMs(), current.minimumPlayersForLimits(),
                current.maxPingDistance(), current.maxDescriptionLength(), current.trackedPingLifetimeMs(),
                current.allowReactions(), current.reactionRateLimit(), current.reactionRateWindowMs(),
                current.maxReactionLength(), true);
            case PING_RATE_WINDOW_MS -> new Snapshot(current.maxActivePingsPerPlayer(),
                current.maxActivePingsTotal(), current.pingRateLimit(), value, current.minimumPlayersForLimits(),
                current.maxPingDistance(), current.maxDescriptionLength(), current.trackedPingLifetimeMs(),
                current.allowReactions(), current.reactionRateLimit(), current.reactionRateWindowMs(),
                current.maxReactionLength(), true);
            case MAX_PING_DISTANCE -> new Snapshot(current.maxActivePingsPerPlayer(),
                current.maxActivePingsTotal(), current.pingRateLimit(), current.pingRateWindowMs(), current.minimumPlayersForLimits(),
                value, current.maxDescriptionLength(), current.trackedPingLifetimeMs(),
                current.allowReactions(), current.reactionRateLimit(), current.reactionRateWindowMs(),
                current.maxReactionLength(), true);
            case TRACKED_PING_LIFETIME_MS -> new Snapshot(current.maxActivePingsPerPlayer(),
                current.maxActivePingsTotal(), current.pingRateLimit(), current.pingRateWindowMs(), current.minimumPlayersForLimits(),
                current.maxPingDistance(), current.maxDescriptionLength(), value,
                current.allowReactions(), current.reactionRateLimit(), current.reactionRateWindowMs(),
                current.maxReactionLength(), true);
            case ALLOW_REACTIONS -> new Snapshot(current.maxActivePingsPerPlayer(),
                current.maxActivePingsTotal(), current.pingRateLimit(), current.pingRateWindowMs(), current.minimumPlayersForLimits(),
                current.maxPingDistance(), current.maxDescriptionLength(), current.trackedPingLifetimeMs(),
                value != 0, current.reactionRateLimit(), current.reactionRateWindowMs(),
                current.maxReactionLength(), true);
            case MINIMUM_PLAYERS_FOR_LIMITS -> new Snapshot(current.maxActivePingsPerPlayer(),
                current.maxActivePingsTotal(), current.pingRateLimit(), current.pingRateWindowMs(), value,
                current.maxPingDistance(), current.maxDescriptionLength(), current.trackedPingLifetimeMs(),
                current.allowReactions(), current.reactionRateLimit(), current.reactionRateWindowMs(),
                current.maxReactionLength(), true);
        };
        // Sent whatever the sender returns; the local snapshot is already updated, and a later
        // policy packet passed to apply replaces it.
        MetkiCommon.c2sSender.apply(new PingPackets.ServerPolicyUpdateC2SPacket(field, value));
    }

    /**
     * These counters and lastRejection restart at zero and "none" whenever the connection changes.
     */
    public static int rejectedPings() {
        return rejectedPings;
    }

    public static int rejectedReactions() {
        return rejectedReactions;
    }

    public static String lastRejection() {
        return lastRejection;
    }
}
