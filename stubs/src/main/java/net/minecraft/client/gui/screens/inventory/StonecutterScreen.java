// Stand-in for Minecraft's StonecutterScreen (not the real game): a screen that the mod treats as the player's own.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class StonecutterScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    public StonecutterScreen(AbstractContainerMenu menu, Component title) {
        super(menu, title);
    }
}
