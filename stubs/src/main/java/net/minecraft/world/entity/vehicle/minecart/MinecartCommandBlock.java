// Stand-in for Minecraft's MinecartCommandBlock (not the real game): a minecart with a command block.
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MinecartCommandBlock extends AbstractMinecart {
    public MinecartCommandBlock(EntityType<?> type, Level level) {
        super(type, level);
    }
}
