/*
 * Turns .ogg files a player drops into a config folder into playable sounds by rebuilding a local
 * resource pack and enabling it, and plays sounds either as previews or at world positions.
 * audioDirectory resolves the source folder from MetkiConfig.CONFIG_DIR, so MetkiConfig must be
 * initialized before any folder method is called. reloadCustomSounds copies each source file under
 * a sanitized, de-duplicated name into the pack, writes sounds.json with one event per file, then
 * rescans the pack repository, enables the pack, saves the options and reloads resources. The
 * README is rewritten whenever its text differs from the built-in copy.
 */
package never.metki.metki.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;

import never.metki.metki.MetkiConfig;

import org.slf4j.Logger;

public final class CustomSoundManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Folder created inside the game's resource pack directory; PACK_ID is the id under which the
     * code expects the repository to list it.
     */
    private static final String PACK_FOLDER = "ping-it-custom-audio";
    private static final String PACK_ID = "file/" + PACK_FOLDER;
    /**
     * Written to README.txt; its example IDs follow the metki:custom/<name> form that
     * reloadCustomSounds produces.
     */
    private static final String README = """
            Ping It! custom sounds
            
            QUICK EXAMPLE
            1. Put a file named my_ping.ogg directly in this folder.
            2. Open Ping It! settings -> General -> Sound.
            3. Under Custom Sounds, press Reload.
            4. Paste metki:custom/my_ping into a Look, Alert, or Danger Sound ID field.
            5. Press the > button next to the field to test the sound.
            
            IMPORTANT
            - Do not include .ogg in the Sound ID.
            - Use real OGG/Vorbis audio. Renaming an MP3 file to .ogg will not work.
            - Put files directly in this folder, not in a subfolder.
            - For predictable IDs, use lowercase latin letters, numbers, _ or - in file names.
            
            FILE NAME                  SOUND ID
            my_ping.ogg                metki:custom/my_ping
            danger_warning.ogg         metki:custom/danger_warning
            
            These sounds are local. They are never uploaded to a server or another player.
            
            enjoy Ping It! <3
            """;

    private CustomSoundManager() {}

    public static Path audioDirectory() {
        // Fails fast rather than resolving against a null directory.
        if (MetkiConfig.CONFIG_DIR == null) {
            throw new IllegalStateException("MetkiConfig has not been initialized");
        }
        return MetkiConfig.CONFIG_DIR.resolve("ping-it").resolve("audio");
    }

    /**
     * Any failure, including the IllegalStateException from audioDirectory, is logged and
     * swallowed, so callers go on even if the folder could not be made.
     */
    public static void prepareAudioDirectory() {
        try {
            Path directory = audioDirectory();
            Files.createDirectories(directory);
            Path readme = directory.resolve("README.txt");
            // Because the whole text is compared, user edits to README.txt are overwritten on the
            // next call.
            if (Files.notExists(readme)
                    || !Files.readString(readme, StandardCharsets.UTF_8).equals(README)) {
                Files.writeString(readme, README, StandardCharsets.UTF_8);
            }
        } catch (Exception error) {
            LOGGER.warn("Could not prepare the Ping It! custom audio folder", error);
        }
    }

    public static void openAudioDirectory() {
        prepareAudioDirectory();
        Util.getPlatform().openPath(audioDirectory());
    }

    /**
     * Returns the number of .ogg files copied, or -1 if any step throws; files copied before the
     * failure are left in place.
     */
    public static int reloadCustomSounds() {
        prepareAudioDirectory();
        Minecraft client = Minecraft.getInstance();
        Path packRoot = client.getResourcePackDirectory().resolve(PACK_FOLDER);
        Path soundsRoot = packRoot.resolve("assets/metki/sounds/custom");
        Path soundsJson = packRoot.resolve("assets/metki/sounds.json");
        try {
            Files.createDirectories(soundsRoot);
            // Deletes the previous run's copies so sources removed from the folder also leave the
            // pack.
            clearGeneratedOggFiles(soundsRoot);
            List<Path> sources;
            // Takes only regular files directly in the folder whose names end in .ogg in any case,
            // sorted by case-sensitive file name so name collisions resolve the same way every
            // time.
            try (Stream<Path> stream = Files.list(audioDirectory())) {
                sources =
                        stream.filter(Files::isRegularFile)
                                .filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".ogg"))
                                .sorted(Comparator.comparing(path -> path.getFileName().toString()))
                                .toList();
            }

            JsonObject definitions = new JsonObject();
            List<String> usedNames = new ArrayList<>();
            for (Path source : sources) {
                String originalName = source.getFileName().toString();
                // Drops the 4-character extension, which the filter above guarantees.
                String stem = originalName.substring(0, originalName.length() - 4);
                // Example: "My Ping!.ogg" gives "my ping!", then "my_ping_", then "my_ping";
                // "my_ping.ogg" sorts after it and becomes "my_ping_2".
                String safeName = uniqueSoundName(sanitizeSoundName(stem), usedNames);
                usedNames.add(safeName);
                Files.copy(source, soundsRoot.resolve(safeName + ".ogg"), StandardCopyOption.REPLACE_EXISTING);
                // Each file gets its own event custom/<name> in category player, pointing at the
                // copied file.
                JsonObject event = new JsonObject();
                event.addProperty("category", "player");
                JsonArray sounds = new JsonArray();
                sounds.add("metki:custom/" + safeName);
                event.add("sounds", sounds);
                definitions.add("custom/" + safeName, event);
            }

            Files.createDirectories(soundsJson.getParent());
            Files.writeString(
                    soundsJson,
                    new GsonBuilder().setPrettyPrinting().create().toJson(definitions),
                    StandardCharsets.UTF_8);
            Files.writeString(
                    packRoot.resolve("pack.mcmeta"),
                    "{\n  \"pack\": {\n    \"pack_format\": 34,\n    \"description\": \"Ping It! local custom sounds\"\n  }\n}\n",
                    StandardCharsets.UTF_8);

            PackRepository repository = client.getResourcePackRepository();
            // The rescan comes before addPack so a pack folder created on this run can be found; a
            // failed add only logs a warning and the reload still runs.
            repository.reload();
            if (!repository.addPack(PACK_ID)) {
                LOGGER.warn("Generated Ping It! audio pack was not discovered as {}", PACK_ID);
            }
            // Stores the enabled pack list in the options and saves them to disk before resources
            // are reloaded.
            client.options.updateResourcePacks(repository);
            client.options.save();
            client.reloadResourcePacks();
            return sources.size();
        } catch (Exception error) {
            LOGGER.warn("Could not rebuild the Ping It! custom audio pack", error);
            return -1;
        }
    }

    /**
     * Unparsable IDs are ignored. Volume is raised to at least 0.05 so a preview is heard even
     * with the configured volume at 0, and with no attenuation relative to the listener it sounds
     * the same wherever the player stands.
     */
    public static void playPreview(String soundId) {
        Identifier location = Identifier.tryParse(soundId);
        if (location == null) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        client.getSoundManager()
                .play(new SimpleSoundInstance(
                        location,
                        SoundSource.PLAYERS,
                        Math.max(0.05f, MetkiConfig.get().soundVolume),
                        1.0f,
                        RandomSource.create(),
                        false,
                        0,
                        SoundInstance.Attenuation.NONE,
                        0.0,
                        0.0,
                        0.0,
                        true));
    }

    /**
     * Plays at world coordinates with linear distance falloff; nothing plays for an unparsable ID
     * or a volume of 0 or less.
     */
    public static void playPositional(
            String soundId,
            double x,
            double y,
            double z,
            float volume,
            float pitch) {
        Identifier location = Identifier.tryParse(soundId);
        if (location == null || volume <= 0f) {
            return;
        }
        Minecraft.getInstance()
                .getSoundManager()
                .play(new SimpleSoundInstance(
                        location,
                        SoundSource.PLAYERS,
                        volume,
                        pitch,
                        RandomSource.create(),
                        false,
                        0,
                        SoundInstance.Attenuation.LINEAR,
                        x,
                        y,
                        z,
                        false));
    }

    /**
     * Looks only at the top level, and the suffix test is case-sensitive, matching the lowercase
     * names sanitizeSoundName produces.
     */
    private static void clearGeneratedOggFiles(Path directory) throws IOException {
        try (Stream<Path> stream = Files.list(directory)) {
            for (Path file : stream.filter(path -> path.getFileName().toString().endsWith(".ogg")).toList()) {
                Files.deleteIfExists(file);
            }
        }
    }

    /**
     * Lowercases, replaces each run of characters outside a-z, 0-9, _, . and - with a single
     * underscore, trims underscores from both ends, and falls back to "custom" when nothing is
     * left.
     */
    private static String sanitizeSoundName(String value) {
        String result = value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]+", "_");
        result = result.replaceAll("^_+|_+$", "");
        return result.isEmpty() ? "custom" : result;
    }

    /**
     * Returns base when unused, otherwise the first free base_2, base_3 and so on, found by
     * scanning the list.
     */
    private static String uniqueSoundName(String base, List<String> usedNames) {
        if (!usedNames.contains(base)) {
            return base;
        }
        int suffix = 2;
        while (usedNames.contains(base + "_" + suffix)) {
            suffix++;
        }
        return base + "_" + suffix;
    }
}
