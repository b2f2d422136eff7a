// Stand-in for Minecraft's AbstractMinecart (not the real game): any minecart.
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class AbstractMinecart extends Entity {
    public AbstractMinecart(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }
}
