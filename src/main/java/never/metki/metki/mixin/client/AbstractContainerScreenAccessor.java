/*
 * Adds a Mixin-generated getter to AbstractContainerScreen that returns its hoveredSlot field, the
 * slot currently under the cursor.
 */
package never.metki.metki.mixin.client;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {
    @Accessor("hoveredSlot")
    Slot metki$getHoveredSlot();
}
