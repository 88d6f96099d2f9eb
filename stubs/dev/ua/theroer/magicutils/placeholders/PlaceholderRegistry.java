// Stand-in for MagicUtils: the %placeholder% registry.
package dev.ua.theroer.magicutils.placeholders;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public interface PlaceholderRegistry {
    Map<String, Supplier<String>> PLACEHOLDERS = new ConcurrentHashMap<>();

    static void register(String key, Supplier<String> value) { PLACEHOLDERS.put(key, value); }
    static void unregister(String key) { PLACEHOLDERS.remove(key); }

    static String resolve(String text) {
        for (Map.Entry<String, Supplier<String>> entry : PLACEHOLDERS.entrySet()) {
            text = text.replace("%" + entry.getKey() + "%", entry.getValue().get());
        }
        return text;
    }
}
