/*
 * Reads the first readable bStats YAML file from an ordered list of candidate paths. It pulls out
 * whether the file is enabled and its serverUuid with regexes, not with a YAML parser.
 */
package dev.ua.leavepulse.verified.metrics;

import java.io.IOException;
import java.nio.file.*;
import java.util.List;
import java.util.regex.*;

public final class BStatsConfigReader {
    /**
     * Captures the word characters and hyphens after "serverUuid:" and an optional quote. For
     * example, serverUuid: 'b-1' gives b-1.
     */
    private static final Pattern UUID = Pattern.compile("(?m)^serverUuid:\\s*[\"']?([\\w-]+)");

    private BStatsConfigReader() {
    }

    public static BStatsSnapshot readFromCandidates(List<Path> candidates) {
        for (Path candidate : candidates) {
            try {
                String yaml = Files.readString(candidate);
                Matcher uuid = UUID.matcher(yaml);
                // Returns on the first file that can be read, even if it has neither key. enabled
                // needs a line that begins with "enabled: true".
                return new BStatsSnapshot(yaml.matches("(?s).*(^|\\n)enabled:\\s*true\\b.*"), uuid.find() ? uuid.group(1) : null);
            } catch (IOException e) {
                // Not readable: the next candidate.
            }
        }
        // Null when the list is empty or no candidate could be read.
        return null;
    }
}
