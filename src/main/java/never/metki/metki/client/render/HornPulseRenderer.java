/*
 * Records horn and bell sounds as timed pulses in one static list and draws each pulse on the HUD
 * as concentric rings. onHornPlay, onLocalPlayerHorn and onBellPlay each skip a new pulse when one
 * of the same kind was added close by within the dedup window, and otherwise append it. render
 * removes expired pulses, finds each remaining pulse's current world position, projects it to the
 * screen and draws up to four staggered rings through SonarRenderer. A pulse's age is render's
 * time argument minus a startTime taken from System.currentTimeMillis.
 */
package never.metki.metki.client.render;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import never.metki.metki.MetkiConfig;

import org.joml.Vector3fc;

/**
 * Horn- and bell-pulse waves projected onto the HUD.
 * <p>
 * Bell waves expand outward from their source. Horn waves contract inward
 * toward the caller (or their entity). An entity id of {@code -1} marks a
 * pulse that stays at its stored position instead of following an entity.
 * </p>
 */
public final class HornPulseRenderer {

    private HornPulseRenderer() {}

    /** A single pulse, anchored to an entity unless {@code entityId} is {@code -1}. */
    public static class HornPulse {
        /**
         * Id of the entity whose eye position the rings follow in render, or -1 to keep the rings
         * at x, y, z.
         */
        public final int entityId;
        /**
         * Position where the pulse was created; render also uses it when the anchored entity is no
         * longer found in the level.
         */
        public double x, y, z;
        /**
         * Wall-clock milliseconds; render measures the pulse's age and expiry from this value.
         */
        public final long startTime;
        /**
         * Dimension the pulse was created in; render draws the pulse only while the camera is in
         * that same dimension.
         */
        public final Identifier dimension;
        /**
         * Chooses lifetime, ring timing, colour and direction, and keeps horn and bell pulses from
         * deduplicating against each other.
         */
        public final boolean isBell;

        public HornPulse(int entityId, double x, double y, double z, long startTime, Identifier dimension, boolean isBell) {
            this.entityId = entityId;
            this.x = x;
            this.y = y;
            this.z = z;
            this.startTime = startTime;
            this.dimension = dimension;
            this.isBell = isBell;
        }
    }

    /**
     * Copy-on-write, so render can iterate and call removeIf while the sound callbacks append,
     * without a ConcurrentModificationException.
     */
    private static final List<HornPulse> activeHornPulses = new CopyOnWriteArrayList<>();

    public static void onHornPlay(double x, double y, double z) {
        if (!MetkiConfig.get().enableHornPulse) return;
        long now = System.currentTimeMillis();
        // A horn pulse started under 400 ms ago and within 2 blocks on both x and z counts as the
        // same sound; height is not compared.
        for (HornPulse p : activeHornPulses) {
            if (!p.isBell && now - p.startTime < PingConstants.HORN_PULSE_DEDUP_MS
                    && Math.abs(p.x - x) < 2.0 && Math.abs(p.z - z) < 2.0) {
                return;
            }
        }
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return;
        
        // Anchors the pulse to the closest living entity strictly within 4 blocks of the sound, so
        // the rings follow a moving caller; with no entity in range the id stays -1 and the pulse
        // stays at the sound position.
        int nearestId = -1;
        double bestDist = 4.0;
        for (Entity ent : client.level.entitiesForRendering()) {
            if (!(ent instanceof LivingEntity)) continue;
            double d = ent.position().distanceTo(new Vec3(x, y, z));
            if (d < bestDist) {
                bestDist = d;
                nearestId = ent.getId();
            }
        }
        // In this file, pulses on the local player are created only by onLocalPlayerHorn, which
        // anchors them at eye height.
        if (client.player != null && nearestId == client.player.getId()) return;
        activeHornPulses.add(new HornPulse(nearestId, x, y, z, System.currentTimeMillis(), client.level.dimension().identifier(), false));
    }

