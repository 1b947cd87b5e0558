// Stand-in for the game's Language: English names read from assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Language {
    private static final Language INSTANCE = new Language();
    private static final Pattern ENTRY = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private final Map<String, String> entries = new HashMap<>();
    private final Set<String> loadedNamespaces = new HashSet<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    /** Keys look like "item.<namespace>.<path>"; the namespace's file is read on first use. */
    public synchronized String getOrDefault(String key, String fallback) {
        // The game loads every language file when resources load; this stub reads only the
        // en_us.json of the key's second dot part, on first lookup (item.rome.banner reads rome).
        String[] parts = key.split("\\.");
        if (parts.length >= 2 && loadedNamespaces.add(parts[1])) {
            load(parts[1]);
        }
        return entries.getOrDefault(key, fallback);
    }

    private void load(String namespace) {
        try (InputStream in = Language.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) {
                return;
            }
            Matcher matcher = ENTRY.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (matcher.find()) {
                entries.put(unescape(matcher.group(1)), unescape(matcher.group(2)));
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot read the language file of " + namespace, exception);
        }
    }

    private static String unescape(String text) {
        return text.replace("\\\"", "\"").replace("\\\\", "\\");
    }
}
