// Stand-in for Minecraft's CraftingScreen (not the real game): a screen that the mod treats as the player's own.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class CraftingScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    public CraftingScreen(AbstractContainerMenu menu, Component title) {
        super(menu, title);
    }
}
