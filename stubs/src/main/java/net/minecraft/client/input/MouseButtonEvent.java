// Stand-in for Minecraft's MouseButtonEvent (not the real game): a mouse button at a GUI position.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
