/*
 * Immutable record carrying what is needed to draw one rotating, tilted item stack inside a
 * rectangle with a scissor area. It implements class_11256 so it can be handed to the GUI
 * renderer's picture-in-picture path. Its comp_ methods return the matching record components
 * under that interface's method names.
 */
package never.metki.metki.client.config.preview;

import net.minecraft.class_11256;
import net.minecraft.class_11540;
import net.minecraft.class_8030;

public record SpinningItemRenderState(
        class_11540 itemStackRenderState,
        float rotationDegrees,
        float tiltDegrees,
        int x0,
        int y0,
        int x1,
        int y1,
        float scale,
        class_8030 scissorArea,
        class_8030 bounds
) implements class_11256 {
    /**
     * The shorter constructor computes bounds with class_11256.method_71535 from the four corners
     * and the scissor area, so callers only pass the rectangle.
     */
    public SpinningItemRenderState(
            class_11540 itemStackRenderState,
            float rotationDegrees,
            float tiltDegrees,
            int x0,
            int y0,
            int x1,
            int y1,
            float scale,
            class_8030 scissorArea
    ) {
        this(
                itemStackRenderState,
                rotationDegrees,
                tiltDegrees,
                x0,
                y0,
                x1,
                y1,
                scale,
                scissorArea,
                class_11256.method_71535(x0, y0, x1, y1, scissorArea)
        );
    }

    /**
     * Each comp_ method returns the same value as the record accessor for its component (x0, y0,
     * x1, y1, scale, scissorArea, bounds).
     */
    public int comp_4122() {
        return x0;
    }

    public int comp_4123() {
        return y0;
    }

    public int comp_4124() {
        return x1;
    }

    public int comp_4125() {
        return y1;
    }

    public float comp_4133() {
        return scale;
    }

    public class_8030 comp_4128() {
        return scissorArea;
    }

    public class_8030 comp_4274() {
        return bounds;
    }
}
