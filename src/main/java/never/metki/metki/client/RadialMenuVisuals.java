/*
 * Draws the ping selection menus as solid-color fills and textured blits: a four-sector wheel with
 * a cancel hub, a three-slice phrase submenu fanned out from one wheel sector, and a classic
 * layout of four square slots. The public entry points take animation progress values from the
 * caller, clamp them, and turn them into colors and alpha through a shared set of color helpers
 * (sectorColor, dimWheelColor, mixColor, multiplyAlpha, withAlpha). Circles, rings and wedges are
 * built row by row. Each row becomes one-pixel-high horizontal fill runs. No state is kept between
 * calls.
 */
package never.metki.metki.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import never.metki.metki.MetkiConfig;
import never.metki.metki.PingType;

/** Shared drawing for wheel and classic ping modes. */
public final class RadialMenuVisuals {
	/**
	 * Direction indices serve both as indexes into the caller's progress arrays and as
	 * hoveredSegment values: RIGHT pairs with LOOK, UP with ALERT, LEFT with DANGER and DOWN with
	 * SETTINGS.
	 */
	public static final int RIGHT = 0;
	public static final int UP = 1;
	public static final int LEFT = 2;
	public static final int DOWN = 3;

	/**
	 * Textures are blitted as 16x16 images stretched to whatever size drawIcon is asked for.
	 */
	private static final Identifier LOOK = icon("wheel_look.png");
	private static final Identifier ALERT = icon("wheel_alert.png");
	private static final Identifier DANGER = icon("wheel_danger.png");
	private static final Identifier SETTINGS = icon("wheel_settings.png");
	/**
	 * Scales the RGB channels of every wheel and phrase sector fill; a channel of 200 becomes 170.
	 */
	private static final float WHEEL_COLOR_BRIGHTNESS = 0.85f;
	/**
	 * Phrase labels whose combined submenu and panel opacity falls to this value or below are not
	 * drawn at all.
	 */
	private static final float TEXT_OPACITY_CUTOFF = 0.04f;

	private RadialMenuVisuals() {
	}

	public static void drawWheel(GuiGraphicsExtractor graphics, int cx, int cy, int outerRadius, float focusProgress,
			float[] selectionProgress, float cancelFade, MetkiConfig config) {
		drawWheel(graphics, cx, cy, outerRadius, focusProgress, selectionProgress, cancelFade, config, 1.0f);
	}

	/**
	 * Layers are drawn back to front: dark annulus, colored sectors, frames, hub disc, cancel
	 * mark, then icons. The sectors are inset 2 px from both rims so a dark band of the annulus
	 * shows around them.
	 */
	public static void drawWheel(GuiGraphicsExtractor graphics, int cx, int cy, int outerRadius, float focusProgress,
			float[] selectionProgress, float cancelFade, MetkiConfig config, float panelOpacity) {
		if (outerRadius < 8) {
			return;
		}

		float visibility = clamp01(panelOpacity);
		int innerRadius = hubRadius(outerRadius);
		// The raw cancelFade is still passed to mixColor below, which clamps it itself.
		float cancel = Math.max(0.0f, Math.min(1.0f, cancelFade));

		drawAnnulus(graphics, cx, cy, outerRadius, innerRadius, multiplyAlpha(0xFF181818, visibility));
		drawSectors(graphics, cx, cy, outerRadius - 2, innerRadius + 2, selectionProgress, cancel, config,
				visibility);

		drawCircleFrame(graphics, cx, cy, outerRadius, multiplyAlpha(0xFF000000, visibility),
				multiplyAlpha(0xFF707070, visibility));
		int cancelInner = mixColor(0xFF555555, 0xFF999999, cancelFade);
		int innerFill = mixColor(0xA6606060, 0xA6484848, cancelFade);
		drawCircleFrame(graphics, cx, cy, innerRadius, multiplyAlpha(0xFF000000, visibility),
				multiplyAlpha(cancelInner, visibility));
		drawDisc(graphics, cx, cy, innerRadius, multiplyAlpha(innerFill, visibility));
		drawRotatingCancelMark(graphics, cx, cy, cancelFade, visibility);

		// Icons sit at 59% of the outer radius; with outerRadius 80, distance is 47 and iconSize
		// is max(12, 25) = 25.
		int distance = Math.round(outerRadius * 0.59f);
		int iconSize = Math.max(12, Math.round(outerRadius * 0.31f));
		// With focus 1 and no cancel, a fully selected sector's icon gets dim 0 and keeps full
		// brightness, while the others get dim 1 (brightness 0.48).
		float iconDim = focusProgress * (1.0f - cancel);
		drawIcon(graphics, LOOK, cx + distance, cy, iconSize, iconDim * (1.0f - progressAt(selectionProgress, RIGHT)),
				visibility);
		drawIcon(graphics, ALERT, cx, cy - distance, iconSize, iconDim * (1.0f - progressAt(selectionProgress, UP)),
				visibility);
		drawIcon(graphics, DANGER, cx - distance, cy, iconSize,
				iconDim * (1.0f - progressAt(selectionProgress, LEFT)), visibility);
		drawIcon(graphics, SETTINGS, cx, cy + distance, iconSize,
				iconDim * (1.0f - progressAt(selectionProgress, DOWN)), visibility);
	}

