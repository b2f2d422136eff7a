// Stand-in for Minecraft's MinecartTNT (not the real game): a minecart with TNT.
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MinecartTNT extends AbstractMinecart {
    public MinecartTNT(EntityType<?> type, Level level) {
        super(type, level);
    }
}
