// Stand-in for NeoForge's RegisterKeyMappingsEvent (not the real loader): adds the mod's keys to the game's options and keeps the categories it is given.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> keyMappings;
    private final List<KeyMapping.Category> categories;

    public RegisterKeyMappingsEvent(List<KeyMapping> keyMappings, List<KeyMapping.Category> categories) {
        this.keyMappings = keyMappings;
        this.categories = categories;
    }

    public void registerCategory(KeyMapping.Category category) {
        categories.add(category);
    }

    public void register(KeyMapping mapping) {
        keyMappings.add(mapping);
        KeyMapping.resetMapping();
    }
}
