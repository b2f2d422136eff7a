// Stand-in for Minecraft's Painting (not the real game): a painting hanging on a block.
package net.minecraft.world.entity.decoration.painting;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Painting extends Entity {
    public Painting(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }
}
