/*
 * Builds metrics snapshots of the Fabric server: online and maximum players, a version
 * description, the MOTD, an optional favicon and a map of extras. Each snapshot reads the server
 * through the supplier and returns MetricsSnapshot.empty() when there is none. Extras start from
 * the snapshot kind, then receive bStats data, version details, playtime and maintenance state, in
 * that order, all appended to one map. Version and MOTD are found by reflection, with fallbacks.
 */
package dev.ua.leavepulse.verified.fabric;

import dev.ua.leavepulse.verified.metrics.BStatsSnapshot;
import dev.ua.leavepulse.verified.metrics.FaviconCache;
import dev.ua.leavepulse.verified.metrics.MetricsExtras;
import dev.ua.leavepulse.verified.metrics.MetricsProvider;
import dev.ua.leavepulse.verified.metrics.MetricsSnapshot;
import dev.ua.leavepulse.verified.metrics.MetricsSnapshotKind;
import dev.ua.leavepulse.verified.metrics.PlaytimeTracker;
import dev.ua.leavepulse.verified.version.MinecraftVersionInfo;
import dev.ua.leavepulse.verified.version.MinecraftVersionSupport;
import dev.ua.leavepulse.verified.version.ViaVersionSupport;
import dev.ua.theroer.magicutils.reflect.ReflectiveAccess;

import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

public final class FabricMetricsProvider implements MetricsProvider {
    private final Supplier<MinecraftServer> serverSupplier;
    private final BooleanSupplier includeFavicon;
    private final FaviconCache faviconCache;
    private final PlaytimeTracker playtime;
    private final Supplier<BStatsSnapshot> bStatsSupplier;
    private final BooleanSupplier maintenanceEnabled;
    private final Supplier<String> maintenanceMessageSupplier;

    public FabricMetricsProvider(
            Supplier<MinecraftServer> serverSupplier,
            BooleanSupplier includeFavicon,
            PlaytimeTracker playtime,
            Supplier<BStatsSnapshot> bStatsSupplier,
            BooleanSupplier maintenanceEnabled,
            Supplier<String> maintenanceMessageSupplier
    ) {
        this.serverSupplier = serverSupplier;
        // Null suppliers here become defaults: no favicon, maintenance off and an empty message.
        // serverSupplier, playtime and bStatsSupplier stay nullable and are checked where they are
        // used.
        this.includeFavicon = includeFavicon != null ? includeFavicon : () -> false;
        // This is the same relative file name that FabricGatewayCommandHandler downloads the icon
        // into.
        this.faviconCache = new FaviconCache(Paths.get("server-icon.png"));
        this.playtime = playtime;
        this.bStatsSupplier = bStatsSupplier;
        this.maintenanceEnabled = maintenanceEnabled != null ? maintenanceEnabled : () -> false;
        this.maintenanceMessageSupplier = maintenanceMessageSupplier != null ? maintenanceMessageSupplier : () -> "";
    }

    @Override
    public MetricsSnapshot snapshot() {
        // The no-argument form always asks for a FULL snapshot.
        return snapshot(MetricsSnapshotKind.FULL);
    }

    @Override
    public MetricsSnapshot snapshot(MetricsSnapshotKind kind) {
        MinecraftServer server = serverSupplier != null ? serverSupplier.get() : null;
        if (server == null) {
            return MetricsSnapshot.empty();
        }
        // online is null rather than 0 when the player list is missing.
        Integer online = server.method_3760() != null ? server.method_3760().method_14571().size() : null;
        Integer maxPlayers = server.method_3802();
        MinecraftVersionInfo versionInfo = resolveVersion(server);
        String version = versionInfo.displayVersion();
        String motd = resolveMotd(server);
        String favicon = "";
        // The favicon stays "" unless includeFavicon is true when this snapshot is taken.
        if (includeFavicon.getAsBoolean()) {
            favicon = faviconCache.load();
        }
        Map<String, Object> extras = MetricsExtras.base(kind);
        MetricsExtras.appendBStats(extras, bStatsSupplier != null ? bStatsSupplier.get() : null);
        versionInfo.appendExtras(extras);
        if (playtime != null) {
            playtime.appendExtras(extras);
        }
        MetricsExtras.appendMaintenance(extras, maintenanceEnabled, maintenanceMessageSupplier);
        return new MetricsSnapshot(online, maxPlayers, version, motd, favicon, extras);
    }

    private MinecraftVersionInfo resolveVersion(MinecraftServer server) {
        if (server == null) {
            return MinecraftVersionInfo.empty();
        }
        // A range detected by ViaVersionSupport takes precedence over the server's own version.
        MinecraftVersionInfo via = ViaVersionSupport.detectSupportedRange().orElse(MinecraftVersionInfo.empty());
        if (!via.isEmpty()) {
            return via;
        }
        // A String from getVersion is parsed directly. Otherwise the result of getName is tried,
        // and if that is null or parses empty, the object's toString is parsed; every parse is
        // tagged "fabric".
        Object version = ReflectiveAccess.publicMethod(server.getClass(), "getVersion")
                .flatMap(method -> ReflectiveAccess.invoke(method, server))
                .orElse(null);
        if (version == null) {
            return MinecraftVersionInfo.empty();
        }
        if (version instanceof String value) {
            return MinecraftVersionSupport.parseLoose(value, "fabric");
        }
        Object name = ReflectiveAccess.publicMethod(version.getClass(), "getName")
                .flatMap(method -> ReflectiveAccess.invoke(method, version))
                .orElse(null);
        if (name != null) {
            MinecraftVersionInfo detected = MinecraftVersionSupport.parseLoose(name.toString(), "fabric");
            if (!detected.isEmpty()) {
                return detected;
            }
        }
        return MinecraftVersionSupport.parseLoose(version.toString(), "fabric");
    }

    /**
     * Uses the same getMotd then getServerMotd lookup as
     * FabricMaintenanceController.readServerMotd, but a missing MOTD yields "" instead of null.
     */
    private String resolveMotd(MinecraftServer server) {
        if (server == null) {
            return "";
        }
        Object motd = ReflectiveAccess.publicMethod(server.getClass(), "getMotd")
                .flatMap(method -> ReflectiveAccess.invoke(method, server))
                .orElse(null);
        if (motd == null) {
            motd = ReflectiveAccess.publicMethod(server.getClass(), "getServerMotd")
                    .flatMap(method -> ReflectiveAccess.invoke(method, server))
                    .orElse(null);
        }
        if (motd instanceof class_2561 text) {
            return text.getString();
        }
        return motd != null ? motd.toString() : "";
    }
}
