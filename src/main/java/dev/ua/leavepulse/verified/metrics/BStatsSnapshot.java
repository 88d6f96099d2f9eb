/*
 * Holds the bStats enabled flag and the server UUID, which is null when absent.
 */
package dev.ua.leavepulse.verified.metrics;

public record BStatsSnapshot(boolean enabled, String serverUuid) {
}
