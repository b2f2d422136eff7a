// Stand-in for Minecraft's DefaultPlayerSkin (not the real game): a default skin chosen by the UUID.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

public final class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    private DefaultPlayerSkin() {
    }

    public static PlayerSkin get(UUID uuid) {
        String name = NAMES[Math.floorMod(uuid.hashCode(), NAMES.length)];
        return new PlayerSkin(Identifier.withDefaultNamespace("textures/entity/player/wide/" + name + ".png"));
    }
}
