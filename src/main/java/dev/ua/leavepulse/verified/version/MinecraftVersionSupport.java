/*
 * Extracts a version range from free text: the first x.y or x.y.z number found is min, and the
 * last one is max.
 */
package dev.ua.leavepulse.verified.version;

import java.util.regex.*;

public final class MinecraftVersionSupport {
    private static final Pattern VERSION = Pattern.compile("\\d+\\.\\d+(\\.\\d+)?");

    private MinecraftVersionSupport() {
    }

    public static MinecraftVersionInfo parseLoose(String raw, String platform) {
        Matcher matcher = VERSION.matcher(raw);
        if (!matcher.find()) {
            // Text with no such number gives the empty info with an empty platform.
            return MinecraftVersionInfo.empty();
        }
        String min = matcher.group();
        String max = min;
        // This keeps the last match, not the highest. "1.21, 1.8" gives min 1.21 and max 1.8.
        while (matcher.find()) {
            max = matcher.group();
        }
        return new MinecraftVersionInfo(min, max, platform);
    }
}