	public static void drawWheelPhrases(GuiGraphicsExtractor graphics, int cx, int cy, int outerRadius,
			PingType type, int selectedPhrase, float submenuProgress, float phraseSlot, String[] phrases,
			int typeColor) {
		drawWheelPhrases(graphics, cx, cy, outerRadius, type, selectedPhrase, submenuProgress, phraseSlot, phrases,
				typeColor, 1.0f);
	}

	public static void drawWheelPhrases(GuiGraphicsExtractor graphics, int cx, int cy, int outerRadius,
			PingType type, int selectedPhrase, float submenuProgress, float phraseSlot, String[] phrases,
			int typeColor, float panelOpacity) {
		// Only indices 0 to 2 are drawn, so fewer than three phrases skips the submenu and any
		// extra phrases are ignored.
		if (outerRadius < 12 || phrases == null || phrases.length < 3) {
			return;
		}

		float progress = Math.max(0.0f, Math.min(1.0f, submenuProgress));
		float opacity = clamp01(panelOpacity);
		// Slices start 3 px outside the hub and stop 2 px inside the outer rim.
		int sectorInnerRadius = hubRadius(outerRadius) + 3;
		int sectorOuterRadius = outerRadius - 2;

		drawPhraseSectors(graphics, cx, cy, sectorInnerRadius, sectorOuterRadius, type, selectedPhrase,
				phraseSlot, progress, typeColor, opacity);

		double sectorCenter = phraseCenterAngle(type);
		double[] boundaries = phraseBounds(phraseSlot);
		// Each label goes at the angular midpoint of its slice; with slot 0 the bounds -45, -5,
		// 20, 45 give midpoints -25, 7.5 and 32.5 degrees from the sector center.
		for (int phrase = 0; phrase < 3; phrase++) {
			double angle = sectorCenter + (boundaries[phrase] + boundaries[phrase + 1]) * 0.5;
			// Only the middle ALERT phrase is tilted, by 25 degrees; every other label stays
			// level.
			drawAngledPhrase(graphics, cx, cy, sectorOuterRadius, angle, phrases[phrase],
					phrase == selectedPhrase, progress, type == PingType.ALERT && phrase == 1 ? 25.0f : 0.0f,
					typeColor, opacity);
		}
	}

