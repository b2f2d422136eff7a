// Stand-in for Minecraft's KeyEvent (not the real game): a key press with its GLFW key, scancode and modifiers.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
