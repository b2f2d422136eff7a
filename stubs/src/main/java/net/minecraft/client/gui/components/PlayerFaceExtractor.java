// Stand-in for Minecraft's PlayerFaceExtractor (not the real game): records a player's face drawn at a spot.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.PlayerSkin;

public final class PlayerFaceExtractor {
    private PlayerFaceExtractor() {
    }

    public static void extractRenderState(GuiGraphicsExtractor graphics, PlayerSkin skin, int x, int y, int size) {
        graphics.drawn.add("face " + (skin == null ? "none" : skin.texture()) + " " + x + "," + y + " " + size);
    }
}
