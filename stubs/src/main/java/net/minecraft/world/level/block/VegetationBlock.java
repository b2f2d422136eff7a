// Stand-in for Minecraft's VegetationBlock (not the real game): a plant that grows on soil (flowers, grass, bushes).
package net.minecraft.world.level.block;

public class VegetationBlock extends Block {
}
