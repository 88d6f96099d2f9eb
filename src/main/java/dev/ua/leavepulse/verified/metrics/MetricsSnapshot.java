package dev.ua.leavepulse.verified.metrics;

import java.util.Map;

/** What one ingest reports. online is null when the count is unknown. */
public record MetricsSnapshot(Integer online, Integer maxPlayers, String version, String motd, String favicon, Map<String, Object> extras) {
    public static MetricsSnapshot empty() {
        return new MetricsSnapshot(null, null, "", "", "", Map.of());
    }
}
