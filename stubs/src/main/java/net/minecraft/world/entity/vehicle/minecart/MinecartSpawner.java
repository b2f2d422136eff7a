// Stand-in for Minecraft's MinecartSpawner (not the real game): a minecart with a mob spawner.
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MinecartSpawner extends AbstractMinecart {
    public MinecartSpawner(EntityType<?> type, Level level) {
        super(type, level);
    }
}
