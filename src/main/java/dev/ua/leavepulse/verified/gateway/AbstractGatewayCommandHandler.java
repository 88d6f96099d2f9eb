/*
 * Dispatches commands polled from the gateway by type and turns each into a GatewayCommandResult.
 * Maintenance, whitelist and team sync go to optional services set after construction. Bridge
 * config and Discord messages change shared bridge state on the main thread. motd and avatar are
 * left to subclasses. An unknown type, a missing service or any thrown error becomes an error
 * result instead of a failed future.
 */
package dev.ua.leavepulse.verified.gateway;

import dev.ua.leavepulse.verified.bridge.DiscordBridgeState;
import dev.ua.leavepulse.verified.maintenance.AbstractMotdMaintenanceController;
import dev.ua.leavepulse.verified.team.LuckPermsTeamSyncService;
import dev.ua.leavepulse.verified.whitelist.WhitelistService;
import dev.ua.theroer.magicutils.logger.LoggerCore;
import dev.ua.theroer.magicutils.platform.Platform;

import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;

public abstract class AbstractGatewayCommandHandler {
    private final Platform platform;
    private final LoggerCore logger;
    private final DiscordBridgeState bridgeState;
    /**
     * These are volatile because the setters may run while commands are already being handled. A
     * null service makes its command fail with the given message.
     */
    private volatile AbstractMotdMaintenanceController<?, ?> maintenanceController;
    private volatile WhitelistService whitelistService;
    private volatile LuckPermsTeamSyncService teamSyncService;

    protected AbstractGatewayCommandHandler(Platform platform, LoggerCore logger, DiscordBridgeState bridgeState) {
        this.platform = platform;
        this.logger = logger;
        this.bridgeState = bridgeState;
    }

    public void setMaintenanceController(AbstractMotdMaintenanceController<?, ?> maintenanceController) { this.maintenanceController = maintenanceController; }
    public void setWhitelistService(WhitelistService whitelistService) { this.whitelistService = whitelistService; }
    public void setTeamSyncService(LuckPermsTeamSyncService teamSyncService) { this.teamSyncService = teamSyncService; }

    public CompletableFuture<GatewayCommandResult> handle(String type, Map<String, Object> payload) {
        // A null payload is treated as an empty map, so lookups return null instead of throwing.
        Map<String, Object> args = payload != null ? payload : Map.of();
        // On a done future, so that a throw fails the future too.
        return CompletableFuture.completedFuture(type).thenCompose(kind -> switch (String.valueOf(kind)) {
            // String.valueOf turns a null type into "null", which falls through to default.
            case "motd" -> handleMotdCommand(args);
            case "avatar" -> handleAvatarCommand(args);
            // "enabled" is true only for Boolean true. A non-string message throws
            // ClassCastException, which ends up as an error result.
            case "maintenance" -> Objects.requireNonNull(maintenanceController, "maintenance is not available").setEnabled(Boolean.TRUE.equals(args.get("enabled")), (String) args.get("message"))
                .thenApply(enabled -> GatewayCommandResult.ok(Map.of("enabled", enabled)));
            // requireNonNull throws inside thenCompose, and the exceptionally stage below reports
            // the message.
            case "whitelist_refresh" -> Objects.requireNonNull(whitelistService, "whitelist is not available").refresh().thenApply(entries -> GatewayCommandResult.ok(Map.of("entries", entries)));
            case "team_sync" -> Objects.requireNonNull(teamSyncService, "team sync is not available").sync().thenApply(synced -> GatewayCommandResult.ok(Map.of("synced", synced)));
            // The reply reports the enabled flag after the update has been applied.
            case "bridge_config" -> runOnMain(() -> {
                bridgeState.update(args);
                return GatewayCommandResult.ok(Map.of("enabled", bridgeState.isEnabled()));
            });
            case "discord_message" -> runOnMain(() -> {
                if (args.get("uuid") != null) {
                    // Recording the pair first makes the chat relay skip the same player and
                    // content for the next 10 seconds. A malformed uuid throws
                    // IllegalArgumentException, which becomes an error result.
                    bridgeState.loopGuard().remember(UUID.fromString((String) args.get("uuid")), (String) args.get("content"));
                }
                // A missing author or content prints as "null".
                platform.broadcast(Component.text("[Discord] " + args.get("author") + ": " + args.get("content")));
                return GatewayCommandResult.ok(Map.of());
            });
            default -> throw new IllegalArgumentException("unknown command type " + type);
        }).exceptionally(error -> {
            // Failures from thenCompose arrive wrapped in CompletionException, so the cause's
            // message is used; an unknown type "x" yields "unknown command type x".
            String message = error.getCause() != null ? error.getCause().getMessage() : error.getMessage();
            logWarn("Gateway command " + type + " failed: " + message);
            return GatewayCommandResult.error(message);
        });
    }

    /**
     * A throw from this method also becomes an error result, because it runs inside thenCompose.
     */
    protected abstract CompletableFuture<GatewayCommandResult> handleMotdCommand(Map<String, Object> payload);

    protected abstract CompletableFuture<GatewayCommandResult> handleAvatarCommand(Map<String, Object> payload);

    /**
     * Overridable hook; by default it runs the task through the platform's runOnMain.
     */
    protected CompletableFuture<GatewayCommandResult> runOnMain(Supplier<GatewayCommandResult> task) { return platform.runOnMain(task); }
    protected void logWarn(String message) { logger.warn(message); }
}
