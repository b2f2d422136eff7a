// Stand-in for NeoForge's ICancellableEvent (not the real loader): an event that a listener can cancel.
package net.neoforged.bus.api;

public interface ICancellableEvent {
    void setCanceled(boolean canceled);

    boolean isCanceled();
}
