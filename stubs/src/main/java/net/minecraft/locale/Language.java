// Stand-in for Minecraft's Language (not the real game): translations from the assets' lang files, the chosen language over en_us.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Language {
    private static Language instance = load("en_us");

    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static Language getInstance() {
        return instance;
    }

    /** Loads en_us, then the given language over it, from every namespace's lang folder on the class path. */
    public static Language load(String code) {
        Map<String, String> entries = new HashMap<>();
        for (String lang : new String[] {"en_us", code}) {
            // Only these two namespaces are read from the class path and resource packs are
            // ignored, while the game merges the lang files of every namespace from all loaded
            // packs.
            for (String namespace : new String[] {"minecraft", "metki"}) {
                read(entries, "assets/" + namespace + "/lang/" + lang + ".json");
            }
        }
        instance = new Language(entries);
        return instance;
    }

    private static void read(Map<String, String> into, String path) {
        try {
            Enumeration<URL> urls = Language.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    json.entrySet().forEach(e -> into.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        } catch (IOException | RuntimeException ignored) {
        }
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }
}
