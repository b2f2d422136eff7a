/*
 * Adapts the generic SliderWidget to one server policy field. The slider reads its value from the
 * latest ClientServerPolicy snapshot and, on change, sends the rounded integer through
 * ClientServerPolicy.updateServerPolicy instead of writing to the local config.
 */
package never.metki.metki.client.config.widget;

import java.util.function.IntFunction;

import never.metki.metki.MetkiConfig;
import never.metki.metki.MetkiServerConfig;
import never.metki.metki.client.ClientServerPolicy;
import never.metki.metki.client.MetkiConfigScreen;

public final class ServerPolicySliderWidget extends SliderWidget {
    public ServerPolicySliderWidget(MetkiConfigScreen screen, String labelKey, int sliderId,
                                    MetkiServerConfig.BasicField field, int min, int max,
                                    IntFunction<String> valueFormatter) {
        super(screen, labelKey, sliderId, min, max,
            cfg -> (double) value(field),
            (cfg, val) -> ClientServerPolicy.updateServerPolicy(field, (int) Math.round(val.doubleValue())),
            val -> valueFormatter.apply((int) Math.round(val.doubleValue())),
            min);
    }

    private static int value(MetkiServerConfig.BasicField field) {
        ClientServerPolicy.Snapshot snapshot = ClientServerPolicy.get();
        // With no snapshot yet, every field reads as 0.
        if (snapshot == null) return 0;
        // The switch expression has no default, so adding a BasicField constant without a case
        // here stops compilation; ALLOW_REACTIONS is mapped to 1 or 0.
        return switch (field) {
            case MAX_ACTIVE_PINGS_PER_PLAYER -> snapshot.maxActivePingsPerPlayer();
            case MAX_ACTIVE_PINGS_TOTAL -> snapshot.maxActivePingsTotal();
            case PING_RATE_LIMIT -> snapshot.pingRateLimit();
            case PING_RATE_WINDOW_MS -> snapshot.pingRateWindowMs();
            case MINIMUM_PLAYERS_FOR_LIMITS -> snapshot.minimumPlayersForLimits();
            case MAX_PING_DISTANCE -> snapshot.maxPingDistance();
            case TRACKED_PING_LIFETIME_MS -> snapshot.trackedPingLifetimeMs();
            case ALLOW_REACTIONS -> snapshot.allowReactions() ? 1 : 0;
        };
    }

    @Override
    public void reset(MetkiConfig cfg) {
        // Server policy values come from the server; nothing to reset locally.
    }

    @Override
    public String defaultValueText(MetkiConfig cfg) {
        return null;
    }

}