	/**
	 * Classifies every pixel of the ring's bounding square by angle and radius. Consecutive pixels
	 * of equal color are merged into a single horizontal fill per run.
	 */
	private static void drawPhraseSectors(GuiGraphicsExtractor graphics, int cx, int cy, int innerRadius,
			int outerRadius, PingType type, int selectedPhrase, float phraseSlot, float submenuProgress,
			int typeColor, float panelOpacity) {
		int innerSq = innerRadius * innerRadius;
		int outerSq = outerRadius * outerRadius;
		int[] fillColors = new int[3];
		for (int phrase = 0; phrase < fillColors.length; phrase++) {
			// With no selected phrase every slice uses 0.58; otherwise the selected slice uses
			// 0.90 and the other two use 0.30.
			float selection = selectedPhrase < 0 ? 0.58f : (phrase == selectedPhrase ? 0.90f : 0.30f);
			int baseColor = dimWheelColor(sectorColor(typeColor, selection));
			fillColors[phrase] = withAlpha(baseColor, Math.round(248.0f * submenuProgress * panelOpacity));
		}
		int mainLineColor = withAlpha(0xFF181818, Math.round(255.0f * submenuProgress * panelOpacity));
		int subLineColor = withAlpha(0xFF242424, Math.round(255.0f * submenuProgress * panelOpacity));

		double sectorCenter = phraseCenterAngle(type);
		double[] boundaries = phraseBounds(phraseSlot);
		// Sine and cosine of the four boundary rays are computed once, so the per-pixel wall tests
		// reduce to dot products.
		double[] boundaryCos = new double[4];
		double[] boundarySin = new double[4];
		for (int boundary = 0; boundary < boundaryCos.length; boundary++) {
			double degrees = sectorCenter + boundaries[boundary];
			double radians = Math.toRadians(degrees);
			boundarySin[boundary] = Math.sin(radians);
			boundaryCos[boundary] = Math.cos(radians);
		}
		// Outer walls are at least 1.25 px thick and grow with size; an outer radius of 96 gives
		// 2.0.
		double wallThickness = Math.max(1.25, outerRadius / 48.0);
		int subLineGap = 3;

		for (int dy = -outerRadius; dy <= outerRadius; dy++) {
			int runStart = Integer.MIN_VALUE;
			int runColor = 0;
			// The extra column past outerRadius always has color 0, which forces the row's last
			// run to be flushed.
			for (int dx = -outerRadius; dx <= outerRadius + 1; dx++) {
				int color = 0;
				if (dx <= outerRadius) {
					int distanceSq = dx * dx + dy * dy;
					if (distanceSq >= innerSq && distanceSq <= outerSq) {
						int phrase = phraseIndex(type, dx, dy, phraseSlot);
						if (phrase >= 0) {
							color = fillColors[phrase];
							// Stepping by 3 visits only boundaries 0 and 3, the two outer edges of
							// the 90-degree wedge.
							for (int boundary = 0; boundary < boundaryCos.length; boundary += 3) {
								// along is the pixel's projection onto the boundary ray and
								// perpendicular its distance from the ray; a pixel is wall when it
								// lies within the radial span and the thickness.
								double along = dx * boundaryCos[boundary] + dy * boundarySin[boundary];
								double perpendicular = Math.abs(
										dx * boundarySin[boundary] - dy * boundaryCos[boundary]);
								if (along >= innerRadius && along <= outerRadius
										&& perpendicular <= wallThickness) {
									color = mainLineColor;
									break;
								}
							}
							// The inner dividers (boundaries 1 and 2) are thinner (0.75 px) and
							// inset by subLineGap at both ends, and they never replace an outer
							// wall pixel.
							if (color != mainLineColor) {
								for (int boundary = 1; boundary <= 2; boundary++) {
									double along = dx * boundaryCos[boundary] + dy * boundarySin[boundary];
									double perpendicular = Math.abs(
											dx * boundarySin[boundary] - dy * boundaryCos[boundary]);
									if (along >= innerRadius + subLineGap
											&& along <= outerRadius - subLineGap && perpendicular <= 0.75) {
										color = subLineColor;
										break;
									}
								}
							}
						}
					}
				}
				// A run ends at every color change. Runs of color 0 (outside the ring or slice)
				// are never filled.
				if (color != runColor) {
					if (runColor != 0) {
						graphics.fill(cx + runStart, cy + dy, cx + dx, cy + dy + 1, runColor);
					}
					runStart = dx;
					runColor = color;
				}
			}
		}
	}

