// Stand-in for Minecraft's EnderDragonPart (not the real game): a pickable part of the dragon that points back to it.
package net.minecraft.world.entity.boss;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonPart extends Entity {
    public final EnderDragon parentMob;

    public EnderDragonPart(EnderDragon parentMob) {
        super(parentMob.getType(), parentMob.level());
        this.parentMob = parentMob;
    }

    @Override
    public boolean isPickable() {
        return true;
    }
}
