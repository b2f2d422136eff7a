// Stand-in for Minecraft's Item (not the real game): an item type, named by its registry id.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class Item {
    private final String descriptionPrefix;

    public Item() {
        this("item");
    }

    protected Item(String descriptionPrefix) {
        this.descriptionPrefix = descriptionPrefix;
    }

    public Component getName() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return Component.translatable(descriptionPrefix + "." + id.getNamespace() + "." + id.getPath());
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ITEM.getKey(this).toString();
    }
}
