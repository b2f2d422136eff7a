/*
 * Developer tools are on only when JVM property metki.devTools is true.
 */
package never.metki.metki.client;

public final class DevTools {
    private DevTools() {}

    public static boolean isEnabled() {
        return Boolean.getBoolean("metki.devTools");
    }
}
