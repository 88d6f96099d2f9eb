/*
 * Shared command helpers. One adds help and diagnostics subcommands to a root command; the other
 * runs the PIN commands with common checks.
 */
package dev.ua.leavepulse.verified.commands;

import dev.ua.leavepulse.verified.lang.VerifiedMessages;
import dev.ua.theroer.magicutils.commands.*;
import dev.ua.theroer.magicutils.diagnostics.DiagnosticsService;
import dev.ua.theroer.magicutils.logger.LoggerCore;

import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.function.*;

import net.kyori.adventure.text.Component;

public final class VerifiedCommandSupport {
    private VerifiedCommandSupport() {
    }

    public static void attachRootUtilitySubCommands(MagicCommand root, LoggerCore logger, Supplier<Collection<MagicCommand>> commandManager, Supplier<DiagnosticsService> diagnosticsService) {
        // The supplier is read on each help call, so the listing reflects the commands present at
        // that moment.
        root.subCommand("help", (sender, args) -> commandManager.get().forEach(command -> sender.send(Component.text("/" + command.name() + " " + command.usage()))));
        // A null diagnostics service yields a fixed text instead of a report.
        root.subCommand("diagnostics", (sender, args) -> sender.send(Component.text(diagnosticsService.get() != null ? diagnosticsService.get().report() : "Diagnostics are off.")));
    }

    static void runPinCommand(MagicSender sender, List<String> args, int count, String usage, Function<List<String>, CompletableFuture<String>> action) {
        // A sender without a player id gets the no_session text, and no action runs.
        if (sender.playerId() == null) {
            sender.send(VerifiedMessages.raw(sender, "leavepulse.auth.no_session"));
        } else if (args.size() != count) {
            sender.send(Component.text("Usage: " + usage));
        } else {
            // The returned key is resolved through VerifiedMessages when the future completes. A
            // failed future sends nothing.
            action.apply(args).thenAccept(key -> sender.send(VerifiedMessages.raw(sender, key)));
        }
    }
}
