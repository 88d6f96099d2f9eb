/*
 * Counts player sessions and total played time in memory from join and quit calls. It uses a
 * concurrent map and atomic counters so that several threads can call it.
 */
package dev.ua.leavepulse.verified.metrics;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class PlaytimeTracker {
    private final Map<UUID, Long> joinedAt = new ConcurrentHashMap<>();
    private final AtomicLong sessions = new AtomicLong();
    private final AtomicLong playedMillis = new AtomicLong();

    public void join(UUID player) {
        // A second join without a quit resets the start time and counts one more session.
        joinedAt.put(player, System.currentTimeMillis());
        sessions.incrementAndGet();
    }

    public void quit(UUID player) {
        // A quit with no recorded join adds about zero, because the fallback is the current time.
        playedMillis.addAndGet(System.currentTimeMillis() - joinedAt.getOrDefault(player, System.currentTimeMillis()));
        joinedAt.remove(player);
    }

    public void appendExtras(Map<String, Object> extras) {
        extras.put("playtime_sessions", sessions.get());
        // Integer division truncates, so 1999 ms gives 1 second.
        extras.put("playtime_seconds", playedMillis.get() / 1000);
    }
}