    public static void onLocalPlayerHorn() {
        if (!MetkiConfig.get().enableHornPulse) return;
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null) return;
        long now = System.currentTimeMillis();
        // Deduplicated by entity id rather than by position, because the player may move between
        // repeated calls.
        for (HornPulse p : activeHornPulses) {
            if (!p.isBell && p.entityId == client.player.getId()
                    && now - p.startTime < PingConstants.HORN_PULSE_DEDUP_MS) {
                return;
            }
        }
        // The stored position is the player's eye, which matches the eye-height offset render
        // applies to anchored pulses.
        activeHornPulses.add(new HornPulse(
            client.player.getId(),
            client.player.getX(),
            client.player.getY() + client.player.getEyeHeight(),
            client.player.getZ(),
            System.currentTimeMillis(),
            client.level.dimension().identifier(),
            false
        ));
    }

    public static void onBellPlay(double x, double y, double z) {
        if (!MetkiConfig.get().enableBellPulse) return;
        long now = System.currentTimeMillis();
        for (HornPulse p : activeHornPulses) {
            if (p.isBell && now - p.startTime < PingConstants.HORN_PULSE_DEDUP_MS
                    && Math.abs(p.x - x) < 2.0 && Math.abs(p.z - z) < 2.0) {
                return;
            }
        }
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return;
        
        // Bell pulses are never anchored, so their rings always stay where the bell rang.
        activeHornPulses.add(new HornPulse(-1, x, y, z, System.currentTimeMillis(), client.level.dimension().identifier(), true));
    }

    public static void render(GuiGraphicsExtractor graphics, Minecraft client, long time, Identifier currentDimension, Vec3 cameraPos, Vector3fc look, Vector3fc up, Vector3fc left, int screenWidth, int screenHeight, double fov) {
        // Horn pulses live 5000 ms and bell pulses 2000 ms; pruning runs before drawing, so an
        // expired pulse is never shown.
        activeHornPulses.removeIf(pulse -> time - pulse.startTime > (pulse.isBell ? PingConstants.BELL_PULSE_DURATION_MS : PingConstants.HORN_PULSE_DURATION_MS));

        MetkiConfig config = MetkiConfig.get();
        
        for (HornPulse pulse : activeHornPulses) {
            if (!pulse.dimension.equals(currentDimension)) continue;
            // Skips the local player's own horn in first person, where the anchor point sits at
            // the camera.
            if (!pulse.isBell && pulse.entityId == client.player.getId() && client.options.getCameraType().isFirstPerson()) continue;

            double worldX = pulse.x;
            double worldY = pulse.y;
            double worldZ = pulse.z;

            // If the entity is gone, the stored position is used instead.
            if (pulse.entityId != -1 && client.level != null) {
                Entity ent = client.level.getEntity(pulse.entityId);
                if (ent != null) {
                    worldX = ent.getX();
                    worldY = ent.getY() + ent.getEyeHeight();
                    worldZ = ent.getZ();
                }
            }

            Vec3 pos = new Vec3(worldX, worldY, worldZ);
            double distance = cameraPos.distanceTo(pos);
            // Pulses farther than 150 from the camera are not drawn.
            if (distance > PingConstants.MAX_RENDER_DISTANCE) continue;

            Vec3 screenCoords = PingRenderUtils.projectToScreen(pos, cameraPos, look, up, left, screenWidth, screenHeight, fov);
            // Skips pulses that have no projection or that project to a non-positive depth.
            if (screenCoords == null || screenCoords.z <= 0) continue;

            int sx = (int) screenCoords.x;
            int sy = (int) screenCoords.y;

            // Only the centre point is tested, so rings whose centre lies just off screen are not
            // drawn even if they would reach into view.
            if (sx < 0 || sx > screenWidth || sy < 0 || sy > screenHeight) continue;

            long age = time - pulse.startTime;
            int waveCount = 4;
            // Each ring lasts half the pulse lifetime, and rings start waveDelay apart. Horn rings
            // start at 0, 750, 1500 and 2250 ms and last 2500 ms, so the last one ends at 4750 ms.
            // Bell rings start at 0, 300, 600 and 900 ms and last 1000 ms, so the last one ends at
            // 1900 ms.
            int waveDuration = pulse.isBell ? PingConstants.BELL_PULSE_DURATION_MS / 2 : PingConstants.HORN_PULSE_DURATION_MS / 2;
            int waveDelay = pulse.isBell ? 300 : 750;

            for (int w = 0; w < waveCount; w++) {
                long waveAge = age - (w * waveDelay);
                // Rings that have not started yet or have already finished are skipped, so fewer
                // than four rings are drawn early and late in a pulse.
                if (waveAge < 0 || waveAge >= waveDuration) continue;

                double progress = (double) waveAge / waveDuration;
                int rSonar;
                int color;

                if (pulse.isBell) {
                    // Outward pulse (expanding)
                    rSonar = 10 + (int) (progress * config.sonarMaxSize * 1.2);
                    color = PingConstants.BELL_COLOR;
                } else {
                    // Inward pulse (contracting toward caller/entity)
                    double inwardProgress = 1.0 - progress;
                    // Horn radius shrinks from 10 + 1.2 × sonarMaxSize down to 10 over the ring's
                    // life; e.g. with sonarMaxSize 50 at progress 0.25 it is 10 + (int)(0.75 × 60)
                    // = 55.
                    rSonar = 10 + (int) (inwardProgress * config.sonarMaxSize * 1.2);
                    color = PingConstants.HORN_COLOR;
                }

                // Alpha falls linearly from 220 to 0; at progress 0.5 it is 110.
                int alpha = (int) ((1.0 - progress) * 220.0);
                // The colour constants carry no alpha byte, so alpha is shifted into the top 8
                // bits; e.g. alpha 110 on 0x00A0FF gives 0x6E00A0FF.
                int sonarColor = (color & 0x00FFFFFF) | (alpha << 24);
                SonarRenderer.drawSonar(graphics, sx, sy, rSonar, config.sonarThickness + 1, sonarColor, progress);
            }
        }
    }
}
