// Stand-in for Minecraft's GuiRenderer (not the real game): turns GUI draw lists into pixels; here it does nothing.
package net.minecraft.client.gui.render;

public class GuiRenderer {
}
