/*
 * Runs the plugin's regular gateway traffic over one shared GatewayClient. start registers the
 * config and then schedules two jobs on one managed scheduler: a metrics ingest and a command
 * poll. Polled commands go to the handler, and each result is posted back under the command's id.
 * Bridge events are posted one at a time as they occur. Every gateway future passes through watch,
 * so a failure is logged instead of being silently dropped.
 */
package dev.ua.leavepulse.verified;

import dev.ua.leavepulse.verified.config.VerifiedConfig;
import dev.ua.leavepulse.verified.gateway.*;
import dev.ua.leavepulse.verified.metrics.*;
import dev.ua.theroer.magicutils.bootstrap.MagicRuntime;
import dev.ua.theroer.magicutils.logger.LoggerCore;
import dev.ua.theroer.magicutils.platform.*;

import java.util.UUID;
import java.util.concurrent.*;

public final class LeavePulseService implements AutoCloseable {
    private final MagicRuntime runtime;
    private final LoggerCore logger;
    private final GatewayClient gatewayClient;
    /**
     * Set by start and read by postBridgeEvent. It is volatile so that threads posting bridge
     * events see the value start wrote.
     */
    private volatile String platform;
    /**
     * Stays null if start returns early or is never called; close checks for that.
     */
    private ManagedScheduler scheduler;

    public LeavePulseService(MagicRuntime runtime, LoggerCore logger) {
        this.runtime = runtime;
        this.logger = logger;
        // The client fetches the config through getConfig on every request, so a reload changes
        // the URL and token without rebuilding the client.
        this.gatewayClient = new GatewayClient(this::getConfig);
    }

    public void start(MetricsProvider metrics, AbstractGatewayCommandHandler handler, String version, String platform) {
        this.platform = platform;
        VerifiedConfig config = this.runtime.configManager().register(VerifiedConfig.class);
        // If registration yields no config, nothing is scheduled and the service stays idle.
        if (config == null) {
            return;
        }
        this.scheduler = TaskSchedulers.newManagedScheduler("leavepulse-gateway");
        // The snapshot is taken on the main thread through runOnMain and then sent from there. The
        // first run is immediate. The period comes from the config read here, so a later reload
        // does not change it.
        this.scheduler.executor().scheduleAtFixedRate(() -> watch("ingest", this.runtime.platform()
            .runOnMain(() -> metrics.snapshot(MetricsSnapshotKind.FULL))
            .thenCompose(snapshot -> this.gatewayClient.ingest(snapshot, version, platform))),
            0, config.getIngest().getIntervalSeconds(), TimeUnit.SECONDS);
        // Uses a fixed delay, so a slow poll pushes the next one back instead of overlapping it.
        // Each command is handled separately, and its result is posted to /v1/commands/ followed
        // by the command id.
        this.scheduler.executor().scheduleWithFixedDelay(() -> watch("poll", this.gatewayClient
            .fetchList("/v1/commands", GatewayClient.GatewayCommand.class)
            .thenAccept(commands -> commands.forEach(command -> handler.handle(command.type(), command.payload())
                .thenAccept(result -> this.gatewayClient.post("/v1/commands/" + command.id(), result))))),
            0, config.getGateway().getPollSeconds(), TimeUnit.SECONDS);
    }

    public VerifiedConfig getConfig() { return this.runtime.configManager().get(VerifiedConfig.class); }
    public GatewayClient getGatewayClient() { return this.gatewayClient; }
    public boolean isConnected() { return this.gatewayClient.isConnected(); }
    public void reload() { this.runtime.configManager().reload(); }

    public void notifyBridgePowerEvent(String event, String platform) {
        // Power events carry the caller's platform and leave every player field null.
        watch(event, this.gatewayClient.post("/v1/bridge", new GatewayClient.BridgeEvent(event, platform, null, null, null)));
    }

    public void postBridgeEvent(String type, UUID player, String name, String message) {
        // Uses the platform stored by start. player must not be null, because toString is called
        // on it.
        watch(type, this.gatewayClient.post("/v1/bridge", new GatewayClient.BridgeEvent(type, this.platform, player.toString(), name, message)));
    }

    @Override
    public void close() {
        if (this.scheduler != null) {
            this.scheduler.close();
        }
    }

    /**
     * Attaches only a logging handler and discards the resulting future, so the caller gets
     * nothing back.
     */
    private void watch(String what, CompletableFuture<?> call) {
        call.exceptionally(error -> {
            this.logger.warn("Gateway " + what + " failed: " + error.getMessage());
            return null;
        });
    }
}
