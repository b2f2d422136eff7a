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

    /**
     * Each call makes a new temp game folder, so no config files carry over from another run.
     */
    public static Host boot(boolean dedicatedServer) {
        try {
            return boot(Files.createTempDirectory("metki-test"), dedicatedServer);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Boots in a given game folder, e.g. one whose config folder already holds a file. */
    public static Host boot(Path gameDir, boolean dedicatedServer) {
        Host host = Host.boot(gameDir, dedicatedServer);
        // One tick after boot lets start-up work queued for the first tick run before a test acts.
        host.tick(1);
        return host;
    }

    /** Presses and releases a key between game ticks, as a quick tap does. */
    public static void tap(Host host, int key) {
        host.pressKey(key);
        host.tick(1);
        host.releaseKey(key);
        // Release happens after a single tick, well under the long-press time. The two ticks after
        // it let the release be handled.
        host.tick(2);
    }

    /** Holds a key past the 250 ms of a long press (wall-clock), between game ticks; the key stays down. */
    public static void hold(Host host, int key) {
        host.pressKey(key);
        host.tick(1);
        try {
            // 300 ms clears the 250 ms long-press threshold by 50 ms. The key is never released,
            // so the caller has to release it.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        host.tick(1);
    }

    /** Moves the mouse onto the last thing drawn (the screen draws over the HUD) whose line starts with this text, e.g. "item minecraft:diamond", then draws a frame. */
    public static List<String> pointAt(Host host, String drawn) {
        List<String> lines = new java.util.ArrayList<>(host.render());
        // Reversing makes the last thing drawn match first, which is the one on top where the
        // screen covers the HUD.
        java.util.Collections.reverse(lines);
        int[] xy = at(lines, drawn);
        // 8 px in from the reported corner, so the pointer lands inside the element.
        host.moveMouse(xy[0] + 8, xy[1] + 8);
        return host.render();
    }

    /** Draws a frame a little after the last one, as the game does between inputs (the settings screens animate on the wall clock). */
    public static List<String> frame(Host host) {
        try {
            // 25 ms of wall-clock time passes between frames. Wall-clock animations advance, and
            // the layout matches what the game shows.
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return host.render();
    }

    /** Where the first thing drawn whose line starts with this text was drawn, in GUI coordinates. */
    public static int[] at(List<String> drawn, String start) {
        String line = drawn.stream().filter(l -> l.startsWith(start)).findFirst()
                .orElseThrow(() -> new AssertionError("Not drawn: " + start));
        // Only the text after the prefix is searched. Digits inside the matched label are never
        // taken for coordinates.
        java.util.regex.Matcher xy = java.util.regex.Pattern.compile(" (-?\\d+),(-?\\d+)").matcher(line.substring(start.length()));
        xy.find();
        return new int[] {Integer.parseInt(xy.group(1)), Integer.parseInt(xy.group(2))};
    }

    /** Clicks just inside the first thing drawn whose line starts with this text, on a settled frame. */
    public static void clickOn(Host host, String start) {
        clickOn(host, "", start);
    }

    /** The same, for the first such thing drawn after the first line that starts with {@code after} (e.g. a row's label). */
    public static void clickOn(Host host, String after, String start) {
        // Two frames are drawn and the second is used, so positions come from a settled layout.
        frame(host);
        List<String> drawn = frame(host);
        // The search starts at the first line beginning with after. An empty after matches the
        // first line, so the whole frame is searched.
        int[] xy = at(drawn.subList(drawn.indexOf(drawn.stream().filter(l -> l.startsWith(after)).findFirst()
                .orElseThrow(() -> new AssertionError("Not drawn: " + after))), drawn.size()), start);
        // 2 px inside the corner, so the click hits the element and not its border.
        host.click(xy[0] + 2, xy[1] + 2);
    }

    /** Whether a frame drew this text (a whole text line). */
    public static boolean drewText(List<String> drawn, String text) {
        // The closing quote and space make this an exact match. "Undo" does not match a longer
        // text that starts with it.
        return drawn.stream().anyMatch(l -> l.startsWith("text \"" + text + "\" "));
    }

    /** The payloads of a type that reached the server, or this client, in order. */
    public static <T extends CustomPacketPayload> List<T> received(Class<T> type, boolean onServer) {
        // The received lists only grow across a test class. Callers compare counts before and
        // after, or look at a type nothing else sends.
        return (onServer ? Network.SERVER_RECEIVED : Network.CLIENT_RECEIVED).stream()
                .filter(type::isInstance).map(type::cast).toList();
    }

    public static Path configDir(Host host) {
        return host.client.gameDirectory.resolve("config");
    }
}
