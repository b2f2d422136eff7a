// Stand-in for Minecraft's ThrowableItemProjectile (not the real game): a thrown item such as a snowball.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class ThrowableItemProjectile extends Projectile {
    public ThrowableItemProjectile(EntityType<?> type, Level level) {
        super(type, level);
    }
}
