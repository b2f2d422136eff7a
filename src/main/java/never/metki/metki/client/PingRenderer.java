/*
 * Projects the active pings into GUI-scaled screen space on each call to renderPings, lays out one
 * card per visible ping, and draws edge indicators, ground stems, sonar waves, block outlines,
 * hardcore echoes and the cards themselves. renderPings filters the pings, groups container-slot
 * pings by rounded position, marks smart-stack clusters, and builds a RenderedPing for each ping
 * in range. For each one it resolves card overlaps, advances the compact and occlusion
 * transitions, and computes the fades before drawing. The transition maps and the occlusion cache
 * are keyed by ping id, persist between calls and are pruned against the active ping set.
 * getPingAtScreenPos hit-tests lastRenderedPings, which renderPings replaces only when it runs to
 * the end.
 */
package never.metki.metki.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import never.metki.metki.Ping;
import never.metki.metki.PingType;
import never.metki.metki.client.render.BlockOutlineRenderer;
import never.metki.metki.client.render.CompassRenderer;
import never.metki.metki.client.render.EdgeIndicatorRenderer;
import never.metki.metki.client.render.HornPulseRenderer;
import never.metki.metki.client.render.PingAnimation;
import never.metki.metki.client.render.PingCardRenderer;
import never.metki.metki.client.render.PingConstants;
import never.metki.metki.client.render.PingRenderUtils;
import never.metki.metki.client.render.SonarRenderer;
import never.metki.metki.client.render.TagAlertRenderer;

public class PingRenderer {
	/**
	 * Finds a ping rendered near the given GUI-scaled screen position.
	 *
	 * The primary test is the rendered card rectangle. If no card matches,
	 * fall back to the rendered vertical ground line.
	 */
	public static Ping getPingAtScreenPos(int targetX, int targetY) {
		// Card pass: the card rectangle is padded by 6 px on each side, so a 40x20 card at
		// (100,50) matches x in 74..126 and y in 34..66. The first match in list order wins, and
		// container groups are listed before regular pings.
		for (RenderedPing rp : lastRenderedPings) {
			int halfW = rp.cardW / 2 + 6;
			int halfH = rp.cardH / 2 + 6;
			if (targetX >= rp.x - halfW && targetX <= rp.x + halfW && targetY >= rp.y - halfH
					&& targetY <= rp.y + halfH) {
				return rp.ping;
			}
		}

		// Stem pass: picks the nearest stem strictly closer than 18 px (324 squared). Entries with
		// no ground projection, or whose ground projection has non-positive z, are skipped; the
		// stem drawing uses the same test.
		RenderedPing closest = null;
		double closestDistanceSq = 18.0 * 18.0;
		for (RenderedPing rp : lastRenderedPings) {
			if (rp.groundCoords == null || rp.groundCoords.z <= 0.0) {
				continue;
			}
			// The stem is measured from at least 9 px below the card centre: cardH 30 gives y+15,
			// and cardH 10 gives y+9.
			int anchorY = rp.y + Math.max(9, rp.cardH / 2);
			double distanceSq = distanceToSegmentSquared(targetX, targetY, rp.x, anchorY,
					rp.groundCoords.x, rp.groundCoords.y);
			if (distanceSq < closestDistanceSq) {
				closestDistanceSq = distanceSq;
				closest = rp;
			}
		}
		return closest == null ? null : closest.ping;
	}

	/**
	 * Squared distance from point p to segment a-b, found by clamping the projection parameter t
	 * to 0..1. For a=(0,0), b=(10,0): p=(5,3) gives t=0.5 and 9, while p=(15,0) clamps t to 1 and
	 * gives 25. A near-zero-length segment is treated as the point a.
	 */
	private static double distanceToSegmentSquared(double px, double py, double ax, double ay, double bx, double by) {
		double dx = bx - ax;
		double dy = by - ay;
		double lengthSq = dx * dx + dy * dy;
		if (lengthSq <= 0.0001) {
			double pointDx = px - ax;
			double pointDy = py - ay;
			return pointDx * pointDx + pointDy * pointDy;
		}
		double t = ((px - ax) * dx + (py - ay) * dy) / lengthSq;
		t = Math.max(0.0, Math.min(1.0, t));
		double closestX = ax + t * dx;
		double closestY = ay + t * dy;
		double pointDx = px - closestX;
		double pointDy = py - closestY;
		return pointDx * pointDx + pointDy * pointDy;
	}

	/**
	 * Forwards unchanged; the banner is drawn by TagAlertRenderer.render as the last step of
	 * renderPings.
	 */
	public static void setTagAlert(String sender, PingType type) {
		TagAlertRenderer.setTagAlert(sender, type);
	}

	// ── Music Notes API (delegated to PingRenderUtils) ──
	public static void onJukeboxPlay(BlockPos pos, JukeboxSong song, long gameTime) {
		PingRenderUtils.onJukeboxPlay(pos, song, gameTime);
	}

