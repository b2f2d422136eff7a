// Stand-in for Minecraft's PistonHeadBlock (not the real game): the head of an extended piston, normal or sticky.
package net.minecraft.world.level.block.piston;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.PistonType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;

public class PistonHeadBlock extends Block {
    public static final Property<PistonType> TYPE = new Property<>("type", PistonType.DEFAULT);

    public PistonHeadBlock() {
        super(Shapes.block(), TYPE);
    }
}
