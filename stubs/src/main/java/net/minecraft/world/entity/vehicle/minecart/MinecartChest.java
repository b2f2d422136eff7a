// Stand-in for Minecraft's MinecartChest (not the real game): a minecart with a chest of 27 slots.
package net.minecraft.world.entity.vehicle.minecart;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class MinecartChest extends AbstractMinecart implements Container {
    private final ItemStack[] items = new ItemStack[27];

    public MinecartChest(EntityType<?> type, Level level) {
        super(type, level);
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }
}
