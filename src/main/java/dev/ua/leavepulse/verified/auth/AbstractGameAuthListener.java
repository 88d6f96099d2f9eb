/*
 * Handles join and quit for PIN login in a platform-neutral way, over the platform's player type
 * P. On join it starts an auth session; once the gateway's registration lookup settles, it
 * schedules a reminder for the player if they are still active and not logged in. Subclasses
 * supply the player id, task scheduling, message sending and the reaction to a timeout.
 */
package dev.ua.leavepulse.verified.auth;

import java.util.UUID;

public abstract class AbstractGameAuthListener<P> {
    private final GameAuthService authService;

    protected AbstractGameAuthListener(GameAuthService authService) { this.authService = authService; }

    protected abstract UUID playerId(P player);
    protected abstract void schedulePlayerTask(P player, Runnable task);
    protected abstract boolean isPlayerActive(P player);
    protected abstract void sendKey(P player, String key);
    public abstract void onAuthTimeout(UUID playerId);

    public void handleJoin(P player, UUID playerId, String name, String ipAddress) {
        if (playerId != null) {
            // whenComplete also runs when the lookup fails. In that case registered stays false,
            // so the reminder asks the player to register.
            authService.startSession(playerId, this::onAuthTimeout).whenComplete((registered, error) -> schedulePlayerTask(player, () -> {
                if (isPlayerActive(player) && shouldRestrict(player)) {
                    sendAuthReminder(player);
                }
            }));
        }
    }

    public void handleQuit(UUID playerId) { authService.endSession(playerId); }

    public boolean shouldRestrict(P player) {
        UUID playerId = playerId(player);
        // A player without an id is never restricted. isAuthenticated is also true when no session
        // exists.
        return playerId != null && !authService.isAuthenticated(playerId);
    }

    public void sendAuthReminder(P player) { sendKey(player, GameAuthFlow.reminderKey(authService.isRegistered(playerId(player)))); }
}
