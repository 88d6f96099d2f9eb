package dev.ua.leavepulse.verified.metrics;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Sessions and seconds played since start; open sessions count up to now. */
public final class PlaytimeTracker {
    private final Map<UUID, Long> joinedAt = new ConcurrentHashMap<>();
    private final AtomicLong sessions = new AtomicLong();
    private final AtomicLong closedMillis = new AtomicLong();

    public void join(UUID player) {
        joinedAt.put(player, System.currentTimeMillis());
        sessions.incrementAndGet();
    }

    public void quit(UUID player) {
        Long since = joinedAt.remove(player);
        closedMillis.addAndGet(since != null ? System.currentTimeMillis() - since : 0);
    }

    public void appendExtras(Map<String, Object> extras) {
        long openMillis = joinedAt.values().stream().mapToLong(since -> System.currentTimeMillis() - since).sum();
        extras.put("playtime_sessions", sessions.get());
        extras.put("playtime_seconds", (closedMillis.get() + openMillis) / 1000);
    }
}
