package dev.ua.leavepulse.verified.version;

import dev.ua.theroer.magicutils.reflect.ReflectiveAccess;

import java.util.Optional;

/** ViaVersion's supported versions, through reflection, so that ViaVersion stays optional. */
public final class ViaVersionSupport {
    private ViaVersionSupport() {
    }

    public static Optional<MinecraftVersionInfo> detectSupportedRange() {
        try {
            Object api = Class.forName("com.viaversion.viaversion.api.Via").getMethod("getAPI").invoke(null);
            return ReflectiveAccess.publicMethod(api.getClass(), "getSupportedProtocolVersions")
                .flatMap(method -> ReflectiveAccess.invoke(method, api))
                .map(versions -> MinecraftVersionSupport.parseLoose(versions.toString(), "viaversion"))
                .filter(info -> !info.isEmpty());
        } catch (ReflectiveOperationException | RuntimeException e) {
            return Optional.empty();
        }
    }
}