	public static void onJukeboxStop(BlockPos pos) {
		PingRenderUtils.onJukeboxStop(pos);
	}

	// ── Signal pulses ──
	public static void onHornPlay(double x, double y, double z) {
		HornPulseRenderer.onHornPlay(x, y, z);
	}

	public static void onLocalPlayerHorn() {
		HornPulseRenderer.onLocalPlayerHorn();
	}

	public static void onBellPlay(double x, double y, double z) {
		HornPulseRenderer.onBellPlay(x, y, z);
	}

	// ── Render structures ──
	private static final class CompactTransition {
		private float progress;
		private long updatedAt;

		private CompactTransition(float progress, long updatedAt) {
			this.progress = progress;
			this.updatedAt = updatedAt;
		}
	}

	/**
	 * Progress starts at the float default of 0, so a newly seen ping is unfaded and eases into
	 * occlusion.
	 */
	private static final class OcclusionTransition {
		private float progress;
		private long updatedAt;

		private OcclusionTransition(long updatedAt) {
			this.updatedAt = updatedAt;
		}
	}

	/**
	 * Time for a full 0 to 1 compact transition; each call advances by elapsed divided by this
	 * value.
	 */
	private static final long ADAPTIVE_COMPACT_TRANSITION_MS = 180L;
	/**
	 * Time for a full 0 to 1 occlusion fade.
	 */
	private static final long OCCLUSION_TRANSITION_MS = 260L;
	/**
	 * Both maps are keyed by ping id and pruned at the start of renderPings to the ids still
	 * active.
	 */
	private static final Map<java.util.UUID, CompactTransition> compactTransitions = new HashMap<>();
	private static final Map<java.util.UUID, OcclusionTransition> occlusionTransitions = new HashMap<>();

	/**
	 * Layout result for one ping in one call. x and y are the card position after collision
	 * shifting, and hit testing treats them as the card centre. cardW and cardH are in scaled GUI
	 * pixels.
	 */
	public static class RenderedPing {
		public Ping ping;
		public int x;
		public int y;
		public Vec3 groundCoords; // projected ground point below the pin
		public double distance;
		public long time;
		public List<Ping> containerPings = null;
		public boolean forceCompact = false;
		public boolean compactPresentation = false;
		public float compactTransition = 0f;
		public int cardW;
		public int cardH;
		public boolean isBehind = false;
		public float fadeFactor = 1.0f;
		public float occlusionProgress = 0f;
	}

	// ── Occlusion cache ──
	// Caches the result of the expensive clip() call per ping so we only re-check
	// every N ms instead of every frame.
	private static final Map<java.util.UUID, long[]> occlusionCache = new HashMap<>();
	private static final long OCCLUSION_CACHE_TTL_MS = 120; // ~8 checks/second
	/**
	 * Replaced wholesale at the end of renderPings and not modified in place, so
	 * getPingAtScreenPos reads the layout of the last completed call, including cards that were
	 * skipped as offscreen.
	 */
	private static List<RenderedPing> lastRenderedPings = new ArrayList<>();