	private static void drawAngledPhrase(GuiGraphicsExtractor graphics, int cx, int cy, int outerRadius,
			double angle, String phrase, boolean selected, float submenuProgress, float extraAngle,
			int typeColor, float panelOpacity) {
		float opacity = submenuProgress * panelOpacity;
		if (opacity <= TEXT_OPACITY_CUTOFF) {
			return;
		}

		Font font = Minecraft.getInstance().font;
		String label = phrase == null ? "" : phrase;
		int maxWidth = 76;
		// Longer labels are cut to fit with an ellipsis. The 76-unit limit is measured before the
		// 0.52 scale, so the on-screen width is about 40 px.
		if (font.width(label) > maxWidth) {
			label = font.plainSubstrByWidth(label, maxWidth - font.width("...")) + "...";
		}

		double radians = Math.toRadians(angle);
		// The label is anchored at 69% of the slice outer radius, along the given angle.
		float radius = outerRadius * 0.69f;
		float textX = cx + (float) Math.cos(radians) * radius;
		float textY = cy + (float) Math.sin(radians) * radius;
		float scale = 0.52f;
		// The type color is forced opaque and blended 22% toward white for the selected label.
		int activeColor = mixColor(typeColor | 0xFF000000, 0xFFFFFFFF, 0.22f);
		int color = withAlpha(selected ? activeColor : 0xFFE0E0E0,
				Math.round(255.0f * opacity));
		// Push and pop keep the translate, rotate and scale local to this label.
		graphics.pose().pushMatrix();
		graphics.pose().translate(textX, textY);
		graphics.pose().rotate((float) Math.toRadians(extraAngle));
		graphics.pose().scale(scale, scale);
		int textWidth = font.width(label);
		// Shifting x by half the scaled-space width centers the text on the anchor point.
		graphics.text(font, label, -textWidth / 2, -4, color, true);
		graphics.pose().popMatrix();
	}

	/**
	 * atan2 with screen y pointing down makes angles grow clockwise, so -90 is straight up.
	 * Example: ALERT, dx 0, dy -10 gives relative 0; with slot 0 that lies between -5 and 20, so
	 * phrase 1 is returned.
	 */
	private static int phraseIndex(PingType type, int dx, int dy, float phraseSlot) {
		double angle = Math.toDegrees(Math.atan2(dy, dx));
		double relative = angle - phraseCenterAngle(type);
		// Brings the relative angle into (-180, 180] so the ±45 wedge test also works across the
		// 180-degree seam used by DANGER.
		while (relative <= -180.0) {
			relative += 360.0;
		}
		while (relative > 180.0) {
			relative -= 360.0;
		}
		if (relative < -45.0 || relative > 45.0) {
			return -1;
		}
		double[] boundaries = phraseBounds(phraseSlot);
		if (relative < boundaries[1]) {
			return 0;
		}
		return relative < boundaries[2] ? 1 : 2;
	}

	/**
	 * The slice nearest the clamped slot is widened to 40 degrees and the other two get 25 each.
	 * Slot 0 gives 40/25/25, slot 1 gives 25/40/25 and slot 2 gives 25/25/40. Slot 0.5 puts the
	 * first boundary at -12.5.
	 */
	private static double[] phraseBounds(float phraseSlot) {
		float slot = Math.max(0.0f, Math.min(2.0f, phraseSlot));
		double firstEnd;
		double secondEnd;
		if (slot <= 1.0f) {
			firstEnd = lerp(-5.0, -20.0, slot);
			secondEnd = 20.0;
		} else {
			firstEnd = -20.0;
			secondEnd = lerp(20.0, 5.0, slot - 1.0f);
		}
		return new double[]{-45.0, firstEnd, secondEnd, 45.0};
	}

	private static double lerp(double start, double end, double progress) {
		return start + (end - start) * progress;
	}

	/**
	 * Types other than the three listed fall back to the LOOK direction.
	 */
	private static double phraseCenterAngle(PingType type) {
		return switch (type) {
			case LOOK -> 0.0;
			case ALERT -> -90.0;
			case DANGER -> 180.0;
			default -> 0.0;
		};
	}

	/**
	 * Replaces the alpha byte after clamping it to 0..255; an alpha of 300 becomes 255.
	 */
	private static int withAlpha(int argb, int alpha) {
		return Math.max(0, Math.min(255, alpha)) << 24 | argb & 0x00FFFFFF;
	}

