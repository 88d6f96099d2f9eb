// Stand-in for MagicUtils: closes what it manages, last first.
package dev.ua.theroer.magicutils.bootstrap;

import dev.ua.theroer.magicutils.config.ConfigManager;
import dev.ua.theroer.magicutils.logger.LoggerCore;
import dev.ua.theroer.magicutils.platform.Platform;

import java.util.*;

public record MagicRuntime(Platform platform, ConfigManager configManager, LoggerCore logger, Deque<Map.Entry<String, AutoCloseable>> managed)
    implements AutoCloseable {
    public synchronized <T extends AutoCloseable> T manage(String name, T resource) {
        managed.push(Map.entry(name, resource));
        return resource;
    }

    public <T> Resource<T> resource(String name, T value) { return new Resource<>(name, value); }
    public void onClose(String name, Runnable action) { manage(name, action::run); }

    @Override
    public synchronized void close() {
        while (!managed.isEmpty()) {
            Map.Entry<String, AutoCloseable> entry = managed.pop();
            try {
                entry.getValue().close();
            } catch (Exception e) {
                logger.warn("Failed to close " + entry.getKey() + ": " + e);
            }
        }
    }

    public record Resource<T>(String name, T value) {
        public T require() { return Objects.requireNonNull(value, name); }
    }
}
