// Stand-in for Minecraft's PlayerSkin (not the real game): the id of a player's skin texture.
package net.minecraft.world.entity.player;

import net.minecraft.resources.Identifier;

public record PlayerSkin(Identifier texture) {
}