	public static void drawClassicPreview(GuiGraphicsExtractor graphics, int cx, int cy, int hoveredSegment,
			float hoverProgress, float[] slotProgress, MetkiConfig config) {
		drawClassicPreview(graphics, cx, cy, hoveredSegment, hoverProgress, slotProgress, 52, 44, config);
	}

	/**
	 * Each slot is dimmed by hoverProgress unless its own slot progress cancels it. The SETTINGS
	 * slot passes white, so when selected its fill is sectorColor(white, 1), about 251 per
	 * channel.
	 */
	public static void drawClassicPreview(GuiGraphicsExtractor graphics, int cx, int cy, int hoveredSegment,
			float hoverProgress, float[] slotProgress, int spreadRadius, int slotSize, MetkiConfig config) {
		drawPreviewSlot(graphics, cx + spreadRadius, cy, slotSize, LOOK, hoveredSegment == RIGHT,
				hoverProgress * (1.0f - progressAt(slotProgress, RIGHT)), config.colorLook);
		drawPreviewSlot(graphics, cx, cy - spreadRadius, slotSize, ALERT, hoveredSegment == UP,
				hoverProgress * (1.0f - progressAt(slotProgress, UP)), config.colorAlert);
		drawPreviewSlot(graphics, cx - spreadRadius, cy, slotSize, DANGER, hoveredSegment == LEFT,
				hoverProgress * (1.0f - progressAt(slotProgress, LEFT)), config.colorDanger);
		drawPreviewSlot(graphics, cx, cy + spreadRadius, slotSize, SETTINGS, hoveredSegment == DOWN,
				hoverProgress * (1.0f - progressAt(slotProgress, DOWN)), 0xFFFFFFFF);
	}

	/**
	 * Each row is split into left and right bands (DANGER, LOOK) where |dx| is at least |dy| +
	 * gap, and top and bottom bands (ALERT, SETTINGS) where |dx| is at most |dy| - gap. This
	 * leaves dark diagonal separators between sectors. Every band is clipped around the hub.
	 */
	private static void drawSectors(GuiGraphicsExtractor graphics, int cx, int cy, int outerRadius,
			int innerRadius, float[] selectionProgress, float cancelFade, MetkiConfig config,
			float panelOpacity) {
		float neutral = 1.0f - cancelFade;
		float lookSelection = progressAt(selectionProgress, RIGHT) * neutral;
		float alertSelection = progressAt(selectionProgress, UP) * neutral;
		float dangerSelection = progressAt(selectionProgress, LEFT) * neutral;
		float settingsSelection = progressAt(selectionProgress, DOWN) * neutral;
		// With nothing selected every sector fills at 0.90. With one sector fully selected, that
		// sector stays at 0.90 and the other three drop to 0.
		float anySelection = Math.min(1.0f, lookSelection + alertSelection + dangerSelection
				+ settingsSelection);
		float baseFill = 0.90f;
		int lookColor = multiplyAlpha(dimWheelColor(sectorColor(config.colorLook,
				baseFill * (1.0f - anySelection + lookSelection))), panelOpacity);
		int alertColor = multiplyAlpha(dimWheelColor(sectorColor(config.colorAlert,
				baseFill * (1.0f - anySelection + alertSelection))), panelOpacity);
		int dangerColor = multiplyAlpha(dimWheelColor(sectorColor(config.colorDanger,
				baseFill * (1.0f - anySelection + dangerSelection))), panelOpacity);
		int settingsColor = multiplyAlpha(dimWheelColor(sectorColor(0xFFB0B0B0,
				baseFill * (1.0f - anySelection + settingsSelection))), panelOpacity);
		// The gap scales with size; a radius of 78 gives 2 px.
		int separatorGap = Math.max(1, outerRadius / 36);

		for (int dy = -outerRadius + 1; dy < outerRadius; dy++) {
			// Half-width of the circle on this row, capped at radius - 1 so the fill stays inside
			// the radius.
			int edge = (int) Math.floor(Math.sqrt((double) outerRadius * outerRadius - (double) dy * dy));
			edge = Math.min(outerRadius - 1, edge);
			// Example: dy 10 with gap 2 starts the side bands 12 px from center, while the
			// vertical band spans ±8.
			int side = Math.abs(dy) + separatorGap;
			if (side <= edge) {
				fillRangeOutsideHub(graphics, cx - edge, cx - side, cy + dy, cx, dy, innerRadius,
						dangerColor);
				fillRangeOutsideHub(graphics, cx + side, cx + edge, cy + dy, cx, dy, innerRadius, lookColor);
			}

			int vertical = Math.min(edge, Math.abs(dy) - separatorGap);
			if (vertical >= 0) {
				// Rows within the gap of the horizontal center line get no vertical sector, which
				// keeps the separator continuous there.
				if (dy < -separatorGap) {
					fillRangeOutsideHub(graphics, cx - vertical, cx + vertical, cy + dy, cx, dy, innerRadius,
							alertColor);
				} else if (dy > separatorGap) {
					fillRangeOutsideHub(graphics, cx - vertical, cx + vertical, cy + dy, cx, dy, innerRadius,
							settingsColor);
				}
			}
		}
	}

