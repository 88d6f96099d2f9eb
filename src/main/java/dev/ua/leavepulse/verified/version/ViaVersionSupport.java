/*
 * Finds ViaVersion by reflection, so this code does not depend on it being present, and turns the
 * text of its supported protocol versions into a version range.
 */
package dev.ua.leavepulse.verified.version;

import java.util.Optional;

public final class ViaVersionSupport {
    private ViaVersionSupport() {
    }

    public static Optional<MinecraftVersionInfo> detectSupportedRange() {
        try {
            Object api = Class.forName("com.viaversion.viaversion.api.Via").getMethod("getAPI").invoke(null);
            Object versions = api.getClass().getMethod("getSupportedProtocolVersions").invoke(api);
            // Parses String.valueOf of the returned object. If that text has no x.y number, the
            // result is present but holds empty info.
            return Optional.of(MinecraftVersionSupport.parseLoose(String.valueOf(versions), "viaversion"));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return Optional.empty();
        }
    }
}
