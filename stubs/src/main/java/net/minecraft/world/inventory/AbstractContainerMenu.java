// Stand-in for Minecraft's AbstractContainerMenu (not the real game): the slots a container screen shows, numbered across the menu.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** A menu with the container's slots in rows of nine, then the player's inventory below. */
    public static AbstractContainerMenu rowsOf(Container container, Inventory inventory) {
        AbstractContainerMenu menu = new AbstractContainerMenu();
        if (container != null) {
            for (int i = 0; i < container.getContainerSize(); i++) {
                menu.addSlot(new Slot(container, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18));
            }
        }
        int top = container == null ? 84 : 18 + ((container.getContainerSize() + 8) / 9) * 18 + 14;
        for (int i = 9; i < 36; i++) {
            menu.addSlot(new Slot(inventory, i, 8 + (i % 9) * 18, top + (i / 9 - 1) * 18));
        }
        for (int i = 0; i < 9; i++) {
            menu.addSlot(new Slot(inventory, i, 8 + i * 18, top + 58));
        }
        return menu;
    }
}