	/**
	 * Blends from dark gray 0x22 toward the accent by 28% to 98% of the way. The accent alpha is
	 * ignored and the result is opaque. For example, a channel of 200 at selection 0 gives 34 +
	 * 166 × 0.28 ≈ 80.
	 */
	private static int sectorColor(int accentColor, float selectionProgress) {
		float selection = 0.28f + 0.70f * Math.max(0.0f, Math.min(1.0f, selectionProgress));
		int red = mix(0x22, (accentColor >> 16) & 0xFF, selection);
		int green = mix(0x22, (accentColor >> 8) & 0xFF, selection);
		int blue = mix(0x22, accentColor & 0xFF, selection);
		return 0xFF000000 | red << 16 | green << 8 | blue;
	}

	/**
	 * Rounds and clamps to a valid channel value.
	 */
	private static int mix(int from, int to, float progress) {
		return Math.max(0, Math.min(255, Math.round(from + (to - from) * progress)));
	}

	/**
	 * Alpha is left as it is; only RGB is darkened.
	 */
	private static int dimWheelColor(int argb) {
		int alpha = argb & 0xFF000000;
		int red = Math.round(((argb >> 16) & 0xFF) * WHEEL_COLOR_BRIGHTNESS);
		int green = Math.round(((argb >> 8) & 0xFF) * WHEEL_COLOR_BRIGHTNESS);
		int blue = Math.round((argb & 0xFF) * WHEEL_COLOR_BRIGHTNESS);
		return alpha | red << 16 | green << 8 | blue;
	}

	private static void drawDisc(GuiGraphicsExtractor graphics, int cx, int cy, int radius, int fillColor) {
		if (radius < 2) {
			return;
		}
		for (int dy = -radius + 1; dy < radius; dy++) {
			int edge = (int) Math.floor(Math.sqrt((double) radius * radius - (double) dy * dy));
			edge = Math.min(radius - 1, edge);
			graphics.fill(cx - edge, cy + dy, cx + edge + 1, cy + dy + 1, fillColor);
		}
	}

	/**
	 * Rows beyond the hub are filled edge to edge; rows crossing the hub are split into two
	 * segments around the hole.
	 */
	private static void drawAnnulus(GuiGraphicsExtractor graphics, int cx, int cy, int outerRadius,
			int innerRadius, int fillColor) {
		if (outerRadius < 2 || innerRadius < 1 || innerRadius >= outerRadius) {
			return;
		}
		int innerRadiusSq = innerRadius * innerRadius;
		for (int dy = -outerRadius + 1; dy < outerRadius; dy++) {
			int outerEdge = (int) Math.floor(Math.sqrt(
					(double) outerRadius * outerRadius - (double) dy * dy));
			outerEdge = Math.min(outerRadius - 1, outerEdge);
			if (Math.abs(dy) >= innerRadius) {
				fillRange(graphics, cx - outerEdge, cx + outerEdge, cy + dy, fillColor);
			} else {
				int innerEdge = (int) Math.floor(Math.sqrt(innerRadiusSq - (double) dy * dy));
				fillRange(graphics, cx - outerEdge, cx - innerEdge - 1, cy + dy, fillColor);
				fillRange(graphics, cx + innerEdge + 1, cx + outerEdge, cy + dy, fillColor);
			}
		}
	}

