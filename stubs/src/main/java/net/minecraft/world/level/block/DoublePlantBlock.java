// Stand-in for Minecraft's DoublePlantBlock (not the real game): a two-block-tall plant, a kind of vegetation.
package net.minecraft.world.level.block;

public class DoublePlantBlock extends VegetationBlock {
}
