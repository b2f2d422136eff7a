// Stand-in for NeoForge's Event (not the real loader): the base of events on a bus.
package net.neoforged.bus.api;

public abstract class Event {
}