	/**
	 * Returns early when there is no level, player or camera, or when pings are hidden;
	 * lastRenderedPings then keeps its previous contents.
	 */
	public static void renderPings(GuiGraphicsExtractor context, float tickDelta) {
		Minecraft client = Minecraft.getInstance();
		if (client.level == null || client.player == null)
			return;
		if (!PingVisibilityState.arePingsVisible())
			return;

		Camera camera = client.gameRenderer.mainCamera();
		if (camera == null)
			return;

		Vec3 cameraPos = camera.position();
		org.joml.Vector3fc look = camera.forwardVector();
		org.joml.Vector3fc up = camera.upVector();
		org.joml.Vector3fc left = camera.leftVector();

		int screenWidth = client.getWindow().getGuiScaledWidth();
		int screenHeight = client.getWindow().getGuiScaledHeight();
		double fov = camera.getFov();

		Identifier currentDimension = client.level.dimension().identifier();
		// Wall-clock milliseconds shared by expiry checks, transitions, the occlusion cache and
		// every pulse animation in this call.
		long time = System.currentTimeMillis();
		List<RenderedPing> renderedList = new ArrayList<>();
		never.metki.metki.MetkiConfig config = never.metki.metki.MetkiConfig.get();
		// Scale against the configured FOV option rather than the current render FOV.
		double defaultFov = client.options.fov().get();

		// Drop cached state for pings that no longer exist
		List<Ping> rawPings = ClientPingManager.getActivePings();
		// Ids of all active pings, including other dimensions, so cached state survives while a
		// ping is merely filtered out below.
		java.util.Set<java.util.UUID> activePingIds = new java.util.HashSet<>();
		for (Ping ping : rawPings) {
			activePingIds.add(ping.getId());
		}
		compactTransitions.keySet().removeIf(id -> !activePingIds.contains(id));
		occlusionTransitions.keySet().removeIf(id -> !activePingIds.contains(id));
		occlusionCache.keySet().removeIf(id -> !activePingIds.contains(id));

		// Insertion order keeps container groups in order of first occurrence, which fixes the
		// order in which their cards claim screen space during collision resolution.
		Map<String, List<Ping>> containerGroups = new java.util.LinkedHashMap<>();
		List<Ping> regularPings = new ArrayList<>();

		for (Ping p : rawPings) {
			// A ping stays for 300 ms after its expiration time; pings from other dimensions are
			// dropped.
			if (time > p.getExpirationTime() + 300 || !p.getDimension().equals(currentDimension)) {
				continue;
			}

			// Filter: don't render a ping on yourself
			if (p.getEntityId() == client.player.getId()) {
				continue;
			}

			// Apply Sable projection
			BlockPos sableBlockPos = p.getSableBlockPos();
			// Overwrites the ping's stored position in place, so every later read in this call,
			// and hit testing, sees the projected position.
			if (sableBlockPos != null) {
				Vec3 worldPos = SableCompat.projectOutOfSubLevel(client.level, Vec3.atCenterOf(sableBlockPos));
				p.setPosition(worldPos.x, worldPos.y, worldPos.z);
			}

			// A container ping is a block ping (entity id -1) whose description yields a slot
			// index. Pings at the same rounded block share one card: (10.4, 64.0, -3.6) keys as
			// "10_64_-4".
			boolean isContainer = (p.getEntityId() == -1)
					&& PingRenderUtils.getSlotIndex(p.getDescription()) >= 0;

			if (isContainer) {
				String key = Math.round(p.getX()) + "_" + Math.round(p.getY()) + "_"
						+ Math.round(p.getZ());
				containerGroups.computeIfAbsent(key, k -> new ArrayList<>()).add(p);
			} else {
				regularPings.add(p);
			}
		}

		java.util.Set<Ping> stackedPings = new java.util.HashSet<>();
		// A ping with at least two others within the stack radius marks itself and those
		// neighbours as stacked. A, B and C all near A are stacked even if B and C are far apart,
		// while a lone pair is not stacked.
		if (config.smartStacking && !regularPings.isEmpty()) {
			for (int i = 0; i < regularPings.size(); i++) {
				Ping a = regularPings.get(i);
				List<Ping> nearby = new ArrayList<>();
				nearby.add(a);
				for (int j = 0; j < regularPings.size(); j++) {
					if (i == j)
						continue;
					Ping b = regularPings.get(j);
					double dx = a.getX() - b.getX();
					double dy = a.getY() - b.getY();
					double dz = a.getZ() - b.getZ();
					if (dx * dx + dy * dy + dz * dz <= PingConstants.SMART_STACK_RADIUS_SQ) {
						nearby.add(b);
					}
				}
				if (nearby.size() >= 3) {
					stackedPings.addAll(nearby);
				}
			}
		}

		// --- Signal pulse rings ---
		HornPulseRenderer.render(context, client, time, currentDimension, cameraPos, look, up, left, screenWidth,
				screenHeight, fov);

		// --- Process container groups ---
		for (List<Ping> group : containerGroups.values()) {
			// The first ping stands for the group: its position, size and transitions are used,
			// and the whole group is passed on for the card contents.
			if (group.isEmpty())
				continue;
			Ping ping = group.get(0);

			double pingX = ping.getX();
			// The card anchor sits 0.8 above the block ping's Y, and the stem ends at Y itself.
			double pingY = ping.getY() + 0.8;
			double pingZ = ping.getZ();
			double groundY = ping.getY();

			Vec3 pingPos = new Vec3(pingX, pingY, pingZ);
			double distance = cameraPos.distanceTo(pingPos);
			// Pings beyond the visibility range get no RenderedPing, so they are neither drawn,
			// passed to the compass nor hit-testable.
			if (distance > config.pingVisibilityRange)
				continue;

			Vec3 screenCoords = PingRenderUtils.projectToScreen(pingPos, cameraPos, look, up, left, screenWidth,
					screenHeight, fov);
			if (screenCoords == null)
				continue;

			// Casting to int truncates the projected coordinates to whole GUI pixels.
			int x = (int) screenCoords.x;
			int y = (int) screenCoords.y;

			Vec3 groundPos = new Vec3(ping.getX(), groundY, ping.getZ());
			Vec3 groundCoords = PingRenderUtils.projectToScreen(groundPos, cameraPos, look, up, left, screenWidth,
					screenHeight, fov);

			org.joml.Vector2i size = PingRenderUtils.getCardDimensions(client, ping, distance, group);
			// The base card size is multiplied by the distance scale and the settings scale, then
			// truncated.
			double scale = PingRenderUtils.computeDistanceScale(config, distance, fov, defaultFov)
					* PingCardRenderer.getSettingsSizeScale(config);
			int cardW = (int) (size.x * scale);
			int cardH = (int) (size.y * scale);

			// Moves only Y, upward above the first overlapping card already placed, then rescans
			// from the start until nothing overlaps. With rp.y=100 and both heights 20, minYDist
			// is 20 and targetY becomes 100-20-10-COLLISION_MIN_OFFSET. Cards placed earlier never
			// move.
			int targetY = y;
			boolean collision = true;
			while (collision) {
				collision = false;
				for (RenderedPing rp : renderedList) {
					int minXDist = (rp.cardW + cardW) / 2;
					int minYDist = (rp.cardH + cardH) / 2;
					if (Math.abs(rp.x - x) < minXDist && Math.abs(rp.y - targetY) < minYDist) {
						targetY = rp.y - minYDist - (cardH / 2) - PingConstants.COLLISION_MIN_OFFSET;
						collision = true;
						break;
					}
				}
			}

			RenderedPing rp = new RenderedPing();
			rp.ping = ping;
			rp.x = x;
			rp.y = targetY;
			rp.groundCoords = groundCoords;
			rp.distance = distance;
			rp.time = time;
			rp.containerPings = group;
			rp.cardW = cardW;
			rp.cardH = cardH;
			// Container cards only use the adaptive distance rule; smart stacking applies to
			// regular pings.
			boolean adaptiveCompact = isAdaptiveCompactCandidate(config, distance);
			rp.forceCompact = adaptiveCompact;
			rp.compactTransition = updateCompactTransition(ping, adaptiveCompact, time);
			rp.compactPresentation = shouldUseCompactPresentation(config, rp.compactTransition);
			// With occlusionFade off, no ray cast is made and the occlusion transition eases back
			// to 0.
			boolean occluded = config.occlusionFade && isPingOccluded(client, ping, cameraPos, time);
			rp.occlusionProgress = updateOcclusionTransition(ping, occluded, time);
			// Container cards fade only for occlusion; the distance fade is applied to regular
			// pings only.
			rp.fadeFactor = occlusionFadeFactor(rp.occlusionProgress);
			renderedList.add(rp);
		}

		// --- Process regular individual pings ---
		for (Ping ping : regularPings) {
			double pingX = ping.getX();
			double pingY = ping.getY();
			double pingZ = ping.getZ();
			double groundY = ping.getY();

			// Entity pings follow the live entity. If the entity is not loaded, the stored
			// position is used as is, without the 0.8 lift block pings get.
			if (ping.getEntityId() != -1) {
				Entity entity = client.level.getEntity(ping.getEntityId());
				if (entity != null) {
					boolean isItemEntity = entity instanceof ItemEntity;
					double eyeH = entity.getEyeHeight(entity.getPose());
					double entityH = entity.getBoundingBox().getYsize();

					// Item entities get the card above their box; other entities just above eye level
					double cardOffsetY = isItemEntity ? Math.max(eyeH + 0.6, entityH + 0.5) : (eyeH + 0.3);
					pingY = entity.getY() + cardOffsetY;

					// Update position so click detection uses the exact same Y
					ping.setPosition(entity.getX(), pingY, entity.getZ());
					pingX = entity.getX();
					pingZ = entity.getZ();
					// Entities shorter than 0.8 take the stem end at eye height; taller ones take
					// the middle of their bounding box.
					if (entityH < 0.8) {
						groundY = entity.getY() + eyeH;
					} else {
						groundY = entity.getY() + entityH * 0.5;
					}
				}
			} else {
				pingY += 0.8;
			}

			Vec3 pingPos = new Vec3(pingX, pingY, pingZ);
			double distance = cameraPos.distanceTo(pingPos);
			if (distance > config.pingVisibilityRange)
				continue;

			Vec3 screenCoords = PingRenderUtils.projectToScreen(pingPos, cameraPos, look, up, left, screenWidth,
					screenHeight, fov);
			if (screenCoords == null)
				continue;

			int x = (int) screenCoords.x;
			int y = (int) screenCoords.y;

			Vec3 groundPos = new Vec3(ping.getX(), groundY, ping.getZ());
			Vec3 groundCoords = PingRenderUtils.projectToScreen(groundPos, cameraPos, look, up, left, screenWidth,
					screenHeight, fov);

			org.joml.Vector2i size = PingRenderUtils.getCardDimensions(client, ping, distance, null);
			double scale = PingRenderUtils.computeDistanceScale(config, distance, fov, defaultFov)
					* PingCardRenderer.getSettingsSizeScale(config);
			int cardW = (int) (size.x * scale);
			int cardH = (int) (size.y * scale);

			int targetY = y;
			boolean collision = true;
			while (collision) {
				collision = false;
				for (RenderedPing rp : renderedList) {
					int minXDist = (rp.cardW + cardW) / 2;
					int minYDist = (rp.cardH + cardH) / 2;
					if (Math.abs(rp.x - x) < minXDist && Math.abs(rp.y - targetY) < minYDist) {
						targetY = rp.y - minYDist - (cardH / 2) - PingConstants.COLLISION_MIN_OFFSET;
						collision = true;
						break;
					}
				}
			}

			RenderedPing rp = new RenderedPing();
			rp.ping = ping;
			rp.x = x;
			rp.y = targetY;
			rp.groundCoords = groundCoords;
			rp.distance = distance;
			rp.time = time;
			rp.containerPings = null;
			rp.cardW = cardW;
			rp.cardH = cardH;
			// Stacked pings snap to full compact without calling updateCompactTransition. Their
			// stored transition is not advanced meanwhile, so after unstacking the long elapsed
			// time makes the next step large.
			boolean stackedCompact = stackedPings.contains(ping);
			boolean adaptiveCompact = isAdaptiveCompactCandidate(config, distance);
			rp.forceCompact = stackedCompact || adaptiveCompact;
			rp.compactTransition = stackedCompact ? 1.0f : updateCompactTransition(ping, adaptiveCompact, time);
			rp.compactPresentation = shouldUseCompactPresentation(config, rp.compactTransition);
			// Distance fade: pings far from camera fade out smoothly
			float distFade = 1.0f;
			// Example: a ratio of 0.75 gives 1 - 0.25*1.3 = 0.675, and a ratio of 1.0 gives 0.35.
			// Pings past the range were already skipped, so the clamp matters only at the
			// boundary.
			if (config.fadeDistantPings && config.pingVisibilityRange > 0) {
				float ratio = (float) (distance / config.pingVisibilityRange);
				if (ratio > 0.5f) {
					// Start fading at 50% of the visibility range, down to 0.35 at 100%
					distFade = 1.0f - ((ratio - 0.5f) * 0.65f / 0.5f);
					distFade = Math.max(0.35f, distFade); // never fully invisible from distance alone
				}
			}
			// Occlusion fade: fades the card when behind walls
			boolean occluded = config.occlusionFade && isPingOccluded(client, ping, cameraPos, time);
			rp.occlusionProgress = updateOcclusionTransition(ping, occluded, time);
			float occFade = occlusionFadeFactor(rp.occlusionProgress);
			// The fades multiply: a distance fade of 0.675 and full occlusion (0.48) give 0.324.
			rp.fadeFactor = distFade * occFade;
			renderedList.add(rp);
		}

		// --- COMPASS BAR ---
		if (config.compassBar) {
			// The compass sees every ping in range, including those that are behind the camera or
			// fully offscreen, before any card is drawn.
			CompassRenderer.render(context, client, camera, screenWidth, renderedList);
		}

		// --- Render all pings (cards, lines, circles, sonar) ---
		for (RenderedPing rp : renderedList) {
			Ping ping = rp.ping;
			int x = rp.x;
			int y = rp.y;
			double distance = rp.distance;

			// Re-project the original pin anchor to determine if it's offscreen
			double pinAnchorY = (ping.getEntityId() != -1) ? ping.getY() + 0.4 : ping.getY() + 1.2;
			Vec3 ppos = new Vec3(ping.getX(), pinAnchorY, ping.getZ());

			// isBehind is tracked using the original ping position rather than the
			// rendered card position
			Vec3 origCoords = PingRenderUtils.projectToScreen(ppos, cameraPos, look, up, left, screenWidth,
					screenHeight, fov);
			boolean isBehind = origCoords == null || origCoords.z <= 0;

			// The anchor counts as offscreen within 10 px of any edge. origCoords is null only
			// when isBehind is true, so the short-circuit keeps the .x reads from running on null.
			boolean anchorOffscreen = isBehind || origCoords.x < 10 || origCoords.x > screenWidth - 10
					|| origCoords.y < 10 || origCoords.y > screenHeight - 10;
			// Sonar edge indicators take precedence over arrows. With no projection, the card
			// position stands in for the anchor.
			if (anchorOffscreen && config.edgeDisplayEnabled) {
				if (config.sonarOnEdges) {
					EdgeIndicatorRenderer.drawOffscreenSonar(
							context,
							client,
							origCoords != null ? (int) origCoords.x : x,
							origCoords != null ? (int) origCoords.y : y,
							screenWidth,
							screenHeight,
							ping,
							distance,
							time);
				} else if (config.showPeripheralArrows) {
					EdgeIndicatorRenderer.drawOffscreenArrow(
							context,
							client,
							origCoords != null ? (int) origCoords.x : x,
							origCoords != null ? (int) origCoords.y : y,
							screenWidth,
							screenHeight,
							ping.getType(),
							distance);
				}
			}
			// If the card itself is fully off-screen, skip all drawing.
			// Effective Card Width for boundary check
			int effCardW = Math.max(18, rp.cardW / 2 + 10);
			// The half-extents have minimums and a 36 px vertical margin: cardW 40 and cardH 20
			// give 30 and 46. A card is drawn while any part of that box overlaps the screen.
			int effCardH = Math.max(24, rp.cardH / 2 + 36);
			boolean cardFullyOffscreen = isBehind
					|| (rp.x + effCardW < 0) || (rp.x - effCardW > screenWidth)
					|| (rp.y + effCardH < 0) || (rp.y - effCardH > screenHeight);
			// Skipped cards stay in renderedList and so remain hit-testable.
			if (cardFullyOffscreen)
				continue;

		// --- Hardcore Tactical Echo ---
		// Instead of a binary fog, we show a sonar-style echo if occluded
		if (client.level.getLevelData().isHardcore() || never.metki.metki.MetkiConfig.get().hardcoreMode) {
			BlockPos pingBlockPos = BlockPos.containing(ping.getX(), ping.getY(), ping.getZ());
			Entity pingEntity = ping.getEntityId() == -1 ? null : client.level.getEntity(ping.getEntityId());
			Vec3 pingVisualPos = pingEntity != null && !pingEntity.isRemoved()
					? pingEntity.getBoundingBox().getCenter()
					: new Vec3(ping.getX(), ping.getY() + 0.5, ping.getZ());

			BlockHitResult losHit = client.level.clip(new ClipContext(
					cameraPos, pingVisualPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, client.player));

			boolean occluded = false;
			if (losHit != null && losHit.getType() != HitResult.Type.MISS) {
				BlockPos hitPos = losHit.getBlockPos();
				// Block pings ignore hits on their own block and the one above it; entity pings
				// have no such exemption here.
				if (!((ping.getEntityId() == -1)
						&& (hitPos.equals(pingBlockPos) || hitPos.equals(pingBlockPos.above())))) {
						BlockState hitState = client.level.getBlockState(hitPos);
						String hitPath = BuiltInRegistries.BLOCK.getKey(hitState.getBlock()).getPath();
					// A block counts as see-through when its registry path contains "glass" or
					// "barrier", or equals "light" or "structure_void"; panes match through the
					// "glass" substring.
					boolean isTransparent = hitPath.contains("glass") || hitPath.contains("barrier")
							|| hitPath.equals("light")
							|| hitPath.equals("structure_void");

					if (!isTransparent) {
						double hitDist = cameraPos.distanceToSqr(losHit.getLocation());
						double pingDist = cameraPos.distanceToSqr(pingVisualPos);
						// Compares squared distances, so the margin is 1 squared block: a ping at
						// 10 blocks (100) is hidden by a hit closer than about 9.95 blocks.
						if (hitDist < pingDist - 1.0)
							occluded = true;
					}
				}
			}

				// The echo repeats every 2 s from creation. At an age of 500 ms the pulse is 0.25,
				// so the ring radius is 9 and its alpha 90. The radius ranges 4..23 as the alpha
				// falls from 120 to 0, and the dot's alpha falls from 100 to about 50. The card,
				// stem, sonar and outline are skipped, but the edge indicators above were already
				// drawn.
				if (occluded) {
					int color = PingRenderUtils.getPingColor(ping);
					// Pulsing sonar echo
					long age = time - ping.getCreationTime();
					double pulse = (age % 2000) / 2000.0; // 2 second pulse
					int echoR = (int) (pulse * 20) + 4;
					int echoAlpha = (int) ((1.0 - pulse) * 120);
					int echoColor = (color & 0x00FFFFFF) | (echoAlpha << 24);

					// Expanding echo ring
					SonarRenderer.drawHardcoreEcho(context, x, y, echoR, 2, echoColor);
					// Faint fixed-size dot at the card position
					int dotAlpha = (int) ((1.0 - (pulse * 0.5)) * 100);
					int dotColor = (color & 0x00FFFFFF) | (dotAlpha << 24);
					SonarRenderer.drawHardcoreEcho(context, x, y, 3, 2, dotColor);

					continue; // Skip drawing the rest of the ping (card, sonar, etc.) to keep it hidden
				}
			}

			// --- Ground stem: colored line from card tip + pulsing ground circle ---
			// (disabled in compact presentation)
			if (!rp.compactPresentation && config.showGroundStem && rp.groundCoords != null && rp.groundCoords.z > 0) {
				int color = PingRenderUtils.getPingColor(ping);
				// Semi-transparent colored line
				int lineColor = (color & 0x00FFFFFF) | 0x33000000;
				int cardBottomY = y + PingCardRenderer.getFullCardBottomOffset(config, distance, client, time, ping, rp.containerPings);
				PingRenderUtils.drawLine(context, x, cardBottomY, (int) rp.groundCoords.x, (int) rp.groundCoords.y,
						lineColor);
				// Pulsing ground circle
				double pulseProgress = (time % 1000) / 1000.0;
				int radius = (int) (pulseProgress * 8);
				int alpha = (int) ((1.0 - pulseProgress) * 90);
				int pulseColor = (color & 0x00FFFFFF) | (alpha << 24);
				SonarRenderer.drawCircleBorder(context, (int) rp.groundCoords.x, (int) rp.groundCoords.y, radius, 1,
						pulseColor);
			}

			// --- Sonar waves ---
			if (!rp.compactPresentation && config.sonarWaves) {
				// Age is measured from the pulse start time, so the waves play once per pulse
				// start and do not loop.
				long age = time - ping.getPulseStartTime();
				// DANGER adds two waves and ALERT one, capped at 6.
				int waveCount = config.sonarWaveCount;
				if (ping.getType() == PingType.DANGER) {
					waveCount += 2;
				} else if (ping.getType() == PingType.ALERT) {
					waveCount += 1;
				}
				waveCount = Math.min(6, waveCount);
				// Speed scales wave duration/delay: higher speed = tighter waves
				int waveDuration = (int) (800.0f / config.sonarWaveSpeed);
				int waveDelay = (int) (200.0f / config.sonarWaveSpeed);
				// Compute distance scale once per ping — same multiplier for all sonar rings.
				double sonarScale = PingRenderUtils.computeDistanceScale(config, distance, fov, defaultFov);
				// Fade multiplier for sonar alpha
				float sonarAlphaMultiplier = PingAnimation.fadeMultiplier(time, ping.getExpirationTime(), PingConstants.FADE_DURATION_MS);
				for (int w = 0; w < waveCount; w++) {
					long waveAge = age - (w * waveDelay);
					// Wave w shows only from w*delay until w*delay+duration. With a delay of 200
					// and a duration of 800, wave 2 is visible from 400 to 1200 ms. At a progress
					// of 0.5 its alpha is 100 times the fade multiplier.
					if (waveAge < waveDuration && waveAge >= 0) {
						double progress = (double) waveAge / waveDuration;
						// Scale the ring max-size by the dynamic sonarScale
						int sonarRadius = (int) ((12 + (int) (progress * config.sonarMaxSize)) * sonarScale);
						int alpha = (int) ((1.0 - progress) * 200 * sonarAlphaMultiplier);
						int color = PingRenderUtils.getPingColor(ping);
						int sonarColor = (color & 0x00FFFFFF) | (alpha << 24);

						// Lift the rings along with the expiry animation.
						float fadeOffset = (float) (-PingAnimation.easeOutCubic(time, ping.getExpirationTime(), PingConstants.FADE_DURATION_MS)
								* 25.0);
						SonarRenderer.drawSonar(context, x, y + (int) fadeOffset, sonarRadius, config.sonarThickness,
								sonarColor, progress);
					}
				}
			}

			// --- Block outline (block pings only) ---
			if (!rp.compactPresentation && config.blockOutline && ping.getEntityId() == -1) {
				float outlineAlphaMultiplier = PingAnimation.fadeMultiplier(time, ping.getExpirationTime(), PingConstants.FADE_DURATION_MS);
				int raw = PingRenderUtils.getPingColor(ping);
				// Each channel is averaged with 255, so red 0xFF0000 becomes (255,127,127).
				int pr = ((raw >> 16) & 0xFF) + 255; pr /= 2;
				int pg = ((raw >> 8) & 0xFF) + 255; pg /= 2;
				int pb = (raw & 0xFF) + 255; pb /= 2;
				int alpha = (int) (config.outlineOpacity * 255 * outlineAlphaMultiplier);
				int pastelColor = (alpha << 24) | (pr << 16) | (pg << 8) | pb;

				// The outline uses the stored block position without the 0.8 card lift.
				BlockPos pos = BlockPos.containing(ping.getX(), ping.getY(), ping.getZ());
				BlockOutlineRenderer.drawBlockOutline(context, client.level, pos, cameraPos, look, up, left, screenWidth,
						screenHeight, fov, pastelColor);
			}

			// --- Main card pin ---
			PingCardRenderer.drawPingMarker(context, client, x, y, ping, distance, time, rp.containerPings,
					rp.forceCompact, rp.compactTransition, rp.occlusionProgress, rp.fadeFactor, never.metki.metki.MetkiConfig.get());
		}

		// Published only here, after the full layout and drawing pass.
		lastRenderedPings = renderedList;

		// ── Tag Alert banner — rendered last so it always appears on top ──
		TagAlertRenderer.render(context, client, screenWidth, screenHeight, time);
	}

