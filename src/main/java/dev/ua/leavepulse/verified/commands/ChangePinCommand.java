/*
 * Player command /changepin. It takes the old and new PIN and replies with the message key
 * returned by GameAuthService.changePin.
 */
package dev.ua.leavepulse.verified.commands;

import dev.ua.leavepulse.verified.auth.GameAuthService;
import dev.ua.theroer.magicutils.commands.MagicCommand;
import dev.ua.theroer.magicutils.logger.LoggerCore;
import dev.ua.theroer.magicutils.platform.Platform;

public final class ChangePinCommand extends MagicCommand {
    public ChangePinCommand(Platform platform, GameAuthService authService, LoggerCore logger) {
        super("changepin", false);
        // Needs exactly two arguments. The shared helper handles senders without a player id and
        // wrong argument counts.
        subCommand("", (sender, args) -> VerifiedCommandSupport.runPinCommand(sender, args, 2, "/changepin <old> <new>",
            pins -> authService.changePin(sender.playerId(), pins.get(0), pins.get(1))));
    }
}
