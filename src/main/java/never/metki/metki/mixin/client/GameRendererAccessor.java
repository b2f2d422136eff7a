/*
 * Gives client code read access to the GameRenderer's guiRenderer field through a getter that
 * Mixin generates.
 */
package never.metki.metki.mixin.client;

import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GameRenderer.class)
public interface GameRendererAccessor {
    /**
     * Callers cast a GameRenderer instance to this interface to call the getter.
     */
    @Accessor("guiRenderer")
    GuiRenderer metki$getGuiRenderer();
}
