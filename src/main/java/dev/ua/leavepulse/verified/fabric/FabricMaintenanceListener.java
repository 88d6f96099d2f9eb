/*
 * Disconnects a joining player when the maintenance controller says they should be blocked, using
 * the controller's current kick message. Joins without a player are ignored, and with no
 * controller every join is allowed.
 */
package dev.ua.leavepulse.verified.fabric;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

public final class FabricMaintenanceListener {
    private final FabricMaintenanceController maintenanceController;

    public FabricMaintenanceListener(FabricMaintenanceController maintenanceController) {
        this.maintenanceController = maintenanceController;
    }

    public void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            if (handler == null || handler.method_32311() == null || maintenanceController == null) {
                return;
            }
            if (!maintenanceController.shouldBlock(handler.method_32311())) {
                return;
            }
            handler.method_52396(maintenanceController.currentKickMessage());
        });
    }
}
