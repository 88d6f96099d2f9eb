/*
 * Holds one metrics report. empty() gives null counts, empty strings and an immutable empty extras
 * map.
 */
package dev.ua.leavepulse.verified.metrics;

import java.util.Map;

public record MetricsSnapshot(Integer online, Integer maxPlayers, String version, String motd, String favicon, Map<String, Object> extras) {
    public static MetricsSnapshot empty() { return new MetricsSnapshot(null, null, "", "", "", Map.of()); }
}
