/*
 * Defers opening the settings screen: requestSettings only sets a flag, and the next tick clears
 * it and opens a new MetkiConfigScreen with no parent.
 */
package never.metki.metki.client;

import net.minecraft.client.Minecraft;

public final class ClientScreenOpener {
    private static boolean settingsRequested;

    private ClientScreenOpener() {
    }

    public static void requestSettings() {
        settingsRequested = true;
    }

    public static void tick(Minecraft client) {
        if (!settingsRequested) {
            return;
        }

        settingsRequested = false;
        client.gui.setScreen(new MetkiConfigScreen(null));
    }
}
