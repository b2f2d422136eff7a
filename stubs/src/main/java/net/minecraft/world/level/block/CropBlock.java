// Stand-in for Minecraft's CropBlock (not the real game): a farmland crop, a kind of vegetation.
package net.minecraft.world.level.block;

public class CropBlock extends VegetationBlock {
}
