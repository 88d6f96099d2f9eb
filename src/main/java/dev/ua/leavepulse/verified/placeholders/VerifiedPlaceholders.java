/*
 * Registers two placeholders: the fixed version string and the service's connection state.
 * unregister removes both by name.
 */
package dev.ua.leavepulse.verified.placeholders;

import dev.ua.leavepulse.verified.LeavePulseService;
import dev.ua.theroer.magicutils.placeholders.PlaceholderRegistry;

public final class VerifiedPlaceholders {
    private VerifiedPlaceholders() {
    }

    public static void register(LeavePulseService service, String version) {
        PlaceholderRegistry.register("leavepulse_version", () -> version);
        // The supplier asks the service each time it is called, giving "true" or "false".
        PlaceholderRegistry.register("leavepulse_connected", () -> String.valueOf(service.isConnected()));
    }

    public static void unregister() {
        PlaceholderRegistry.unregister("leavepulse_version");
        PlaceholderRegistry.unregister("leavepulse_connected");
    }
}
