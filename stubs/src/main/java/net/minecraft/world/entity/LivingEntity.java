// Stand-in for Minecraft's LivingEntity (not the real game): an entity that can be picked by the crosshair.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }
}
