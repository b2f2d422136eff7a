// Stand-in for Minecraft's BlockState (not the real game): a block with its property values.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block.isAirBlock();
    }

    public boolean hasBlockEntity() {
        return block.hasBlockEntity();
    }

    public boolean isSolid() {
        return block.isSolidBlock();
    }

    public FluidState getFluidState() {
        return block.getFluidState();
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        // The level, position, context and property values are ignored and each block has one
        // shape, while in the game the shape can depend on the state and context.
        return block.getShape();
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return block.getShape();
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + block);
        }
        return (T) values.get(property);
    }

    @Override
    public String toString() {
        return block + values.toString();
    }
}
