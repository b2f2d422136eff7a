// Stand-in for Minecraft's Items (not the real game): the items that the mod and the host name, and a spawn egg for each mob type; block items share their block's id.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

public final class Items {
    /**
     * Only these items exist in this stub's registry, and block items are plain items here rather
     * than the game's block items.
     */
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
    public static final Item FIRE_CHARGE = register("fire_charge", new Item());
    public static final Item ENDER_EYE = register("ender_eye", new Item());
    public static final Item ENDER_PEARL = register("ender_pearl", new Item());
    public static final Item END_PORTAL_FRAME = register("end_portal_frame", new Item("block"));
    public static final Item KELP = register("kelp", new Item("block"));
    public static final Item SEAGRASS = register("seagrass", new Item("block"));
    public static final Item PISTON = register("piston", new Item("block"));
    public static final Item STICKY_PISTON = register("sticky_piston", new Item("block"));
    public static final Item ARMOR_STAND = register("armor_stand", new Item());
    public static final Item PAINTING = register("painting", new Item());
    public static final Item ITEM_FRAME = register("item_frame", new Item());
    public static final Item GLOW_ITEM_FRAME = register("glow_item_frame", new Item());
    public static final Item MINECART = register("minecart", new Item());
    public static final Item CHEST_MINECART = register("chest_minecart", new Item());
    public static final Item FURNACE_MINECART = register("furnace_minecart", new Item());
    public static final Item TNT_MINECART = register("tnt_minecart", new Item());
    public static final Item HOPPER_MINECART = register("hopper_minecart", new Item());
    public static final Item COMMAND_BLOCK_MINECART = register("command_block_minecart", new Item());
    public static final Item ZOMBIE_SPAWN_EGG = register("zombie_spawn_egg", new SpawnEggItem(EntityType.ZOMBIE));
    public static final Item PIG_SPAWN_EGG = register("pig_spawn_egg", new SpawnEggItem(EntityType.PIG));

    private Items() {
    }

    static <T extends Item> T register(String name, T item) {
        BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), item);
        return item;
    }
}
