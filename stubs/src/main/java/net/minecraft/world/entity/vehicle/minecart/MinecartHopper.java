// Stand-in for Minecraft's MinecartHopper (not the real game): a minecart with a hopper.
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MinecartHopper extends AbstractMinecart {
    public MinecartHopper(EntityType<?> type, Level level) {
        super(type, level);
    }
}
