// Stand-in for Minecraft's Component (host stand-in): literal text, or a translation key resolved
// from assets/<namespace>/lang/en_us.json on the classpath with %s arguments.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Component {
    private static final Map<String, Map<String, String>> LANGUAGES = new HashMap<>();
    private final String text;
    private final Object[] args;

    private Component(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    /**
     * A key with no translation shows as itself, as in the game.
     */
    public String getString() {
        if (args == null) {
            return text;
        }
        String[] parts = text.split("\\.");
        // Only the key's second dot-separated part picks the language file searched; the game
        // merges every namespace's file.
        String pattern = parts.length > 1 ? LANGUAGES.computeIfAbsent(parts[1], Component::loadLanguage).getOrDefault(text, text) : text;
        StringBuilder result = new StringBuilder();
        int argument = 0;
        for (int i = 0; i < pattern.length(); i++) {
            // Only plain %s is filled here; the game also handles positional %1$s and the %%
            // escape.
            if (pattern.startsWith("%s", i) && argument < args.length) {
                Object arg = args[argument++];
                result.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
                i++;
            } else {
                result.append(pattern.charAt(i));
            }
        }
        return result.toString();
    }

    private static Map<String, String> loadLanguage(String namespace) {
        InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json");
        if (stream == null) {
            return Map.of();
        }
        return new Gson().fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() { }.getType());
    }
}
