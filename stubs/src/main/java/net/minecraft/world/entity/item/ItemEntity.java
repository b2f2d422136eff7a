// Stand-in for Minecraft's ItemEntity (not the real game): a dropped item stack and who threw it.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;
    private EntityReference<Entity> thrower;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        this.item = item;
        // The game gives a newly dropped item entity a small random motion; this stub leaves it at
        // rest.
        setPos(x, y, z);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setThrower(Entity entity) {
        this.thrower = EntityReference.of(entity);
    }

    @Override
    public net.minecraft.network.chat.Component getName() {
        return item.getHoverName();
    }
}
