// Stand-in for NeoForge's RegisterGuiLayersEvent (not the real loader): adds the mod's HUD layers.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class RegisterGuiLayersEvent extends Event {
    private final Map<Identifier, GuiLayer> layers;

    public RegisterGuiLayersEvent(Map<Identifier, GuiLayer> layers) {
        this.layers = layers;
    }

    public void registerAboveAll(Identifier id, GuiLayer layer) {
        layers.put(id, layer);
    }
}
