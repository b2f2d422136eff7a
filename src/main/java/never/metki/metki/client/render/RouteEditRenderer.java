/*
 * While a route is being edited, projects each waypoint onto the screen from the camera position,
 * its look, up and left vectors, and the field of view. It then draws a line between each pair of
 * consecutive waypoints that are both on screen, and a small diamond with a 1-based number at
 * every visible waypoint. Waypoints are read straight from RouteManager's live editing list.
 */
package never.metki.metki.client.render;

import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import never.metki.metki.client.RouteManager;

import org.joml.Vector3f;

public final class RouteEditRenderer {

    private RouteEditRenderer() {}

   	public static void render(class_332 graphics, class_310 client, class_243 cameraPos,
                      Vector3f look, Vector3f up, Vector3f left,
                      int screenWidth, int screenHeight, double fov) {
   		if (!RouteManager.isEditing()) return;

   		List<class_243> waypoints = RouteManager.getEditingWaypoints();

   		// Вычисляем экранные позиции для каждой метки сразу, без лишних объектов
   		int[]     screenXs = new int[waypoints.size()];
   		int[]     screenYs = new int[waypoints.size()];
   		boolean[] visible  = new boolean[waypoints.size()];

   		for (int i = 0; i < waypoints.size(); i++) {
   			class_243 wp   = waypoints.get(i);
   			class_243 toWp = wp.method_1020(cameraPos);
   			double dot   = toWp.field_1352 * look.x + toWp.field_1351 * look.y + toWp.field_1350 * look.z;

   			// dot is the distance along the view direction; points behind the camera or nearer
   			// than 0.1 are hidden, which also keeps the division below away from zero and
   			// negatives.
   			if (dot <= 0.1) {
   				visible[i] = false;
   				continue;
   			}

   			// Проецируем на плоскость экрана через горизонтальный и вертикальный угол
   			double rightDot = -(toWp.field_1352 * left.x + toWp.field_1351 * left.y + toWp.field_1350 * left.z);
   			double upDot    =  (toWp.field_1352 * up.x   + toWp.field_1351 * up.y   + toWp.field_1350 * up.z);

   			double halfFovRad = Math.toRadians(fov / 2.0);
   			double aspect     = (double) screenWidth / screenHeight;

   			// Perspective divide into 0..1 screen fractions. With fov 70 (tan 35° ≈ 0.700), aspect
   			// 16/9 and a point 10 ahead and 3 to the right: 3 / (10 × 0.700 × 1.778) ≈ 0.241, so
   			// sx ≈ 0.5 + 0.12 = 0.62.
   			double sx = 0.5 + 0.5 * (rightDot / (dot * Math.tan(halfFovRad) * aspect));
   			double sy = 0.5 - 0.5 * (upDot    / (dot * Math.tan(halfFovRad)));

   			screenXs[i] = (int) (sx * screenWidth);
   			screenYs[i] = (int) (sy * screenHeight);
   			// A point in front of the camera but outside the 0..1 range counts as not visible, so
   			// its lines and marker are skipped.
   			visible[i]  = sx >= 0 && sx <= 1 && sy >= 0 && sy <= 1;
   		}

   		// Рисуем соединяющие линии между видимыми точками
   		for (int i = 0; i < waypoints.size() - 1; i++) {
   			// Lines only join neighbours in list order; one off-screen point breaks the chain on
   			// both of its sides.
   			if (visible[i] && visible[i + 1]) {
   				PingRenderUtils.drawLine(graphics, screenXs[i], screenYs[i], screenXs[i + 1], screenYs[i + 1], 0xAA44FF88);
   			}
   		}

   		class_327 font = client.field_1772;
   		for (int i = 0; i < waypoints.size(); i++) {
   			if (!visible[i]) continue;
   			int wx = screenXs[i];
   			int wy = screenYs[i];

   			// Рисуем маленький ромб
   			graphics.method_25294(wx-1, wy-4, wx+1, wy-2, 0xFF44FF88);
   			graphics.method_25294(wx-2, wy-3, wx+2, wy-1, 0xFF44FF88);
   			graphics.method_25294(wx-3, wy-2, wx+3, wy+2, 0xFF44FF88);
   			graphics.method_25294(wx-2, wy+1, wx+2, wy+3, 0xFF44FF88);
   			graphics.method_25294(wx-1, wy+2, wx+1, wy+4, 0xFF44FF88);

   			// Номер метки над ромбом
   			String num = String.valueOf(i + 1);
   			// The number is centred horizontally using the text width and placed 12 pixels above
   			// the point.
   			graphics.method_51433(font, num, wx - font.method_1727(num) / 2, wy - 12, 0xFF44FF88, true);
   		}
   	}
}
