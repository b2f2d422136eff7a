// Stand-in for Minecraft's LerpingBossEvent (not the real game): one boss bar.
package net.minecraft.client.gui.components;

public class LerpingBossEvent {
}
