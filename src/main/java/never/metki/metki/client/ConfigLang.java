/*
 * Resolves translation keys against the mod's own JSON language files on the classpath, falling
 * back first to English and then to the game's translation system. Each language file is read once
 * and kept in a shared static cache; a missing or unreadable file is cached as null so it is not
 * retried until invalidateCache clears everything.
 */
package never.metki.metki.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Локали мода (assets/metki/lang/*.json); Component.translatable — только как запасной вариант.
 */
public final class ConfigLang {
    private ConfigLang() {
    }

    /**
     * "auto" has no file of its own; translate replaces it with the game's current language code.
     */
    public static final List<String> SUPPORTED_LANGS = List.of(
        "auto", "en_us", "ru_ru", "de_de", "es_es", "fr_fr",
        "ja_jp", "ko_kr", "pl_pl", "pt_br", "tr_tr", "uk_ua", "zh_cn"
    );

    /**
     * Maps a language code to its key/value table, with null recorded for languages that could not
     * be loaded.
     */
    private static final Map<String, Map<String, String>> langCache = new HashMap<>();

    /**
     * Перевод ключа
     * @param key Ключ перевода
     * @param lang Язык: "auto", код языка или null
     * @return Переведённая строка или сам ключ если перевод не найден
     */
    public static String translate(String key, String lang) {
        // A null key yields an empty string rather than throwing.
        if (key == null) return "";
        // Короткие labels (без точки) — возвращаем как есть
        if (!key.contains(".")) return key;

        // Null or "auto" becomes the game's language code, falling back to en_us if that is empty
        // or the game options cannot be read.
        String effectiveLang = lang;
        if (effectiveLang == null || effectiveLang.equals("auto")) {
            try {
                effectiveLang = Minecraft.getInstance().options.languageCode;
                if (effectiveLang == null || effectiveLang.isEmpty()) {
                    effectiveLang = "en_us";
                }
            } catch (Exception e) {
                effectiveLang = "en_us";
            }
        }

        loadOverride(effectiveLang);

        // Lookup order is the chosen language, then en_us, then the game's translations; a key
        // missing from de_de.json but present in en_us.json returns the English text.
        Map<String, String> primary = langCache.get(effectiveLang);
        if (primary != null && primary.containsKey(key)) {
            return primary.get(key);
        }
        if (!"en_us".equals(effectiveLang)) {
            loadOverride("en_us");
            Map<String, String> en = langCache.get("en_us");
            if (en != null && en.containsKey(key)) {
                return en.get(key);
            }
        }
        // When no bundled file has the key, the game's translation is used, which yields the key
        // itself if the game lacks it too.
        return Component.translatable(key).getString();
    }

    /**
     * Инвалидировать кэш локалей
     */
    public static void invalidateCache() {
        langCache.clear();
    }

    private static void loadOverride(String lang) {
        // Checks containsKey rather than get, so cached null entries for missing files also
        // prevent a reload.
        if (langCache.containsKey(lang)) return;
        try {
            // Tries the class loader path first, then the class-relative absolute path.
            InputStream is = ConfigLang.class.getClassLoader()
                .getResourceAsStream("assets/metki/lang/" + lang + ".json");
            if (is == null) {
                is = ConfigLang.class.getResourceAsStream("/assets/metki/lang/" + lang + ".json");
            }
            if (is == null) {
                langCache.put(lang, null);
                return;
            }
            String json = new String(is.readAllBytes(), StandardCharsets.UTF_8);
            is.close();
            Map<String, String> map = new HashMap<>();
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                // Only primitive values are kept, converted to strings; nested objects and arrays
                // are skipped.
                if (entry.getValue().isJsonPrimitive()) {
                    map.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
            langCache.put(lang, map);
        } catch (Exception e) {
            // A read or parse failure is cached as null, so that language falls through to the
            // next source.
            langCache.put(lang, null);
        }
    }

    /**
     * Получить локализованное название языка для отображения в GUI
     */
    public static String getLangLabel(String lang) {
        // Unknown codes are shown as their raw code.
        return switch (lang) {
            case "auto" -> "Auto";
            case "en_us" -> "English";
            case "ru_ru" -> "Русский";
            case "de_de" -> "Deutsch";
            case "es_es" -> "Español";
            case "fr_fr" -> "Français";
            case "ja_jp" -> "日本語";
            case "ko_kr" -> "한국어";
            case "pl_pl" -> "Polski";
            case "pt_br" -> "Português";
            case "tr_tr" -> "Türkçe";
            case "uk_ua" -> "Українська";
            case "zh_cn" -> "简体中文";
            default -> lang;
        };
    }
}
