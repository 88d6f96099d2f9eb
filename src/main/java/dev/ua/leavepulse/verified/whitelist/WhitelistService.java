package dev.ua.leavepulse.verified.whitelist;

import dev.ua.leavepulse.verified.config.VerifiedConfig;
import dev.ua.leavepulse.verified.gateway.GatewayClient;
import dev.ua.theroer.magicutils.logger.LoggerCore;

import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

/** With the whitelist off or no list loaded, everyone is ALLOWED; else a listed player (by uuid or name) has its state, others are DENIED. */
public final class WhitelistService implements AutoCloseable {
    private final LoggerCore logger;
    private final VerifiedConfig config;
    private final Supplier<GatewayClient> gatewayClient;
    private volatile Map<String, WhitelistAccessState> states;

    public WhitelistService(LoggerCore logger, VerifiedConfig config, Supplier<GatewayClient> gatewayClient) {
        this.logger = logger;
        this.config = config;
        this.gatewayClient = gatewayClient;
    }

    public void start() {
        refresh().exceptionally(error -> {
            logger.warn("Whitelist not loaded: " + error.getMessage());
            return 0;
        });
    }

    public void restart() {
        close();
        start();
    }

    public CompletableFuture<Integer> refresh() {
        if (!config.getWhitelist().isEnabled()) {
            return CompletableFuture.completedFuture(0);
        }
        return gatewayClient.get().fetchList("/v1/whitelist", Entry.class).thenApply(entries -> {
            Map<String, WhitelistAccessState> loaded = new HashMap<>();
            entries.forEach(entry -> {
                loaded.put(entry.uuid(), entry.state());
                loaded.put(String.valueOf(entry.name()).toLowerCase(), entry.state());
            });
            states = loaded;
            return entries.size();
        });
    }

    public WhitelistAccessState stateOf(UUID player, String name) {
        Map<String, WhitelistAccessState> current = states;
        if (current == null) {
            return WhitelistAccessState.ALLOWED;
        }
        return current.getOrDefault(player.toString(), current.getOrDefault(String.valueOf(name).toLowerCase(), WhitelistAccessState.DENIED));
    }

    public boolean isLoaded() {
        return states != null;
    }

    @Override
    public void close() {
        states = null;
    }

    record Entry(String uuid, String name, WhitelistAccessState state) {
    }
}
