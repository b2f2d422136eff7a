// Stand-in for Minecraft's Items (not the real game): the items that the mod and the host name; block items share their block's id.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air", new Item("block"));
    public static final Item DIRT = register("dirt", new Item("block"));
    public static final Item STONE = register("stone", new Item("block"));
    public static final Item GRASS_BLOCK = register("grass_block", new Item("block"));
    public static final Item GLASS = register("glass", new Item("block"));
    public static final Item OBSIDIAN = register("obsidian", new Item("block"));
    public static final Item CHEST = register("chest", new Item("block"));
    public static final Item JUKEBOX = register("jukebox", new Item("block"));
    public static final Item NOTE_BLOCK = register("note_block", new Item("block"));
    public static final Item DIAMOND = register("diamond", new Item());
    public static final Item WATER_BUCKET = register("water_bucket", new Item());
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item());
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item());

    private Items() {
    }

    static <T extends Item> T register(String name, T item) {
        BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), item);
        return item;
    }
}
