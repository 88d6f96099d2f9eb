// Stand-in for MagicUtils: a report of named sections.
package dev.ua.theroer.magicutils.diagnostics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public final class DiagnosticsService {
    private final Map<String, Supplier<String>> sections = new ConcurrentHashMap<>();

    public void section(String name, Supplier<String> content) { sections.put(name, content); }

    public String report() {
        StringBuilder report = new StringBuilder("Diagnostics:");
        sections.keySet().stream().sorted().forEach(name -> report.append("\n").append(name).append(": ").append(sections.get(name).get()));
        return report.toString();
    }
}
