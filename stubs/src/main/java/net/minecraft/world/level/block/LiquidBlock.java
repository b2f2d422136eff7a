// Stand-in for Minecraft's LiquidBlock (not the real game): water and lava, seen only by rays that ask for fluids.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;

public class LiquidBlock extends Block {
    private final FluidState fluid;

    public LiquidBlock(FluidState fluid) {
        super(Shapes.empty());
        this.fluid = fluid;
    }

    @Override
    public FluidState getFluidState() {
        return fluid;
    }
}
