// Stand-in for MagicUtils: a report of named sections.
package dev.ua.theroer.magicutils.diagnostics;

import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public record DiagnosticsService(Map<String, Supplier<String>> sections) {
    public void section(String name, Supplier<String> content) { sections.put(name, content); }

    public String report() {
        return "Diagnostics:" + sections.keySet().stream().sorted().map(name -> "\n" + name + ": " + sections.get(name).get()).collect(Collectors.joining());
    }
}
