/*
 * Command /leavepulse with a reload subcommand that rereads the config through the runtime's
 * config manager.
 */
package dev.ua.leavepulse.verified.commands;

import dev.ua.leavepulse.verified.LeavePulseService;
import dev.ua.theroer.magicutils.commands.MagicCommand;
import dev.ua.theroer.magicutils.logger.LoggerCore;
import dev.ua.theroer.magicutils.platform.Platform;

public final class LeavePulseCommand extends MagicCommand {
    public LeavePulseCommand(Platform platform, LeavePulseService service, LoggerCore logger) {
        super("leavepulse", true);
        subCommand("reload", (sender, args) -> {
            // GatewayClient reads the config per request, so a new URL or token applies to the
            // next call. The ingest and poll periods fixed at start stay as they were.
            service.reload();
            sender.send("<green>Config reloaded.</green>");
        });
    }
}
