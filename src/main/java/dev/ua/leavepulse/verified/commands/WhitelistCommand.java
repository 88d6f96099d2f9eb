/*
 * Command /lpwhitelist with a refresh subcommand that reloads the whitelist and reports the entry
 * count or the error.
 */
package dev.ua.leavepulse.verified.commands;

import dev.ua.leavepulse.verified.whitelist.WhitelistService;
import dev.ua.theroer.magicutils.commands.MagicCommand;
import dev.ua.theroer.magicutils.logger.LoggerCore;
import dev.ua.theroer.magicutils.platform.Platform;

import net.kyori.adventure.text.Component;

public final class WhitelistCommand extends MagicCommand {
    public WhitelistCommand(Platform platform, WhitelistService whitelistService, LoggerCore logger) {
        super("lpwhitelist", true);
        subCommand("refresh", (sender, args) -> {
            // A null service is accepted here and answered with a notice.
            if (whitelistService == null) {
                sender.send("The whitelist is not available.");
                return;
            }
            // The reply is sent from whenComplete once the refresh finishes, using either the
            // entry count or the error message.
            whitelistService.refresh().whenComplete((entries, error) -> sender.send(Component.text(error == null
                ? "Whitelist reloaded: " + entries + " entries." : "Refresh failed: " + error.getMessage())));
        });
    }
}
