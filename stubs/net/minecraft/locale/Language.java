// Stand-in for Minecraft 1.21.1 (not Mojang's code): only what Custom Discs and the launcher call.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** en_us translations from {@code assets/<namespace>/lang/en_us.json}; a missing key shows the key. */
public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> storage = new ConcurrentHashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    public void load(String namespace) throws IOException {
        try (InputStream in = Language.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            storage.putAll(new Gson().<Map<String, String>>fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType()));
        }
    }

    public String getOrDefault(String key) {
        return storage.getOrDefault(key, key);
    }
}
