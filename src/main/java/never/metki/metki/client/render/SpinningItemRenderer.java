/*
 * Renders a SpinningItemRenderState's item as a picture-in-picture preview. Each draw flips the
 * pose, applies the state's tilt and then its spin, and picks a lighting mode from the item state.
 * It then submits the item at full brightness and sets the lighting back to the mode used for flat
 * items.
 */
package never.metki.metki.client.render;

import net.minecraft.class_11239;
import net.minecraft.class_11540;
import net.minecraft.class_11684;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;

import never.metki.metki.client.config.preview.SpinningItemRenderState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpinningItemRenderer extends class_11239<SpinningItemRenderState> {
   private static final Logger LOGGER = LoggerFactory.getLogger("PingIt/SpinningItemRenderer");
    /**
     * Static, so only the first render across all instances in a run is logged; nothing shown
     * resets it.
     */
    private static boolean renderLogged = false;

    public SpinningItemRenderer(class_4597.class_4598 bufferSource) {
        super(bufferSource);
    }

    /**
     * The returned class must match the state type this renderer handles, because the renderer map
     * exposed by GuiRendererAccessor is keyed by state class.
     */
    public Class<SpinningItemRenderState> method_70903() {
        return SpinningItemRenderState.class;
    }

    @Override
    protected void method_70905(SpinningItemRenderState state, class_4587 poseStack) {
        if (!renderLogged) {
            LOGGER.info("Rendering 3D block preview texture with scale={} and rotation={} degrees.",
                    state.comp_4133(), state.rotationDegrees());
            renderLogged = true;
        }
        // Flip Y and Z so the item faces the GUI camera
        poseStack.method_22905(1.0F, -1.0F, -1.0F);
      // Order matters: rotations compose on the pose, so the later spin acts inside the earlier
      // tilt, and swapping the two lines gives a different orientation.
      poseStack.method_22907(class_7833.field_40714.rotationDegrees(state.tiltDegrees()));
      poseStack.method_22907(class_7833.field_40716.rotationDegrees(state.rotationDegrees()));
        class_11540 itemstackrenderstate = state.itemStackRenderState();
        // When the item state's flag is false, the flat lighting mode is chosen; otherwise the
        // other mode is.
        boolean flatLighting = !itemstackrenderstate.method_65608();
        class_310 minecraft = class_310.method_1551();
        minecraft.field_1773.method_71114().method_71034(flatLighting ? class_308.class_11274.field_60026 : class_308.class_11274.field_60027);
        class_11684 dispatcher = minecraft.field_1773.method_72911();
        // 15728880 is full-bright packed light
        itemstackrenderstate.method_65604(poseStack, dispatcher.method_73003(), 15728880, class_4608.field_21444, 0);
        // Runs after the item is submitted and before lighting is restored, so the chosen lighting
        // is still set while it runs.
        dispatcher.method_73002();
        // Whichever mode was chosen, lighting is reset to the flat mode, so later GUI drawing does
        // not keep the three-dimensional one.
        minecraft.field_1773.method_71114().method_71034(class_308.class_11274.field_60026);
    }

    @Override
    protected boolean method_72113(SpinningItemRenderState state) {
        // Answers false for every state.
        return false;
    }

    protected float method_70907(int height, int guiScale) {
        // guiScale is unused, so a height of 64 gives 32.
        return height / 2.0F;
    }

    protected String method_70906() {
        // Fixed identifier shared by every instance.
        return "metki_spinning_item";
    }
}
