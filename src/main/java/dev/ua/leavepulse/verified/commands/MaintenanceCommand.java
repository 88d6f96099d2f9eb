/*
 * Command /maintenance with on, off and status subcommands, driving the maintenance controller and
 * replying with its state.
 */
package dev.ua.leavepulse.verified.commands;

import dev.ua.leavepulse.verified.maintenance.AbstractMotdMaintenanceController;
import dev.ua.theroer.magicutils.commands.*;
import dev.ua.theroer.magicutils.logger.LoggerCore;
import dev.ua.theroer.magicutils.platform.Platform;

import java.util.List;
import java.util.function.BiConsumer;

import net.kyori.adventure.text.Component;

public final class MaintenanceCommand extends MagicCommand {
    public MaintenanceCommand(Platform platform, AbstractMotdMaintenanceController<?, ?> controller, LoggerCore logger) {
        super("maintenance", true);
        // Shared status reply, also used after on and off so the sender sees the resulting state.
        BiConsumer<MagicSender, List<String>> status = (sender, args) -> sender.send(Component.text(controller.isEnabled()
            ? "Maintenance is on: " + controller.currentMessageText() : "Maintenance is off."));
        // Arguments are joined with spaces into the message; with no arguments it is an empty
        // string, not null. The status is sent only after setEnabled completes.
        subCommand("on", (sender, args) -> controller.setEnabled(true, String.join(" ", args)).thenRun(() -> status.accept(sender, args)));
        // Turning maintenance off passes no message.
        subCommand("off", (sender, args) -> controller.setEnabled(false, null).thenRun(() -> status.accept(sender, args)));
        subCommand("status", status);
    }
}
