/*
 * Snapshot kinds. FULL is the only value, and its name goes into the extras.
 */
package dev.ua.leavepulse.verified.metrics;

public enum MetricsSnapshotKind {
    FULL
}
