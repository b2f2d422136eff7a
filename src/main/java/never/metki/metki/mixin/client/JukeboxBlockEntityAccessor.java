/*
 * Exposes JukeboxBlockEntity's private item field, an item stack, through a Mixin-generated
 * getter.
 */
package never.metki.metki.mixin.client;

@org.spongepowered.asm.mixin.Mixin(net.minecraft.world.level.block.entity.JukeboxBlockEntity.class)
public interface JukeboxBlockEntityAccessor {
    @org.spongepowered.asm.mixin.gen.Accessor("item")
    net.minecraft.world.item.ItemStack getItem();
}
