// Stand-in for MagicUtils: schedulers on daemon threads.
package dev.ua.theroer.magicutils.platform;

import java.util.concurrent.Executors;

public interface TaskSchedulers {
    static ManagedScheduler newManagedScheduler(String name) {
        return new ManagedScheduler(Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        }));
    }
}
