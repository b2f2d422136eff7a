// Stand-in for NeoForge's HandlerThread (not the real loader): where payload handlers run.
package net.neoforged.neoforge.network.registration;

public enum HandlerThread {
    MAIN,
    NETWORK
}
