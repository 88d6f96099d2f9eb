/*
 * Runs a maintenance mode: turning it on disconnects the online players with a kick message and
 * swaps the server MOTD for the maintenance text, and turning it off restores a saved base MOTD.
 * Subclasses supply the platform work: rendering a message, listing players, disconnecting, and
 * reading or writing the MOTD. Each change to the mode or the MOTD is handed to
 * platform.runOnMain, and the caller gets that future. The fields are volatile, so other threads
 * see the current state. While the mode is on, baseMotd is only stored and is not written to the
 * server.
 */
package dev.ua.leavepulse.verified.maintenance;

import dev.ua.theroer.magicutils.platform.Platform;

import java.util.concurrent.CompletableFuture;

public abstract class AbstractMotdMaintenanceController<P, M> implements AutoCloseable {
    private final Platform platform;
    private final M defaultKick;
    private volatile boolean enabled;
    private volatile String customMessage;
    private volatile String defaultMessage;
    /**
     * The MOTD written back on disable. It stays null until captureCurrentMotd or setBaseMotd
     * stores one.
     */
    private volatile String baseMotd;

    protected AbstractMotdMaintenanceController(Platform platform, M defaultKick) {
        this.platform = platform;
        this.defaultKick = defaultKick;
    }

    protected abstract M renderMessage(String message);
    protected abstract Iterable<P> onlinePlayers();
    protected abstract void disconnect(P player, M message);
    protected abstract String readServerMotd();
    protected abstract boolean applyServerMotd(String rawMotd);

    public boolean isEnabled() { return enabled; }

    public String currentMessageText() {
        // A custom message wins over the default one. When neither is set, the text is "".
        String message = customMessage != null ? customMessage : defaultMessage;
        return message != null ? message : "";
    }

    /**
     * Empty text, for example with no custom and no default message, falls back to the defaultKick
     * given at construction. An empty message is not rendered.
     */
    public M currentKickMessage() { return currentMessageText().isEmpty() ? defaultKick : renderMessage(currentMessageText()); }
    public void updateDefaultMessage(String message) { this.defaultMessage = message; }
    /**
     * The player is ignored, so every player is blocked while the mode is on.
     */
    public boolean shouldBlock(P player) { return enabled; }

    public CompletableFuture<Void> captureCurrentMotd() {
        return platform.runOnMain(() -> {
            // This is skipped while the mode is on, because the server MOTD then holds the
            // maintenance text and must not replace the base.
            if (!enabled) {
                baseMotd = readServerMotd();
            }
            return null;
        });
    }

    public CompletableFuture<Boolean> setBaseMotd(String motd) {
        return platform.runOnMain(() -> {
            // While the mode is on, applyServerMotd is short-circuited and only the stored base
            // changes, which takes effect on disable. Otherwise the base is stored only if the
            // server reports success.
            boolean applied = enabled || applyServerMotd(motd);
            if (applied) {
                baseMotd = motd;
            }
            return applied;
        });
    }

    public CompletableFuture<Boolean> setEnabled(boolean on, String message) {
        return platform.runOnMain(() -> {
            if (on) {
                // A blank message becomes null so that the default message is used instead.
                customMessage = message == null || message.isBlank() ? null : message;
                enabled = true;
                // The kick message is rendered once and reused for every player.
                M kick = currentKickMessage();
                onlinePlayers().forEach(player -> disconnect(player, kick));
                applyServerMotd(currentMessageText());
            } else if (enabled) {
                enabled = false;
                customMessage = null;
                applyServerMotd(baseMotd);
            }
            return enabled;
        });
    }

    @Override
    public void close() {
    }
}
