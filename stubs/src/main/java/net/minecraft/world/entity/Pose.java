// Stand-in for Minecraft's Pose (not the real game): how an entity stands.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    CROUCHING
}
