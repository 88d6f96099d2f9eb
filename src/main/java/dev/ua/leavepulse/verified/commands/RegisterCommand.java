/*
 * Player command /register. The PIN is typed twice, and GameAuthService.register compares both
 * copies.
 */
package dev.ua.leavepulse.verified.commands;

import dev.ua.leavepulse.verified.auth.GameAuthService;
import dev.ua.theroer.magicutils.commands.MagicCommand;
import dev.ua.theroer.magicutils.logger.LoggerCore;
import dev.ua.theroer.magicutils.platform.Platform;

public final class RegisterCommand extends MagicCommand {
    public RegisterCommand(Platform platform, GameAuthService authService, LoggerCore logger) {
        super("register", false);
        // Needs exactly two arguments. A mismatch is answered without any gateway call.
        subCommand("", (sender, args) -> VerifiedCommandSupport.runPinCommand(sender, args, 2, "/register <pin> <pin>",
            pins -> authService.register(sender.playerId(), pins.get(0), pins.get(1))));
    }
}
