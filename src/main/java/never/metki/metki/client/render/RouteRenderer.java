/*
 * Draws published routes on top of pings already projected for this frame, and advances the
 * player's progress along them. From the rendered list it keeps ROUTE pings whose description
 * starts with "route:", orders them by author and then waypoint number, and drops those more than
 * 650 away. Any point nearer than 3 blocks is marked done in RouteManager. When all of an author's
 * remaining points are done, the route is either reset for another lap (routeLoop) or deleted.
 * Without looping, each reached point is also deleted right away. It then draws numbers and
 * same-author lines, plus a closing line per author when looping.
 */
package never.metki.metki.client.render;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import never.metki.metki.MetkiConfig;
import never.metki.metki.PingType;
import never.metki.metki.client.ClientPingManager;
import never.metki.metki.client.PingRenderer;
import never.metki.metki.client.RouteManager;

public final class RouteRenderer {

    private RouteRenderer() {}

    public static void render(class_332 graphics, class_310 client, List<PingRenderer.RenderedPing> renderedList) {
        // Собираем только метки маршрута
   		List<PingRenderer.RenderedPing> routePings = new ArrayList<>();
   		for (PingRenderer.RenderedPing rp : renderedList) {
   			if (rp.ping.getType() == PingType.ROUTE && rp.ping.getDescription() != null
   					&& rp.ping.getDescription().startsWith("route:")) {
   				routePings.add(rp);
   			}
   		}
   		if (routePings.isEmpty()) return;

   		// Сортируем по номеру из поля description ("route:1/5", "route:2/5", ...)
   		routePings.sort((a, b) -> {
   			try {
   				int na = Integer.parseInt(a.ping.getDescription().replace("route:", "").split("/")[0]);
   				int nb = Integer.parseInt(b.ping.getDescription().replace("route:", "").split("/")[0]);
   				int byAuthor = a.ping.getAuthor().compareTo(b.ping.getAuthor());
   				return byAuthor != 0 ? byAuthor : Integer.compare(na, nb);
   			} catch (Exception e) { return 0; }
   		});

   		// Фильтруем слишком далёкие
   		routePings.removeIf(rp -> rp.distance > 650);
   		if (routePings.isEmpty()) return;

   		class_243 playerPos = client.field_1724.method_73189();
   		List<PingRenderer.RenderedPing> completed = new ArrayList<>();

   		// Если игрок подошёл ближе 3 блоков - точка засчитана как пройденная
   		for (PingRenderer.RenderedPing rp : routePings) {
   			// Points behind the camera are never marked as reached, even if the player stands on
   			// them.
   			if (rp.isBehind) continue;
   			class_243 pingPos = new class_243(rp.ping.getX(), rp.ping.getY(), rp.ping.getZ());
   			if (playerPos.method_1022(pingPos) < 3.0) {
   				RouteManager.markWaypointCompleted(rp.ping.getId());
   				completed.add(rp);
   			}
   		}

   		boolean routeLoop = MetkiConfig.get().routeLoop;

   		// Собираем всех авторов маршрутов, отдельно для каждого
   		HashSet<String> routeAuthors = new HashSet<>();
   		for (PingRenderer.RenderedPing rp : routePings) {
   			routeAuthors.add(rp.ping.getAuthor());
   		}

   		// Проверяем каждый маршрут отдельно - если все его точки пройдены, сбрасываем или удаляем маршрут
   		for (String author : routeAuthors) {
   			int total = 0;
   			int done = 0;
   			for (PingRenderer.RenderedPing rp : routePings) {
   				if (rp.ping.getAuthor().equals(author)) {
   					total++;
   					if (RouteManager.isWaypointCompleted(rp.ping.getId())) done++;
   				}
   			}
   			if (total > 0 && done >= total) {
   				if (routeLoop) {
   					// Сбрасываем пройденные точки чтобы маршрут начался заново
   					for (PingRenderer.RenderedPing rp : new ArrayList<>(routePings)) {
   						if (rp.ping.getAuthor().equals(author)) {
   							RouteManager.unmarkWaypointCompleted(rp.ping.getId());
   						}
   					}
   				} else {
   					// Удаляем маршрут полностью - он выполнен
   					for (PingRenderer.RenderedPing rp : new ArrayList<>(routePings)) {
   						if (rp.ping.getAuthor().equals(author)) {
   							// Removed from the ping manager and from both lists, so the caller's
   							// list no longer draws these points either.
   							ClientPingManager.removePing(rp.ping.getId());
   							routePings.remove(rp);
   							renderedList.remove(rp);
   						}
   					}
   				}
   			}
   		}

   		// Удаляем пройденные точки из рендера сразу
   		if (!routeLoop) {
   			for (PingRenderer.RenderedPing rp : completed) {
   				routePings.remove(rp);
   				ClientPingManager.removePing(rp.ping.getId());
   				renderedList.remove(rp);
   			}
   		}

   		if (routePings.isEmpty()) return;

   		// Рендерим номера над  точками порядковыми номерами
   		class_327 font = client.field_1772;
   		for (int i = 0; i < routePings.size(); i++) {
   			PingRenderer.RenderedPing rp = routePings.get(i);
   			if (rp.isBehind) continue;

   			// The label comes from the description, not the list position, so it keeps the
   			// published number after earlier points disappear.
   			String num = rp.ping.getDescription().replace("route:", "").split("/")[0];
   			int numX = rp.x - font.method_1727(num) / 2;
   			int numY = rp.y - 12;
   			// Тень вручную: тёмная копия со смещением
   			graphics.method_51433(font, num, numX + 1, numY + 1, 0x88000000, true);
   			graphics.method_51433(font, num, numX, numY, 0xFF44FF88, true);
   		}

   		// Рисуем линии только между точками одного автора
   		for (int i = 0; i < routePings.size() - 1; i++) {
   			PingRenderer.RenderedPing a = routePings.get(i);
   			PingRenderer.RenderedPing b = routePings.get(i + 1);
   			if (a.isBehind || b.isBehind) continue;
   			if (!a.ping.getAuthor().equals(b.ping.getAuthor())) continue;
   			PingRenderUtils.drawLine(graphics, a.x, a.y, b.x, b.y, 0xAA44FF88);
   		}

   		// Если routeLoop включен - замыкаем маршрут последняя точка соединяется с первой
   		if (routeLoop) {
   			for (String author : routeAuthors) {
   				List<PingRenderer.RenderedPing> authorPings = new ArrayList<>();
   				for (PingRenderer.RenderedPing rp : routePings) {
   					if (rp.ping.getAuthor().equals(author)) authorPings.add(rp);
   				}
   				if (authorPings.size() > 1) {
   					PingRenderer.RenderedPing first = authorPings.get(0);
   					PingRenderer.RenderedPing last = authorPings.get(authorPings.size() - 1);
   					// The closing line joins the lowest and highest remaining numbers of each
   					// author, and only when both are in front of the camera.
   					if (!first.isBehind && !last.isBehind) {
   						PingRenderUtils.drawLine(graphics, first.x, first.y, last.x, last.y, 0xAA44FF88);
   					}
   				}
   			}
   		}
   	}
}