	/**
	 * The first sight snaps to the target. Later calls move linearly by elapsed/180 ms, clamped to
	 * 0..1. Example: at 0.2, targeting compact after 45 ms, the step is 0.25 and progress becomes
	 * 0.45, still below the 0.5 switch. A clock step backwards clamps elapsed to 0.
	 */
	private static float updateCompactTransition(Ping ping, boolean targetCompact, long now) {
		CompactTransition transition = compactTransitions.get(ping.getId());
		if (transition == null) {
			transition = new CompactTransition(targetCompact ? 1.0f : 0.0f, now);
			compactTransitions.put(ping.getId(), transition);
			return transition.progress;
		}

		long elapsed = Math.max(0L, now - transition.updatedAt);
		float step = Math.min(1.0f, elapsed / (float) ADAPTIVE_COMPACT_TRANSITION_MS);
		transition.progress = targetCompact
				? Math.min(1.0f, transition.progress + step)
				: Math.max(0.0f, transition.progress - step);
		transition.updatedAt = now;
		return transition.progress;
	}

	private static float updateOcclusionTransition(Ping ping, boolean targetOccluded, long now) {
		// A new entry takes updatedAt=now, so its first step is 0. An occluded ping reaches 0.5
		// after 130 ms and 1 after 260 ms.
		OcclusionTransition transition = occlusionTransitions.computeIfAbsent(
				ping.getId(),
				ignored -> new OcclusionTransition(now));
		long elapsed = Math.max(0L, now - transition.updatedAt);
		float step = Math.min(1.0f, elapsed / (float) OCCLUSION_TRANSITION_MS);
		transition.progress = targetOccluded
				? Math.min(1.0f, transition.progress + step)
				: Math.max(0.0f, transition.progress - step);
		transition.updatedAt = now;
		return transition.progress;
	}

