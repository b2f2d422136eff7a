// Stand-in for Minecraft's GameRenderer (not the real game): the main camera and the post effect id; nothing is rendered.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.resources.Identifier;

public class GameRenderer {
    private final Camera mainCamera;
    private final GuiRenderer guiRenderer = new GuiRenderer();
    private Identifier postEffect;

    public GameRenderer(Minecraft minecraft) {
        this.mainCamera = new Camera(minecraft);
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    public Identifier currentPostEffect() {
        return postEffect;
    }

    public void clearPostEffect() {
        postEffect = null;
    }
}
