// Stand-in for Minecraft's Monster (not the real game): a hostile mob.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Monster extends LivingEntity implements Enemy {
    public Monster(EntityType<?> type, Level level) {
        super(type, level);
    }
}
