// Stand-in for Minecraft's Camera (not the real game): placed at the camera entity's eyes, looking along its yaw and pitch.
package net.minecraft.client;

import org.joml.Vector3f;
import org.joml.Vector3fc;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Minecraft minecraft;

    public Camera(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    private Entity entity() {
        return minecraft.getCameraEntity();
    }

    public Vec3 position() {
        // This is always the camera entity's exact eye position, unlike the game, which
        // interpolates it and moves the camera back in third-person views.
        return entity() == null ? Vec3.ZERO : entity().getEyePosition();
    }

    public float yRot() {
        return entity() == null ? 0.0F : entity().getYRot();
    }

    public float xRot() {
        return entity() == null ? 0.0F : entity().getXRot();
    }

    public Vector3fc forwardVector() {
        Vec3 look = Vec3.directionFromRotation(xRot(), yRot());
        return new Vector3f((float) look.x, (float) look.y, (float) look.z);
    }

    public Vector3fc leftVector() {
        double yaw = Math.toRadians(yRot());
        return new Vector3f((float) Math.cos(yaw), 0.0F, (float) Math.sin(yaw));
    }

    public Vector3fc upVector() {
        return forwardVector().cross(leftVector(), new Vector3f());
    }

    public float getFov() {
        return minecraft.options.fov().get();
    }
}
