// Stand-in for Minecraft's EnchantmentScreen (not the real game): a screen that the mod treats as the player's own.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class EnchantmentScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    public EnchantmentScreen(AbstractContainerMenu menu, Component title) {
        super(menu, title);
    }
}
