/*
 * Mixin accessors exposing class_11228's buffer source and its picture-in-picture renderer map, so
 * renderers such as SpinningItemRenderer can be built and registered externally.
 */
package never.metki.metki.mixin.client;

import java.util.Map;

import net.minecraft.class_11228;
import net.minecraft.class_11239;
import net.minecraft.class_11256;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_11228.class)
public interface GuiRendererAccessor {
    @Accessor("field_59917")
    class_4597.class_4598 metki$getBufferSource();

    /**
     * Keys are state classes, which must equal what each renderer's method_70903 returns.
     */
    @Accessor("field_59918")
    Map<Class<? extends class_11256>, class_11239<?>> metki$getPictureInPictureRenderers();
}
