/*
 * Holds a supported Minecraft version range and the platform it came from. It shows the range as
 * one version or as "min - max" and writes it into the metrics extras.
 */
package dev.ua.leavepulse.verified.version;

import java.util.Map;

public record MinecraftVersionInfo(String min, String max, String platform) {
    public static MinecraftVersionInfo empty() { return new MinecraftVersionInfo("", "", ""); }
    /**
     * Only min decides whether the range is empty.
     */
    public boolean isEmpty() { return min.isEmpty(); }
    /**
     * For example, 1.8 and 1.21.1 give "1.8 - 1.21.1", while equal ends give just one version.
     */
    public String displayVersion() { return min.equals(max) ? min : min + " - " + max; }

    public void appendExtras(Map<String, Object> extras) {
        extras.put("mc_version_min", min);
        extras.put("mc_version_max", max);
        extras.put("mc_platform", platform);
    }
}
