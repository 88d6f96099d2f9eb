package dev.ua.leavepulse.verified.version;

import java.util.Optional;

public final class ViaVersionSupport {
    private ViaVersionSupport() {
    }

    /** Read through reflection; empty when ViaVersion is absent. */
    public static Optional<MinecraftVersionInfo> detectSupportedRange() {
        try {
            Object api = Class.forName("com.viaversion.viaversion.api.Via").getMethod("getAPI").invoke(null);
            Object versions = api.getClass().getMethod("getSupportedProtocolVersions").invoke(api);
            return Optional.of(MinecraftVersionSupport.parseLoose(String.valueOf(versions), "viaversion")).filter(info -> !info.isEmpty());
        } catch (ReflectiveOperationException | RuntimeException e) {
            return Optional.empty();
        }
    }
}
