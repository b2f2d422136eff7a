// Stand-in for Minecraft's PermissionSet (not the real game): what a player's operator level allows.
package net.minecraft.server.permissions;

public record PermissionSet(int level) {
    public boolean hasPermission(Permission permission) {
        return level >= permission.requiredLevel();
    }
}