	/**
	 * Paints two one-pixel rings just outside the given radius: innerColor between radius and
	 * radius + 1, and outerColor one step further out.
	 */
	private static void drawCircleFrame(GuiGraphicsExtractor graphics, int cx, int cy, int radius,
			int outerColor, int innerColor) {
		drawRingBand(graphics, cx, cy, radius + 2, radius + 1, outerColor);
		drawRingBand(graphics, cx, cy, radius + 1, radius, innerColor);
	}

	private static void drawRingBand(GuiGraphicsExtractor graphics, int cx, int cy, int outerRadius,
			int innerRadius, int fillColor) {
		if (outerRadius < 2 || innerRadius < 1 || innerRadius >= outerRadius) {
			return;
		}
		for (int dy = -outerRadius + 1; dy < outerRadius; dy++) {
			int outerEdge = circleHalfWidth(outerRadius, dy);
			int innerEdge = circleHalfWidth(innerRadius, dy);
			// innerEdge is -1 on rows above or below the inner circle, so the whole chord belongs
			// to the band.
			if (innerEdge < 0) {
				fillRange(graphics, cx - outerEdge, cx + outerEdge, cy + dy, fillColor);
			} else {
				fillRange(graphics, cx - outerEdge, cx - innerEdge - 1, cy + dy, fillColor);
				fillRange(graphics, cx + innerEdge + 1, cx + outerEdge, cy + dy, fillColor);
			}
		}
	}

	/**
	 * Returns -1 for rows that do not cross the circle.
	 */
	private static int circleHalfWidth(int radius, int dy) {
		if (Math.abs(dy) >= radius) {
			return -1;
		}
		int edge = (int) Math.floor(Math.sqrt((double) radius * radius - (double) dy * dy));
		return Math.min(radius - 1, edge);
	}

	/**
	 * Both ends are inclusive; an empty range (right < left) draws nothing.
	 */
	private static void fillRange(GuiGraphicsExtractor graphics, int left, int right, int y, int color) {
		if (right >= left) {
			graphics.fill(left, y, right + 1, y + 1, color);
		}
	}

	/**
	 * Clips the range so it stops one pixel short of the hub circle on each side, for rows that
	 * cross the hub.
	 */
	private static void fillRangeOutsideHub(GuiGraphicsExtractor graphics, int left, int right, int y, int cx,
			int dy, int innerRadius, int color) {
		if (Math.abs(dy) >= innerRadius) {
			fillRange(graphics, left, right, y, color);
			return;
		}

		int innerEdge = (int) Math.floor(Math.sqrt(
				(double) innerRadius * innerRadius - (double) dy * dy));
		fillRange(graphics, left, Math.min(right, cx - innerEdge - 1), y, color);
		fillRange(graphics, Math.max(left, cx + innerEdge + 1), right, y, color);
	}

	/**
	 * Quarter of the outer radius with a 10 px floor: 80 gives 20 and 30 gives 10.
	 */
	public static int hubRadius(int outerRadius) {
		return Math.max(10, outerRadius / 4);
	}

	/**
	 * Draws a 2 px black border, the slot fill, then a 1 px light line under the top edge. The
	 * icon is 20 px smaller than the slot but never below 24 px.
	 */
	private static void drawPreviewSlot(GuiGraphicsExtractor graphics, int cx, int cy, int size,
			Identifier texture, boolean selected, float dimProgress, int typeColor) {
		int left = cx - size / 2;
		int top = cy - size / 2;
		graphics.fill(left - 2, top - 2, left + size + 2, top + size + 2, 0xFF000000);
		graphics.fill(left, top, left + size, top + size,
				selected ? sectorColor(typeColor, 1.0f) : 0xEE303030);
		graphics.fill(left + 1, top + 1, left + size - 1, top + 2, 0xFF777777);
		drawIcon(graphics, texture, cx, cy, Math.max(24, size - 20), dimProgress);
	}

