/*
 * Supplies metrics snapshots, either a default one or one of a requested kind.
 */
package dev.ua.leavepulse.verified.metrics;

public interface MetricsProvider {
    MetricsSnapshot snapshot();

    MetricsSnapshot snapshot(MetricsSnapshotKind kind);
}
