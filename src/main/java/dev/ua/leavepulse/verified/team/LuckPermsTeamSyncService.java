/*
 * Fetches team assignments from the gateway's /v1/teams list and adds each listed player to the
 * named LuckPerms group as an inheritance node. start runs one sync and logs either the player
 * count or the failure message. The future from sync completes after all the user changes have
 * finished.
 */
package dev.ua.leavepulse.verified.team;

import dev.ua.leavepulse.verified.gateway.GatewayClient;
import dev.ua.theroer.magicutils.logger.LoggerCore;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.node.types.InheritanceNode;

public final class LuckPermsTeamSyncService implements AutoCloseable {
    private final LoggerCore logger;
    /**
     * This is a supplier, so the gateway client is looked up again on every sync.
     */
    private final Supplier<GatewayClient> gatewayClient;

    public LuckPermsTeamSyncService(LoggerCore logger, Supplier<GatewayClient> gatewayClient) {
        this.logger = logger;
        this.gatewayClient = gatewayClient;
    }

    public void start() {
        sync().whenComplete((synced, error) -> logger.info(error == null ? "Team sync: " + synced + " players." : "Team sync failed: " + error.getMessage()));
    }

    public CompletableFuture<Integer> sync() {
        // There is one modifyUser future per entry, and allOf waits for them all. The count is the
        // list size, so a repeated uuid counts twice. A uuid that does not parse makes
        // UUID.fromString throw, which fails the returned future.
        return gatewayClient.get().fetchList("/v1/teams", Team.class).thenCompose(teams -> CompletableFuture.allOf(teams.stream()
            .map(team -> LuckPermsProvider.get().getUserManager().modifyUser(UUID.fromString(team.uuid()),
                user -> user.data().add(InheritanceNode.builder(team.group()).build())))
            .toArray(CompletableFuture[]::new)).thenApply(done -> teams.size()));
    }

    @Override
    public void close() {
    }

    /**
     * A gateway list entry: the player UUID as text and the group name.
     */
    record Team(String uuid, String group) {
    }
}
