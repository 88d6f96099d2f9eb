/*
 * Player command /login. It takes one PIN and replies with the message key returned by
 * GameAuthService.login.
 */
package dev.ua.leavepulse.verified.commands;

import dev.ua.leavepulse.verified.auth.GameAuthService;
import dev.ua.theroer.magicutils.commands.MagicCommand;
import dev.ua.theroer.magicutils.logger.LoggerCore;
import dev.ua.theroer.magicutils.platform.Platform;

public final class GameAuthCommand extends MagicCommand {
    public GameAuthCommand(Platform platform, GameAuthService authService, LoggerCore logger) {
        super("login", false);
        // Needs exactly one argument. The reply arrives when the gateway call completes.
        subCommand("", (sender, args) -> VerifiedCommandSupport.runPinCommand(sender, args, 1, "/login <pin>",
            pins -> authService.login(sender.playerId(), pins.get(0))));
    }
}
