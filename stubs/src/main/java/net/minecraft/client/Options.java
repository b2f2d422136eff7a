// Stand-in for Minecraft's Options (not the real game): language, field of view, camera, movement keys and packs, saved to options.txt.
package net.minecraft.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.PackRepository;

public class Options {
    private static final KeyMapping.Category MOVEMENT = new KeyMapping.Category(Identifier.withDefaultNamespace("movement"));

    private final Path file;
    public String languageCode = "en_us";
    public CameraType cameraType = CameraType.FIRST_PERSON;
    public final List<String> resourcePacks = new ArrayList<>();
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Boolean> toggleCrouch = new OptionInstance<>(false);
    private final OptionInstance<Boolean> toggleSprint = new OptionInstance<>(false);
    public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.Type.KEYSYM, 87, MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", InputConstants.Type.KEYSYM, 65, MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.Type.KEYSYM, 83, MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", InputConstants.Type.KEYSYM, 68, MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, 32, MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, 340, MOVEMENT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", InputConstants.Type.KEYSYM, 341, MOVEMENT);
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keySprint));

    /**
     * Nothing is read from options.txt here; the game loads the file when Options is built, so a
     * new stub always starts from these defaults.
     */
    public Options(Path gameDirectory) {
        this.file = gameDirectory.resolve("options.txt");
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public OptionInstance<Boolean> toggleCrouch() {
        return toggleCrouch;
    }

    public OptionInstance<Boolean> toggleSprint() {
        return toggleSprint;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void updateResourcePacks(PackRepository repository) {
        resourcePacks.clear();
        resourcePacks.addAll(repository.getSelectedIds());
    }

    public void save() {
        StringBuilder text = new StringBuilder();
        text.append("lang:").append(languageCode).append('\n');
        // The game stores the field of view as (fov - 70) / 40, so 70 is written as 0.0; this stub
        // writes the degree value.
        text.append("fov:").append(fov.get()).append('\n');
        // The game writes this list as a JSON array of quoted ids; here the ids are joined with
        // commas.
        text.append("resourcePacks:").append(String.join(",", resourcePacks)).append('\n');
        for (KeyMapping mapping : keyMappings) {
            text.append("key_").append(mapping.getName()).append(':').append(mapping.getKey().getName()).append('\n');
        }
        try {
            Files.createDirectories(file.getParent());
            // Write errors are dropped silently here, while the game logs them.
            Files.writeString(file, text, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }
}
