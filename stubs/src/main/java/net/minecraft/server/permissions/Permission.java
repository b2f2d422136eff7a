// Stand-in for Minecraft's Permission (not the real game): a permission with the operator level that grants it.
package net.minecraft.server.permissions;

public record Permission(String name, int requiredLevel) {
}
