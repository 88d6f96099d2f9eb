// Stand-in for MagicUtils: the logger core, over slf4j.
package dev.ua.theroer.magicutils.logger;

public record LoggerCore(org.slf4j.Logger logger) {
    public void info(String message) { logger.info(message); }
    public void warn(String message) { logger.warn(message); }
}
