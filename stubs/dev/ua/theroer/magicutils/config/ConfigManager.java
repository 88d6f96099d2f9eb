// Stand-in for MagicUtils: JSON config with defaults and reload.
package dev.ua.theroer.magicutils.config;

import com.google.gson.*;

import dev.ua.theroer.magicutils.logger.LoggerCore;

import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BiConsumer;

public record ConfigManager(Path file, LoggerCore logger, Map<Class<?>, Object> configs, List<BiConsumer<Object, Set<String>>> listeners) {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public <T> T register(Class<T> type) {
        configs.put(type, type);
        reload();
        return get(type);
    }

    public <T> T get(Class<T> type) { return type.isInstance(configs.get(type)) ? type.cast(configs.get(type)) : null; }

    public void reload() {
        configs.forEach((type, old) -> {
            Object fresh = read(type);
            if (fresh != null) {
                configs.put(type, fresh);
                listeners.forEach(listener -> listener.accept(fresh, GSON.toJsonTree(fresh).getAsJsonObject().keySet()));
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <T> AutoCloseable subscribeChanges(Class<T> type, BiConsumer<T, Set<String>> listener) {
        listeners.add((BiConsumer<Object, Set<String>>) listener);
        return () -> listeners.remove(listener);
    }

    private Object read(Class<?> type) {
        try {
            if (Files.notExists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, GSON.toJson(type.getDeclaredConstructor().newInstance()));
            }
            return GSON.fromJson(Files.readString(file), type);
        } catch (Exception e) {
            logger.warn("Cannot read " + file + ": " + e.getMessage());
            return null;
        }
    }
}
