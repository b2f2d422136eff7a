// Stand-in for Minecraft's PackRepository (not the real game): scans the resource pack folder for packs and keeps which are enabled.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.Identifier;

public class PackRepository {
    private final Path folder;
    private final Set<String> available = new LinkedHashSet<>();
    private final Set<String> selected = new LinkedHashSet<>();

    public PackRepository(Path folder) {
        this.folder = folder;
    }

    /** Finds the folders with a pack.mcmeta in the resource pack folder; their ids are "file/" and the folder name. */
    public void reload() {
        available.clear();
        if (Files.isDirectory(folder)) {
            try (Stream<Path> entries = Files.list(folder)) {
                entries.filter(dir -> Files.isRegularFile(dir.resolve("pack.mcmeta")))
                        .forEach(dir -> available.add("file/" + dir.getFileName()));
            } catch (IOException ignored) {
            }
        }
        selected.retainAll(available);
    }

    public List<String> getSelectedIds() {
        return new ArrayList<>(selected);
    }

    public boolean addPack(String id) {
        if (!available.contains(id)) {
            return false;
        }
        selected.add(id);
        return true;
    }

    /** The sound event ids that the enabled packs' sounds.json files define. */
    public Set<Identifier> selectedSoundIds() {
        Set<Identifier> ids = new LinkedHashSet<>();
        for (String id : selected) {
            Path assets = folder.resolve(id.substring("file/".length())).resolve("assets");
            if (!Files.isDirectory(assets)) {
                continue;
            }
            try (Stream<Path> namespaces = Files.list(assets)) {
                for (Path namespace : namespaces.toList()) {
                    Path sounds = namespace.resolve("sounds.json");
                    if (Files.isRegularFile(sounds)) {
                        JsonObject json = JsonParser.parseString(Files.readString(sounds)).getAsJsonObject();
                        json.keySet().forEach(key -> ids.add(Identifier.fromNamespaceAndPath(namespace.getFileName().toString(), key)));
                    }
                }
            } catch (IOException | RuntimeException ignored) {
            }
        }
        return ids;
    }
}
