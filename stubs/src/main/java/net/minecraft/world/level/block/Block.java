// Stand-in for Minecraft's Block (not the real game): a block type with its shape, name and item.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final VoxelShape shape;
    private BlockState defaultState;

    public Block(VoxelShape shape, Property<?>... properties) {
        this.shape = shape;
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties) {
            values.put(property, property.defaultValue());
        }
        this.defaultState = new BlockState(this, values);
    }

    public Block() {
        this(Shapes.block());
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /**
     * Each block has a single shape here, used for all of its states; in Minecraft, shapes are
     * looked up per state, position and collision context.
     */
    public VoxelShape getShape() {
        return shape;
    }

    public boolean isAirBlock() {
        return this == Blocks.AIR;
    }

    /**
     * Always false here unless a subclass overrides it; in Minecraft, a state has a block entity
     * when its block implements EntityBlock.
     */
    public boolean hasBlockEntity() {
        return false;
    }

    public boolean isSolidBlock() {
        return shape == Shapes.block();
    }

    public FluidState getFluidState() {
        return FluidState.EMPTY;
    }

    public Item asItem() {
        return BuiltInRegistries.ITEM.getValue(BuiltInRegistries.BLOCK.getKey(this));
    }

    public Component getName() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return Component.translatable("block." + id.getNamespace() + "." + id.getPath());
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
