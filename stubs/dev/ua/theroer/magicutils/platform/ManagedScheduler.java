// Stand-in for MagicUtils: a scheduler the runtime closes.
package dev.ua.theroer.magicutils.platform;

import java.util.concurrent.ScheduledExecutorService;

public record ManagedScheduler(ScheduledExecutorService executor) implements AutoCloseable {
    @Override
    public void close() { executor.shutdownNow(); }
}
