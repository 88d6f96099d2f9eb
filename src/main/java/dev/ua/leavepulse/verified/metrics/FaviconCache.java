/*
 * Reads the icon file on every load call and returns it as a base64 PNG data URI, whatever its
 * bytes are. An unreadable file gives "".
 */
package dev.ua.leavepulse.verified.metrics;

import java.io.IOException;
import java.nio.file.*;
import java.util.Base64;

public final class FaviconCache {
    private final Path path;

    public FaviconCache(Path path) { this.path = path; }

    public String load() {
        try {
            return "data:image/png;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(path));
        } catch (IOException e) {
            return "";
        }
    }
}
