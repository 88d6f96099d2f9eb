/*
 * Builds the ordered extras map for metrics snapshots. The map starts with the snapshot kind's
 * name, and bStats and maintenance entries can be added to it.
 */
package dev.ua.leavepulse.verified.metrics;

import java.util.*;
import java.util.function.*;

public final class MetricsExtras {
    private MetricsExtras() {
    }

    /**
     * The LinkedHashMap keeps insertion order and, unlike the Map.of it copies, can be changed.
     */
    public static Map<String, Object> base(MetricsSnapshotKind kind) { return new LinkedHashMap<>(Map.of("kind", kind.name())); }

    public static void appendBStats(Map<String, Object> extras, BStatsSnapshot bStats) {
        // A null snapshot adds no bStats keys. A missing UUID is stored as null.
        if (bStats != null) {
            extras.put("bstats_enabled", bStats.enabled());
            extras.put("bstats_server_uuid", bStats.serverUuid());
        }
    }

    public static void appendMaintenance(Map<String, Object> extras, BooleanSupplier enabled, Supplier<String> message) {
        extras.put("maintenance", enabled.getAsBoolean());
        // The message supplier is asked only while maintenance is on. Otherwise the entry is "".
        extras.put("maintenance_message", enabled.getAsBoolean() ? message.get() : "");
    }
}
