/*
 * Exposes ItemEntity's private thrower field, an entity reference, through a getter that Mixin
 * generates.
 */
package never.metki.metki.mixin;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemEntity.class)
public interface ItemEntityAccessor {
    @Accessor("thrower")
    net.minecraft.world.entity.EntityReference<net.minecraft.world.entity.Entity> getThrower();
}
