// Stand-in for Minecraft's BuiltInRegistries (not the real game): items, blocks and sound events by id.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Identifier.withDefaultNamespace("air"));
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(Identifier.withDefaultNamespace("air"));
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = new MappedRegistry<>(null);

    private BuiltInRegistries() {
    }
}
