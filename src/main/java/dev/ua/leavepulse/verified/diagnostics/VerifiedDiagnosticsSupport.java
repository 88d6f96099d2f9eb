/*
 * Builds a configurer that adds one diagnostics section per feature. Each section is rendered from
 * a supplier when the report is produced, so features created or dropped later are reflected.
 */
package dev.ua.leavepulse.verified.diagnostics;

import dev.ua.leavepulse.verified.LeavePulseService;
import dev.ua.leavepulse.verified.auth.GameAuthService;
import dev.ua.leavepulse.verified.maintenance.AbstractMotdMaintenanceController;
import dev.ua.leavepulse.verified.team.LuckPermsTeamSyncService;
import dev.ua.leavepulse.verified.whitelist.WhitelistService;
import dev.ua.theroer.magicutils.diagnostics.DiagnosticsService;

import java.util.function.*;

public final class VerifiedDiagnosticsSupport {
    private VerifiedDiagnosticsSupport() {
    }

    /**
     * Suppliers are passed instead of services, so a feature whose supplier returns null reports
     * "not running".
     */
    public static Consumer<DiagnosticsService> registryConfigurer(
        Supplier<LeavePulseService> service,
        Supplier<WhitelistService> whitelistService,
        Supplier<GameAuthService> gameAuthService,
        Supplier<? extends AbstractMotdMaintenanceController<?, ?>> maintenanceController,
        Supplier<LuckPermsTeamSyncService> teamSyncService
    ) {
        return diagnostics -> {
            // For example, this reads "connected true" after a successful gateway request.
            section(diagnostics, "gateway", service, value -> "connected " + value.isConnected());
            section(diagnostics, "whitelist", whitelistService, value -> "list loaded " + value.isLoaded());
            // Counts the sessions not yet authenticated; for example, "2 players not logged in".
            section(diagnostics, "game auth", gameAuthService, value -> value.pendingCount() + " players not logged in");
            section(diagnostics, "maintenance", maintenanceController, value -> value.isEnabled() ? "on: " + value.currentMessageText() : "off");
            // Team sync shows only whether a service is present.
            section(diagnostics, "team sync", teamSyncService, value -> "running");
        };
    }

    private static <T> void section(DiagnosticsService diagnostics, String name, Supplier<? extends T> supplier, Function<T, String> describe) {
        // Evaluated on each report: a null supplier value gives "not running", and otherwise
        // describe formats the value.
        diagnostics.section(name, () -> supplier.get() == null ? "not running" : describe.apply(supplier.get()));
    }
}
