/*
 * Keeps an in-memory whitelist loaded from the gateway's /v1/whitelist and answers each player's
 * access state from it. Until a load succeeds, and after close, the list is null and every player
 * is ALLOWED. Once a list is loaded, a player who matches no entry is DENIED. refresh does nothing
 * while the whitelist is disabled in config, and restart clears the list before loading again.
 */
package dev.ua.leavepulse.verified.whitelist;

import dev.ua.leavepulse.verified.config.VerifiedConfig;
import dev.ua.leavepulse.verified.gateway.GatewayClient;
import dev.ua.theroer.magicutils.logger.LoggerCore;

import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public final class WhitelistService implements AutoCloseable {
    private final LoggerCore logger;
    private final VerifiedConfig config;
    private final Supplier<GatewayClient> gatewayClient;
    /**
     * Replaced as a whole on each successful fetch. It is volatile so readers see the new list.
     */
    private volatile List<Entry> entries;

    public WhitelistService(LoggerCore logger, VerifiedConfig config, Supplier<GatewayClient> gatewayClient) {
        this.logger = logger;
        this.config = config;
        this.gatewayClient = gatewayClient;
    }

    public void start() {
        // A failed load is logged and leaves the entries as they were.
        refresh().exceptionally(error -> {
            logger.warn("Whitelist not loaded: " + error.getMessage());
            return 0;
        });
    }

    public void restart() {
        // Clearing first means every player is ALLOWED until the new load completes.
        close();
        start();
    }

    public CompletableFuture<Integer> refresh() {
        // A disabled whitelist leaves the entries untouched, so a list loaded earlier still
        // applies.
        if (!config.getWhitelist().isEnabled()) {
            return CompletableFuture.completedFuture(0);
        }
        return gatewayClient.get().fetchList("/v1/whitelist", Entry.class).thenApply(loaded -> {
            entries = loaded;
            return loaded.size();
        });
    }

    public WhitelistAccessState stateOf(UUID player, String name) {
        // Read once into a local, so one check uses a single list even if refresh swaps it
        // meanwhile.
        List<Entry> current = entries;
        if (current == null) {
            return WhitelistAccessState.ALLOWED;
        }
        // The first entry in list order wins. It matches by UUID text or by name ignoring case, so
        // an entry named Alice matches alice. String.valueOf keeps a null name from throwing.
        return current.stream().filter(entry -> player.toString().equals(entry.uuid()) || String.valueOf(name).equalsIgnoreCase(entry.name()))
            .map(Entry::state).findFirst().orElse(WhitelistAccessState.DENIED);
    }

    public boolean isLoaded() { return entries != null; }

    @Override
    public void close() { entries = null; }

    record Entry(String uuid, String name, WhitelistAccessState state) {
    }
}
