// Stand-in for Minecraft's MinecartChest (not the real game): a minecart with a chest.
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MinecartChest extends AbstractMinecart {
    public MinecartChest(EntityType<?> type, Level level) {
        super(type, level);
    }
}
