// Stand-in for Minecraft's OptionInstance (not the real game): one option value.
package net.minecraft.client;

public class OptionInstance<T> {
    private final T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    /**
     * There is no setter here, so the value never changes, unlike the game's.
     */
    public T get() {
        return value;
    }
}