	private static float occlusionFadeFactor(float occlusionProgress) {
		// Full occlusion leaves 0.48 opacity, and a progress of 0.5 leaves 0.74.
		return 1.0f - (occlusionProgress * 0.52f);
	}

	private static boolean isAdaptiveCompactCandidate(never.metki.metki.MetkiConfig config, double distance) {
		// Applies only when the fixed compact mode is off and the adaptive setting is on. The
		// threshold has a floor of 12, so a configured 8 acts as 12.
		return !config.compactMode
				&& config.adaptiveCompactCards
				&& distance >= Math.max(12, config.adaptiveCompactDistance);
	}

	private static boolean shouldUseCompactPresentation(never.metki.metki.MetkiConfig config, float compactTransition) {
		// Compact mode forces compact form. Otherwise the card switches form halfway through the
		// transition, while the raw progress is still passed to the card drawer.
		return config.compactMode || compactTransition >= 0.5f;
	}

	/**
	 * A result is reused for 120 ms per ping id even if the camera moves in between. A missing
	 * entity returns false without caching.
	 */
	private static boolean isPingOccluded(Minecraft client, Ping ping, Vec3 cameraPos, long now) {
		// Check cache first — avoids a ray-trace every single frame
		long[] cached = occlusionCache.get(ping.getId());
		if (cached != null && (now - cached[0]) < OCCLUSION_CACHE_TTL_MS) {
			return cached[1] == 1;
		}

		// Compute the actual 3D visual anchor for entity pings to have accurate
		// occlusion
		Vec3 pingVisualPos;
		if (ping.getEntityId() != -1) {
			Entity entity = client.level.getEntity(ping.getEntityId());
			if (entity == null)
				return false;
			// This matches the card height used for non-item entities, eye height plus 0.3.
			double anchorY = entity.getY() + entity.getEyeHeight(entity.getPose()) + 0.3;
			pingVisualPos = new Vec3(entity.getX(), anchorY, entity.getZ());
		} else {
			pingVisualPos = new Vec3(ping.getX(), ping.getY() + 1.2, ping.getZ());
		}

		BlockPos pingBlockPos = BlockPos.containing(pingVisualPos);
		BlockHitResult hit = client.level.clip(new ClipContext(
				cameraPos, pingVisualPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, client.player));

		boolean occluded = false;
		if (hit != null && hit.getType() != HitResult.Type.MISS) {
			BlockPos hitPos = hit.getBlockPos();
			// Only occlude if hit block is NOT the pinged block
			if (!hitPos.equals(pingBlockPos) && !hitPos.equals(pingBlockPos.above())) {
				BlockState hitState = client.level.getBlockState(hitPos);
				String hitBlockName = BuiltInRegistries.BLOCK.getKey(hitState.getBlock()).getPath();
				boolean transparent = hitBlockName.contains("glass") || hitBlockName.contains("barrier")
						|| hitBlockName.equals("light") || hitBlockName.equals("structure_void");
				if (!transparent) {
					double hitDistance = cameraPos.distanceToSqr(hit.getLocation());
					double pingDistance = cameraPos.distanceToSqr(pingVisualPos);
					// As in the hardcore check, the 1.0 margin applies to squared distances.
					occluded = hitDistance < pingDistance - 1.0;
				}
			}
		}

		// Store in cache
		occlusionCache.put(ping.getId(), new long[]{now, occluded ? 1L : 0L});
		return occluded;
	}

}
