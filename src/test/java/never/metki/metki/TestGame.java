package never.metki.metki;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import standin.Host;
import standin.Network;

/** Boots the mod in the stand-in host as the start does; one game a test class (each runs in its own JVM). */
public final class TestGame {
    private TestGame() {
    }

    public static Host boot(boolean dedicatedServer) {
        try {
            Host host = Host.boot(Files.createTempDirectory("metki-test"), dedicatedServer);
            host.tick(1);
            return host;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Presses and releases a key between game ticks, as a quick tap does. */
    public static void tap(Host host, int key) {
        host.pressKey(key);
        host.tick(1);
        host.releaseKey(key);
        host.tick(2);
    }

    /** The payloads of a type that reached the server, or this client, in order. */
    public static <T extends CustomPacketPayload> List<T> received(Class<T> type, boolean onServer) {
        return (onServer ? Network.SERVER_RECEIVED : Network.CLIENT_RECEIVED).stream()
                .filter(type::isInstance).map(type::cast).toList();
    }

    public static Path configDir(Host host) {
        return host.client.gameDirectory.resolve("config");
    }
}
