// Stand-in for Minecraft's EnderDragon (not the real game): the dragon boss, a hostile mob made of parts.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

/**
 * This stub inherits LivingEntity's rule and is pickable while not removed; the game's dragon
 * never is, only its parts.
 */
public class EnderDragon extends LivingEntity implements Enemy {
    public EnderDragon(EntityType<?> type, Level level) {
        super(type, level);
    }
}
