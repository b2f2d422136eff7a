// Stand-in for Minecraft's Projectile (not the real game): a thrown entity with an owner.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Projectile extends Entity {
    private Entity owner;

    public Projectile(EntityType<?> type, Level level) {
        super(type, level);
    }

    public Entity getOwner() {
        return owner;
    }
}