	private static void drawIcon(GuiGraphicsExtractor graphics, Identifier texture, int cx, int cy, int size,
			float dimProgress) {
		drawIcon(graphics, texture, cx, cy, size, dimProgress, 1.0f);
	}

	/**
	 * A black copy offset 1 px down and right acts as a shadow under the gray-tinted icon. Dim 1
	 * gives brightness 0.48, a tint of 122.
	 */
	private static void drawIcon(GuiGraphicsExtractor graphics, Identifier texture, int cx, int cy, int size,
			float dimProgress, float panelOpacity) {
		int half = size / 2;
		graphics.blit(RenderPipelines.GUI_TEXTURED, texture, cx - half + 1, cy - half + 1, 0.0f, 0.0f, size, size,
				16, 16, 16, 16, withAlpha(0x000000, Math.round(255.0f * panelOpacity)));
		float brightness = 1.0f - 0.52f * Math.max(0.0f, Math.min(1.0f, dimProgress));
		// Multiplying by 0x010101 copies the gray level into all three color channels.
		int color = Math.round(255.0f * brightness);
		graphics.blit(RenderPipelines.GUI_TEXTURED, texture, cx - half, cy - half, 0.0f, 0.0f, size, size, 16, 16,
				16, 16, withAlpha(color * 0x010101, Math.round(255.0f * panelOpacity)));
	}

	/**
	 * A dark-outlined plus rotates up to 45 degrees into an X while shifting from gray to red as
	 * the fade reaches 1.
	 */
	private static void drawRotatingCancelMark(GuiGraphicsExtractor graphics, int cx, int cy, float cancelFade,
			float panelOpacity) {
		float fade = Math.max(0.0f, Math.min(1.0f, cancelFade));
		int color = mixColor(0xFF777777, 0xFFFF6666, fade);
		graphics.pose().pushMatrix();
		graphics.pose().translate(cx, cy);
		graphics.pose().rotate((float) Math.toRadians(45.0f * fade));
		graphics.fill(-5, -2, 6, 3, multiplyAlpha(0xDD000000, panelOpacity));
		graphics.fill(-2, -5, 3, 6, multiplyAlpha(0xDD000000, panelOpacity));
		graphics.fill(-4, -1, 5, 2, multiplyAlpha(color, panelOpacity));
		graphics.fill(-1, -4, 2, 5, multiplyAlpha(color, panelOpacity));
		graphics.pose().popMatrix();
	}

	/**
	 * Interpolates all four channels, including alpha, after clamping progress.
	 */
	private static int mixColor(int from, int to, float progress) {
		float clamped = Math.max(0.0f, Math.min(1.0f, progress));
		int red = mix((from >> 16) & 0xFF, (to >> 16) & 0xFF, clamped);
		int green = mix((from >> 8) & 0xFF, (to >> 8) & 0xFF, clamped);
		int blue = mix(from & 0xFF, to & 0xFF, clamped);
		// The unsigned shift keeps a high alpha byte from sign-extending.
		int alpha = mix((from >>> 24) & 0xFF, (to >>> 24) & 0xFF, clamped);
		return alpha << 24 | red << 16 | green << 8 | blue;
	}

	/**
	 * Scales only the existing alpha and leaves RGB untouched.
	 */
	private static int multiplyAlpha(int argb, float opacity) {
		int alpha = Math.round(((argb >>> 24) & 0xFF) * clamp01(opacity));
		return alpha << 24 | argb & 0x00FFFFFF;
	}

	private static float clamp01(float value) {
		return Math.max(0.0f, Math.min(1.0f, value));
	}

	/**
	 * A missing array or out-of-range sector counts as 0 progress.
	 */
	private static float progressAt(float[] progress, int sector) {
		if (progress == null || sector < 0 || sector >= progress.length) {
			return 0.0f;
		}
		return Math.max(0.0f, Math.min(1.0f, progress[sector]));
	}

	/**
	 * Resolves to textures/gui/ under the metki namespace.
	 */
	private static Identifier icon(String name) {
		return Identifier.fromNamespaceAndPath("metki", "textures/gui/" + name);
	}
}
