// Stand-in for MagicUtils (not served here): the logger.
package dev.ua.theroer.magicutils;

import dev.ua.theroer.magicutils.logger.LoggerCore;

public record Logger(LoggerCore getCore) {
    public void info(String message) { getCore.info(message); }
}
