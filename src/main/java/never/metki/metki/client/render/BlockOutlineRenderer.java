/*
 * Outlines one block on the HUD. It takes the world-space bounding box of the block's shape and
 * projects the box's eight corners to screen coordinates through PingRenderUtils.projectToScreen,
 * using the camera basis and field of view passed in. It then draws each of the twelve box edges
 * as a 2D line at the configured thickness. An empty shape draws nothing, and each edge is either
 * drawn whole or dropped whole.
 */
package never.metki.metki.client.render;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import never.metki.metki.MetkiConfig;

import org.joml.Vector3fc;

/**
 * Draws wireframe box outlines around blocks using the bounding box of the block's VoxelShape.
 */
public final class BlockOutlineRenderer {

    private BlockOutlineRenderer() {}

    /**
     * Draw a wireframe outline around the block at {@code pos}.
     * Uses the bounds of the block's VoxelShape from {@link BlockState#getShape}.
     *
     * @param color ARGB color for the outline lines
     */
    public static void drawBlockOutline(
            GuiGraphicsExtractor graphics,
            Level level, BlockPos pos,
            Vec3 cameraPos,
            Vector3fc look, Vector3fc up, Vector3fc left,
            int screenWidth, int screenHeight, double fov,
            int color) {

        BlockState state = level.getBlockState(pos);
        // The empty collision context asks for the shape without any entity-specific variation. A
        // shapeless block such as air returns an empty shape and ends the method here.
        VoxelShape shape = state.getShape(level, pos, CollisionContext.empty());
        if (shape.isEmpty()) return;

        // bounds() is a single box enclosing the whole shape, so a stair or fence is outlined as
        // one cuboid rather than part by part.
        AABB box = shape.bounds();

        // Shape bounds are relative to the block's corner, so the block coordinates are added to
        // them. For a bottom slab at (10, 64, -3) with maxY 0.5, the top is y1 = 64.5.
        double x0 = pos.getX() + box.minX;
        double x1 = pos.getX() + box.maxX;
        double y0 = pos.getY() + box.minY;
        double y1 = pos.getY() + box.maxY;
        double z0 = pos.getZ() + box.minZ;
        double z1 = pos.getZ() + box.maxZ;

        // Project 8 corners
        Vec3[] corners = new Vec3[8];
        // The corner index bits encode which bound each axis uses: bit 0 selects x1, bit 1 selects
        // z1 and bit 2 selects y1. The edge table below relies on this layout.
        corners[0] = PingRenderUtils.projectToScreen(new Vec3(x0, y0, z0), cameraPos, look, up, left, screenWidth, screenHeight, fov);
        corners[1] = PingRenderUtils.projectToScreen(new Vec3(x1, y0, z0), cameraPos, look, up, left, screenWidth, screenHeight, fov);
        corners[2] = PingRenderUtils.projectToScreen(new Vec3(x0, y0, z1), cameraPos, look, up, left, screenWidth, screenHeight, fov);
        corners[3] = PingRenderUtils.projectToScreen(new Vec3(x1, y0, z1), cameraPos, look, up, left, screenWidth, screenHeight, fov);
        corners[4] = PingRenderUtils.projectToScreen(new Vec3(x0, y1, z0), cameraPos, look, up, left, screenWidth, screenHeight, fov);
        corners[5] = PingRenderUtils.projectToScreen(new Vec3(x1, y1, z0), cameraPos, look, up, left, screenWidth, screenHeight, fov);
        corners[6] = PingRenderUtils.projectToScreen(new Vec3(x0, y1, z1), cameraPos, look, up, left, screenWidth, screenHeight, fov);
        corners[7] = PingRenderUtils.projectToScreen(new Vec3(x1, y1, z1), cameraPos, look, up, left, screenWidth, screenHeight, fov);

        // 12 edges of the box
        int[][] edges = {
                {0, 1}, {1, 3}, {3, 2}, {2, 0}, // bottom face
                {4, 5}, {5, 7}, {7, 6}, {6, 4}, // top face
                {0, 4}, {1, 5}, {2, 6}, {3, 7}  // vertical edges
        };

        int thickness = MetkiConfig.get().outlineThickness;

        for (int[] edge : edges) {
            Vec3 a = corners[edge[0]];
            Vec3 b = corners[edge[1]];
            // An edge is skipped entirely, not clipped, when either endpoint is null or has a
            // non-positive z.
            if (a == null || b == null) continue;
            if (a.z <= 0 || b.z <= 0) continue;

            PingRenderUtils.drawLine(graphics, (int) a.x, (int) a.y, (int) b.x, (int) b.y, thickness, color);
        }
    }
}
