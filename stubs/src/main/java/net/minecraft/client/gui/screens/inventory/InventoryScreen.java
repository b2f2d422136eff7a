// Stand-in for Minecraft's InventoryScreen (not the real game): a screen that the mod treats as the player's own.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class InventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    public InventoryScreen(AbstractContainerMenu menu, Component title) {
        super(menu, title);
    }
}
