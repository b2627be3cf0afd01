// Stand-in for Minecraft's net.minecraft.locale.Language (plain: en_us from assets/*/lang/en_us.json on the class path).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.packs.resources.Resource;

import standin.ClasspathResources;

/** The translation table: every en_us.json under assets/ on the class path, merged. */
public final class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    private Language() {
        for (Resource r : new ClasspathResources("assets").listResources("lang", id -> id.getPath().equals("lang/en_us.json")).values()) {
            try (Reader reader = r.openAsReader()) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                    table.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (Exception e) {
                // A malformed or unreadable file throws here, while the game's loader logs the
                // error and goes on with the other files.
                throw new IllegalStateException("Bad language file", e);
            }
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    public String getOrDefault(String key, String fallback) { return table.getOrDefault(key, fallback); }
}
