/*
 * Carries out gateway commands that change the Fabric server's MOTD or icon. When a maintenance
 * controller is given, it takes the MOTD command so that the maintenance layer owns the base MOTD.
 * Without one, the text is parsed and set on the main thread by reflectively calling setMotd or
 * setServerMotd. The avatar command downloads the URL into server-icon.png and reports the path.
 * Every handler completes its future with an ok or error result rather than exceptionally.
 */
package dev.ua.leavepulse.verified.fabric;

import dev.ua.leavepulse.verified.bridge.DiscordBridgeState;
import dev.ua.leavepulse.verified.gateway.AbstractGatewayCommandHandler;
import dev.ua.leavepulse.verified.gateway.GatewayCommandResult;
import dev.ua.leavepulse.verified.gateway.GatewayCommandUtils;
import dev.ua.theroer.magicutils.http.MagicHttpClient;
import dev.ua.theroer.magicutils.logger.LoggerCore;
import dev.ua.theroer.magicutils.platform.Platform;
import dev.ua.theroer.magicutils.platform.fabric.FabricComponentSerializer;
import dev.ua.theroer.magicutils.reflect.ReflectiveAccess;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

public final class FabricGatewayCommandHandler extends AbstractGatewayCommandHandler {
    private final Supplier<MinecraftServer> serverSupplier;
    private final Path iconPath;
    private final MagicHttpClient httpClient;
    private final FabricMaintenanceController maintenanceController;

    public FabricGatewayCommandHandler(
            Supplier<MinecraftServer> serverSupplier,
            Platform platform,
            LoggerCore logger,
            DiscordBridgeState bridgeState,
            MagicHttpClient httpClient,
            FabricMaintenanceController maintenanceController
    ) {
        super(platform, logger, bridgeState);
        this.serverSupplier = serverSupplier;
        // This is a relative path, so it resolves against the process working directory;
        // FabricMetricsProvider reads its favicon from the same file name.
        this.iconPath = Paths.get("server-icon.png");
        // httpClient must be present, while the maintenance controller may be null; a null
        // controller selects the direct MOTD path in handleMotdCommand.
        this.httpClient = Objects.requireNonNull(httpClient, "httpClient");
        this.maintenanceController = maintenanceController;
        setMaintenanceController(maintenanceController);
    }

    @Override
    protected CompletableFuture<GatewayCommandResult> handleMotdCommand(Map<String, Object> payload) {
        // A missing, non-string or blank "motd" value yields the "motd is empty" error without
        // touching the server.
        String motd = payload != null && payload.get("motd") instanceof String value ? value : "";
        if (motd.isBlank()) {
            return CompletableFuture.completedFuture(GatewayCommandResult.error("motd is empty"));
        }
        if (maintenanceController != null) {
            // A false answer from setBaseMotd becomes "motd update not supported", and an
            // exception becomes an error carrying its message.
            return maintenanceController.setBaseMotd(motd)
                    .thenApply(updated -> updated
                            ? GatewayCommandResult.ok(Map.of("motd", motd))
                            : GatewayCommandResult.error("motd update not supported"))
                    .exceptionally(error -> GatewayCommandResult.error(error.getMessage()));
        }
        // The server is fetched inside the task, so availability is checked at the moment the task
        // runs on the main thread.
        return runOnMain(() -> {
            MinecraftServer server = serverSupplier != null ? serverSupplier.get() : null;
            if (server == null) {
                return GatewayCommandResult.error("server not available");
            }
            if (!trySetMotd(server, motd)) {
                return GatewayCommandResult.error("motd update not supported");
            }
            return GatewayCommandResult.ok(Map.of("motd", motd));
        });
    }

    @Override
    protected CompletableFuture<GatewayCommandResult> handleAvatarCommand(Map<String, Object> payload) {
        String url = payload != null && payload.get("url") instanceof String value ? value : "";
        if (url.isBlank()) {
            return CompletableFuture.completedFuture(GatewayCommandResult.error("url is empty"));
        }
        // Download failures become error results with the exception message; on success the
        // written path is reported under "icon_path".
        return GatewayCommandUtils.downloadToFile(httpClient, url, iconPath)
                .thenApply(path -> GatewayCommandResult.ok(Map.of("icon_path", path.toString())))
                .exceptionally(error -> GatewayCommandResult.error(error.getMessage()));
    }

    private boolean trySetMotd(MinecraftServer server, String motd) {
        class_2561 text = FabricComponentSerializer.nativeParseSmart(motd);
        // Tries setMotd, then setServerMotd, each taking a class_2561. The first method found
        // decides the outcome: a failed invoke logs a warning and returns false without trying the
        // second name.
        for (String methodName : new String[]{"setMotd", "setServerMotd"}) {
            Method method = ReflectiveAccess.publicMethod(server.getClass(), methodName, class_2561.class).orElse(null);
            if (method == null) {
                continue;
            }
            try {
                method.invoke(server, text);
                return true;
            } catch (Exception e) {
                logWarn("Failed to update motd: " + e.getMessage());
                return false;
            }
        }
        return false;
    }
}
